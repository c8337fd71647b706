/*
 * Tests the school and college attendance screens against data served through ServerTestBase's
 * server, using SchedulesTest's helpers to open screens, find fragments and read list rows. Covers
 * the day-wise month register, the per-wise subject screen, the college drill-down from subject to
 * daily record, a refresh to an empty record, and the offline fallback. Tests that change server
 * data or a school record do so before the request they affect.
 */
package com.landario.champ;

import static com.landario.champ.SchedulesTest.drawer;
import static com.landario.champ.SchedulesTest.fragment;
import static com.landario.champ.SchedulesTest.list;
import static com.landario.champ.SchedulesTest.row;
import static com.landario.champ.SchedulesTest.rows;
import static com.landario.champ.SchedulesTest.snackbarIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.landario.champ.MainFragments.AttendanceFragment;
import com.landario.champ.MainFragments.AttendanceFragmentPer;
import com.landario.champ.SubFragment.AttendanceDilog_Clg;

import org.junit.Test;

public class AttendanceTest extends ServerTestBase {

    @Test
    public void daywiseSchoolShowsEachMonthsRegister() {
        // A school user signed in through SchedulesTest's helper.
        NavigationActivity a = SchedulesTest.meera();
        drawer(a, R.id.Attendance);
        // Screens load asynchronously, so each test waits for its fragment before reading rows.
        waitFor("attendance", () -> fragment(a, AttendanceFragment.class) != null);
        ListView months = list(fragment(a, AttendanceFragment.class), R.id.attendance_list);
        View june = row(months, 0);
        assertEquals("June 2025", text(june, R.id.attmonth));
        assertEquals("4", text(june, R.id.attwrkdays));
        assertEquals("3", text(june, R.id.attpresent));
        assertEquals("1", text(june, R.id.attabsent));
        // 3 present out of 4 working days is shown as 75%.
        assertEquals("75%", text(june, R.id.attpercent));
        assertEquals("100%", text(row(months, 1), R.id.attpercent));
        assertEquals(2, rows(months));
    }

    @Test
    public void perwiseSchoolOpensTheSubjectScreenUnderItsOwnCache() {
        // The school's record is changed before sign-in, so the same menu code now leads to the
        // subject-wise screen.
        server.first("schools", "id", "SCH01").addProperty("attendancetype", "Perwise");
        NavigationActivity a = SchedulesTest.meera();
        a.respond(7);
        waitFor("attendance", () -> fragment(a, AttendanceFragmentPer.class) != null);
        View english = row(list(fragment(a, AttendanceFragmentPer.class), R.id.attendance_list), 0);
        assertEquals("English", text(english, R.id.attsubject));
        assertEquals("100%", text(english, R.id.attpercent));
        // Only the per-wise screen is opened, not the day-wise one.
        assertNull(fragment(a, AttendanceFragment.class));
        // The school shell blanks "AttendanceFragment" on a year or child switch.
        assertTrue(context().getSharedPreferences("AttendanceFragment", 0).getString("data", "").contains("EN5"));
    }

    @Test
    public void collegeSubjectOpensItsDayWiseRecord() {
        NavigationActivityClg a = start(NavigationActivityClg.class, signIn("CLG01", "9876543212", "arjun123"));
        a.respond(17);
        waitFor("attendance", () -> fragment(a, AttendanceClgFragment.class) != null);
        ListView subjects = list(fragment(a, AttendanceClgFragment.class), R.id.attendance_list);
        View mechanics = row(subjects, 0);
        assertEquals("Mechanics", text(mechanics, R.id.attsubject));
        assertEquals("3", text(mechanics, R.id.attpresent));
        assertEquals("1", text(mechanics, R.id.attabsent));
        // 3 present, 1 absent: 3 / 4 gives 75%.
        assertEquals("75%", text(mechanics, R.id.attpercent));
        assertEquals("50%", text(row(subjects, 1), R.id.attpercent));

        // Tapping the first subject opens its day-by-day record.
        subjects.performItemClick(mechanics, 0, 0);
        waitFor("the record", () -> fragment(a, AttendanceDilog_Clg.class) != null);
        ListView days = list(fragment(a, AttendanceDilog_Clg.class), R.id.listView2);
        View tuesday = row(days, 1);
        assertEquals("03/06/2025", text(tuesday, R.id.Slno));
        assertEquals("Tuesday", text(tuesday, R.id.one));
        // The second day is marked absent with "A", drawn in the action bar colour, as the next
        // assertion checks.
        assertEquals("A", text(tuesday, R.id.two));
        assertEquals(a.getResources().getColor(R.color.actionbar_background), ((TextView) tuesday.findViewById(R.id.two)).getCurrentTextColor());
        assertEquals(4, rows(days));
    }

    @Test
    public void collegeRecordRefreshedToNoDaysShowsNoRows() throws Exception {
        NavigationActivityClg a = start(NavigationActivityClg.class, signIn("CLG01", "9876543212", "arjun123"));
        a.respond(17);
        waitFor("attendance", () -> fragment(a, AttendanceClgFragment.class) != null);
        ListView subjects = list(fragment(a, AttendanceClgFragment.class), R.id.attendance_list);
        subjects.performItemClick(row(subjects, 0), 0, 0);
        waitFor("the record", () -> fragment(a, AttendanceDilog_Clg.class) != null);
        AttendanceDilog_Clg record = fragment(a, AttendanceDilog_Clg.class);
        ListView days = list(record, R.id.listView2);
        // Waits both for four rows and for drawn children, so the later drop to zero children
        // proves the list was emptied rather than never filled.
        waitFor("the days", () -> rows(days) == 4 && days.getChildCount() > 0);
        // Gson's JsonObject.add replaces an existing member, so the record's periods become an
        // empty array.
        server.data.add("attendance_periods", new JsonArray());
        // A pull on the swipe container refreshes the record from the server.
        NotificationsGalleryTest.pullDown(record.getView().findViewById(R.id.swipeContainer));
        waitFor("no days", () -> days.getChildCount() == 0);
    }

    @Test
    public void attendanceOfflineShowsTheLastRegisterAndSaysSo() {
        NavigationActivity a = SchedulesTest.meera();
        a.respond(7);
        waitFor("attendance", () -> fragment(a, AttendanceFragment.class) != null);
        // Reading the second row makes sure the full register has loaded before the request is
        // made to fail.
        row(list(fragment(a, AttendanceFragment.class), R.id.attendance_list), 1);

        server.data.remove("attendance_days"); // the register's request now fails
        AttendanceFragment first = fragment(a, AttendanceFragment.class);
        a.respond(7);
        // Waits for a fresh fragment instance, so the checks below see a new load rather than the
        // first screen.
        waitFor("a new screen", () -> fragment(a, AttendanceFragment.class) != null && fragment(a, AttendanceFragment.class) != first);
        View screen = fragment(a, AttendanceFragment.class).getView();
        waitFor("the error", () -> snackbarIn(screen) != null);
        // The test device counts as online, so the failure gets the server message rather than the
        // no-internet one.
        assertEquals("Something is wrong try again...", snackbarIn(screen));
        // The earlier register still fills the list even though the request failed.
        assertEquals("June 2025", text(row(list(fragment(a, AttendanceFragment.class), R.id.attendance_list), 0), R.id.attmonth));
    }
}
