/*
 * Shows the guest video screen: onCreateView only inflates fragment_vedio_guest and returns it,
 * with no data loading, listeners or state of its own.
 */
package com.landario.champ.guestdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.landario.champ.R;

public class GuestVedioFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vedio_guest, container,
                false);



        return view;

    }
}
