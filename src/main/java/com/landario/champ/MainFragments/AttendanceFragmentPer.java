package com.landario.champ.MainFragments;

import com.landario.champ.AttendanceClgFragment;

/**
 * Period (subject) wise attendance for schools whose AttendanceType is "Perwise": the college
 * subject screen, cached under the school's "AttendanceFragment" file that NavigationActivity
 * blanks on a year or child switch.
 */
public class AttendanceFragmentPer extends AttendanceClgFragment {

    @Override
    protected String cacheName() {
        // Shares this file name with AttendanceFragment, so both are blanked together.
        return "AttendanceFragment";
    }
}
