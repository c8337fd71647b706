/*
 * Shows today's college classroom screen by inflating one fixed layout, with no data or logic of
 * its own.
 */
package com.landario.champ.ClassRoomClg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.landario.champ.R;

public class TodayClassRoomClgFragment extends Fragment {
    public TodayClassRoomClgFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_today_class_room_clg, container, false);
    }
}
