/*
 * Declares a fragment with only a no-argument constructor, so it inflates no layout.
 */
package com.landario.champ.ClassRoomSch;

import androidx.fragment.app.Fragment;

public class TodayClassRoomSchFragment extends Fragment {

    public TodayClassRoomSchFragment() {
        // Required empty public constructor
    }
}
