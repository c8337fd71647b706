package com.landario.champ.MainFragments;

import android.view.View;
import android.widget.TextView;

import com.landario.champ.AttendanceClgFragment;
import com.landario.champ.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Day-wise attendance summed per month: month, working days, present, absent and percent. The
 * subject screen's code with the month summary; a month opens nothing.
 */
public class AttendanceFragment extends AttendanceClgFragment {

    @Override
    protected String cacheName() {
        // The same file name as AttendanceFragmentPer, so the month and period screens share one
        // cache file.
        return "AttendanceFragment";
    }

    @Override
    protected String summary() {
        return "month";
    }

    @Override
    protected String[] keys() {
        return new String[]{"month", "wrkdays", "present", "absent", "attpercent"};
    }

    @Override
    protected int rowLayout() {
        return R.layout.attendance_month_row;
    }

    /**
     * Only month and working days are set here; the remaining keys are not bound in this method.
     */
    @Override
    protected void bind(View row, JSONObject r) throws JSONException {
        ((TextView) row.findViewById(R.id.attmonth)).setText(r.getString("month"));
        ((TextView) row.findViewById(R.id.attwrkdays)).setText(r.getString("wrkdays"));
    }

    @Override
    protected boolean opensDetail() {
        // A month row is a summary only, so tapping it opens no detail screen.
        return false;
    }
}
