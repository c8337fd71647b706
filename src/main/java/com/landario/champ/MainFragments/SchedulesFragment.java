/*
 * Shows the three schedule screens as tabs under an animated "Schedules" header. TabHostFragment
 * builds the header, tabs and pager, and asks page for a new screen for each tab position.
 */
package com.landario.champ.MainFragments;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.champ.R;
import com.landario.champ.SubFragment.AssesmenFragment;
import com.landario.champ.SubFragment.CalanderFragment;
import com.landario.champ.SubFragment.TimetableFragment;

/**
 * Tabs Timetable, Calendar and Assessments over the three schedule screens, hosted like
 * Library_TabFragment (pages on the activity's fragment manager).
 */
public class SchedulesFragment extends TabHostFragment {

    public SchedulesFragment() {
        // The titles are given in tab order, and their count (three) sets the pager's page count,
        // so it must match the cases in page.
        super("Schedules", R.id.schedules_tab_layout, R.id.schedulespager, "Timetable", "Calendar", "Assessments");
    }

    @Override
    protected Fragment page(int position) {
        switch (position) {
            case 0:
                return new TimetableFragment();
            case 1:
                return new CalanderFragment();
            case 2:
                return new AssesmenFragment();
            default:
                // Not reached while three titles are passed, because getCount returns
                // titles.length and positions run from 0 to 2.
                return null;
        }
    }

    @Override
    protected void animateHeader(TextView hdrtxt) {
        // Differs from the base slide-in only in its easing: decelerate instead of accelerate,
        // with the same start 500 to the left and the same 900 ms.
        ViewAnimator.animate(hdrtxt).
                translationX(-500, 0).
                decelerate().
                duration(900).
                start();
    }
}
