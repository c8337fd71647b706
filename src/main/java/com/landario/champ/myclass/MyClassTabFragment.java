package com.landario.champ.myclass;

import androidx.fragment.app.Fragment;

import com.landario.champ.MainFragments.TabHostFragment;
import com.landario.champ.R;

/**
 * "My Class" (HomeFragmentNew's link22myclass): the Classmates and Teachers tabs, with no header
 * of their own (each page shows one).
 */
public class MyClassTabFragment extends TabHostFragment {

    /**
     * A null title means no header here. Positions 0 and 1 must follow the order of the two tab
     * titles.
     */
    public MyClassTabFragment() {
        super(null, R.id.myclass_tab_layout, R.id.myclasspager, "Classmates", "Teachers");
    }

    @Override
    protected Fragment page(int position) {
        switch (position) {
            case 0:
                return new MyClassmatesFragment();
            case 1:
                return new MyTeacherFragment();
            default:
                return null;
        }
    }
}
