/*
 * The Diary screen passes its header "Diary", its tab layout and pager ids, and three tab titles
 * to TabHostFragment, which calls page with each tab's position to build that tab's fragment.
 */
package com.landario.champ.dairynote;

import androidx.fragment.app.Fragment;

import com.landario.champ.MainFragments.TabHostFragment;
import com.landario.champ.R;

/**
 * The diary notes screen (NavigationActivityClg code 20): Today, Pending and History tabs.
 */
public class DairyNoteTabFragment extends TabHostFragment {

    public DairyNoteTabFragment() {
        super("Diary", R.id.dairynote_tab_layout, R.id.dairynotepager, "Today", "Pending", "History");
    }

    @Override
    protected Fragment page(int position) {
        switch (position) {
            case 0:
                return new TodayDairyNoteFragment();
            case 1:
                return new PendingDairyNoteFragment();
            case 2:
                return new HistoryDairyNoteFragment();
            default:
                // No page exists for a position past the three titles.
                return null;
        }
    }
}
