package com.landario.champ.MainFragments;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.SubFragment.WorkBenchPracticePapersFragment;

/**
 * The worksheets screen under the name the college shell uses (NavigationActivityClg code 5).
 * The school shell opens WorkBenchPracticePapersFragment for the same code under the tag
 * "WorkBenchFragment", and that class already caches under "WorkBenchFragment" (the cache both
 * shells clear), so this is that screen. Only Back differs: it returns to the college home when
 * loginSaved Ins_Type is "College", as the other screens do.
 */
public class WorkBenchFragment extends WorkBenchPracticePapersFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so Back follows the login type current when the screen is shown.
        final String Ins_Type = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE)
                .getString("Ins_Type", null);
        // A view holds a single key listener, so this replaces any the superclass set; Back must
        // be handled fully here.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if ("College".equals(Ins_Type)) {
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNewClg()).commit();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNew()).commit();
                    }
                    // Consumed, so Back does not also pop the back stack or leave the activity.
                    return true;
                }
                return false;
            }
        });
    }
}
