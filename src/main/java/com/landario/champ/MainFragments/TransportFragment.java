/*
 * Two-tab transport screen on TabHostFragment. Tab 0 gives today's trips and tab 1 the transport
 * leave screen, each built new when the pager asks.
 */
package com.landario.champ.MainFragments;

import androidx.fragment.app.Fragment;

import com.landario.champ.R;
import com.landario.champ.SubFragment.LeaveTransportFragment;
import com.landario.champ.SubFragment.TodaysTransportFragment;

/**
 * The transport screen (code 15 in both shells): today's trips and the transport leave tabs.
 */
public class TransportFragment extends TabHostFragment {

    public TransportFragment() {
        super("Transport", R.id.transport_tab_layout, R.id.transportpager, "Today's trips", "Transport leave");
    }

    @Override
    protected Fragment page(int position) {
        // Only positions 0 and 1 occur, since the two titles set the pager's count.
        switch (position) {
            case 0:
                return new TodaysTransportFragment();
            case 1:
                return new LeaveTransportFragment();
            default:
                return null;
        }
    }
}
