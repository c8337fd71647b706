/*
 * Tests for the schedules screens, namely the timetable, calendar and assessments tabs, plus the
 * static helpers that ReportCardTest imports. The tests open the schedules through the drawer or
 * respond(10), find the tab pages in the activity's fragment manager, and read list rows through
 * their adapters. Some tests remove a list from server.data so that the next request for it fails,
 * then check the error snackbar and what the list falls back to.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.landario.champ.MainFragments.SchedulesFragment;
import com.landario.champ.SubFragment.AssesmenFragment;
import com.landario.champ.SubFragment.AssesmenSubFragment;
import com.landario.champ.SubFragment.CalanderFragment;
import com.landario.champ.SubFragment.PorsionDilog;
import com.landario.champ.SubFragment.TimetableFragment;

import org.junit.Test;

public class SchedulesTest extends ServerTestBase {

    /** The newest fragment of that type in the activity's fragment manager. */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        T found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = type.cast(f);
        }
        return found;
    }

    static ListView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Row i as the list's adapter draws it, once the list has that many rows. */
    static View row(ListView list, int i) {
        // Builds the row through the adapter with no view to reuse, so rows off screen or not yet
        // laid out can still be read and clicked.
        waitFor("row " + i, () -> rows(list) > i);
        return list.getAdapter().getView(i, null, list);
    }

    static int rows(ListView list) {
        // Counts 0 while no adapter is set, so waits on rows work before the fragment has its
        // data.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static String snackbarIn(View root) {
        // Null when no snackbar has been added under that root, so callers can wait on it becoming
        // non-null.
        TextView t = root.findViewById(R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    static void drawer(NavigationActivity a, int item) {
        // Selects the item through the activity's listener with the real menu item, with no need
        // to open the drawer.
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    static NavigationActivity meera() {
        return start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
    }

    @Test
    public void drawerSchedulesShowsTheThreeTabsOnTheActivitysManager() {
        NavigationActivity a = meera();
        drawer(a, R.id.Schedules);
        waitFor("schedules", () -> fragment(a, SchedulesFragment.class) != null);
        TabLayout tabs = a.findViewById(R.id.schedules_tab_layout);
        assertEquals("Timetable", tabs.getTabAt(0).getText());
        assertEquals("Calendar", tabs.getTabAt(1).getText());
        assertEquals("Assessments", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        // Selecting the third tab also moves the pager to page index 2.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.schedulespager)).getCurrentItem());
        // The pages sit on the activity's manager, where the assessment opens its papers.
        waitFor("the pages", () -> fragment(a, AssesmenFragment.class) != null);
    }

    @Test
    public void timetableShowsThePickedDaysPeriods() {
        NavigationActivity a = meera();
        // respond(10) opens the schedules screen with its pages; every test below that reaches the
        // timetable or calendar starts with it.
        a.respond(10);
        waitFor("timetable", () -> fragment(a, TimetableFragment.class) != null);
        TimetableFragment tt = fragment(a, TimetableFragment.class);
        ListView periods = list(tt, R.id.rating_list);
        View first = row(periods, 0);
        // Periods are numbered with roman numerals; the break shows as its own row, the third.
        assertEquals("I", text(first, R.id.slno));
        assertEquals("English", text(first, R.id.subj));
        assertEquals("Anita Rao", text(first, R.id.staff));
        assertEquals("09:00-09:45", text(first, R.id.ptime));
        assertEquals("Break", text(row(periods, 2), R.id.subj));

        ((Spinner) tt.getView().findViewById(R.id.spinnerCustom2)).setSelection(1);
        waitFor("Tuesday", () -> rows(periods) == 1);
        assertEquals("Hindi", text(row(periods, 0), R.id.subj));
    }

    @Test
    public void timetableOfADayThatFailsToLoadShowsNoOtherDaysPeriods() {
        NavigationActivity a = meera();
        a.respond(10);
        waitFor("timetable", () -> fragment(a, TimetableFragment.class) != null);
        TimetableFragment tt = fragment(a, TimetableFragment.class);
        ListView periods = list(tt, R.id.rating_list);
        // Waiting for the third row means the first day has fully loaded before the server data is
        // removed.
        row(periods, 2);
        server.data.remove("timetable"); // Tuesday's request now fails
        ((Spinner) tt.getView().findViewById(R.id.spinnerCustom2)).setSelection(1);
        waitFor("the error", () -> snackbarIn(tt.getView()) != null);
        assertEquals("Something is wrong try again...", snackbarIn(tt.getView()));
        // After the failed load the list is empty, not still showing the first day's periods.
        assertEquals(0, rows(periods));
    }

    @Test
    public void calendarRefreshWithADateThatIsNoRangeShowsTheEventsBeforeIt() throws Exception {
        NavigationActivity a = meera();
        a.respond(10);
        waitFor("calendar", () -> fragment(a, CalanderFragment.class) != null);
        CalanderFragment cal = fragment(a, CalanderFragment.class);
        ListView events = list(cal, R.id.rating_list);
        // getChildCount counts the rows the ListView has actually laid out, unlike rows, which
        // asks the adapter.
        waitFor("the events", () -> events.getChildCount() == 2);
        // Sets the second event's dt field, which the test name calls a date that is no range, and
        // refreshes.
        server.data.getAsJsonArray("events").get(1).getAsJsonObject().addProperty("dt", "29/08/2025");
        NotificationsGalleryTest.pullDown(cal.getView().findViewById(R.id.swipeContainer));
        // After the refresh only the first event is laid out, so the list shows the rows that
        // remain.
        waitFor("the list to show the rows it has", () -> events.getChildCount() == 1);
        assertEquals("Independence Day", text(events.getChildAt(0), R.id.type));
    }

    @Test
    public void calendarShowsTheYearsEvents() {
        NavigationActivity a = meera();
        a.respond(10);
        waitFor("calendar", () -> fragment(a, CalanderFragment.class) != null);
        ListView events = list(fragment(a, CalanderFragment.class), R.id.rating_list);
        View onam = row(events, 1);
        assertEquals("Onam Holidays", text(onam, R.id.type));
        assertEquals("29/08/2025", text(onam, R.id.from));
        assertEquals("07/09/2025", text(onam, R.id.too));
        // Ten equals the number of days from the From value to the To value asserted above,
        // counting both ends: three in the first month and seven in the next.
        assertEquals("10", text(onam, R.id.statustext));
        assertEquals(2, rows(events));
        assertEquals("Yearly Calander", text(fragment(a, CalanderFragment.class).getView(), R.id.hdrtxt));
    }

    @Test
    public void assessmentOpensItsPapersAndAPapersPortion() {
        NavigationActivity a = meera();
        a.respond(10);
        waitFor("schedules", () -> fragment(a, SchedulesFragment.class) != null);
        ((TabLayout) a.findViewById(R.id.schedules_tab_layout)).getTabAt(2).select();
        waitFor("assessments", () -> fragment(a, AssesmenFragment.class) != null);
        ListView list = list(fragment(a, AssesmenFragment.class), R.id.rating_list);
        assertEquals("C", text(row(list, 0), R.id.statustext));
        View halfYearly = row(list, 1);
        assertEquals("Half Yearly Exam", text(halfYearly, R.id.type));
        // The date line joins both ends of the assessment with two spaces before To.
        assertEquals("From 08/12/2025  To 15/12/2025", text(halfYearly, R.id.date));
        assertEquals("P", text(halfYearly, R.id.statustext));

        // A click on the row's Lin view opens AssesmenSubFragment with that assessment's papers.
        halfYearly.findViewById(R.id.Lin).performClick();
        waitFor("papers", () -> fragment(a, AssesmenSubFragment.class) != null);
        ListView papers = list(fragment(a, AssesmenSubFragment.class), R.id.rating_list);
        View science = row(papers, 1);
        assertEquals("Science", text(science, R.id.type));
        assertEquals("Date 10/12/2025", text(science, R.id.date));
        assertEquals("Practical", text(science, R.id.vivar));
        // The portion button opens PorsionDilog with the paper's portion text, and btnclose
        // removes it from the fragment manager.
        science.findViewById(R.id.portion).performClick();
        waitFor("portion", () -> fragment(a, PorsionDilog.class) != null);
        assertEquals("Chapters 1-6", text(fragment(a, PorsionDilog.class).getView(), R.id.txtportion));
        fragment(a, PorsionDilog.class).getView().findViewById(R.id.btnclose).performClick();
        waitFor("the portion to close", () -> fragment(a, PorsionDilog.class) == null);

        // English has no portion yet: its button keeps its own colour, a message, no dialog.
        View english = row(papers, 0).findViewById(R.id.portion);
        // The portion_unset colour marks a paper with no portion before it is even clicked.
        assertEquals(a.getColor(R.color.portion_unset), ((ColorDrawable) english.getBackground()).getColor());
        english.performClick();
        View sub = fragment(a, AssesmenSubFragment.class).getView();
        waitFor("the message", () -> snackbarIn(sub) != null);
        assertEquals("portion not yet decided !!!", snackbarIn(sub));
        assertNull(fragment(a, PorsionDilog.class));
    }

    @Test
    public void calendarOfflineShowsItsOwnCacheAfterTheTimetableLoaded() {
        NavigationActivity a = meera();
        a.respond(10);
        waitFor("calendar", () -> fragment(a, CalanderFragment.class) != null);
        // The calendar loads its two events once with the server intact, giving it a copy to fall
        // back on later.
        waitFor("events", () -> rows(list(fragment(a, CalanderFragment.class), R.id.rating_list)) == 2);
        TimetableFragment tt = fragment(a, TimetableFragment.class);
        ((Spinner) tt.getView().findViewById(R.id.spinnerCustom2)).setSelection(1);
        waitFor("Tuesday", () -> rows(list(tt, R.id.rating_list)) == 1);

        server.data.remove("events"); // the calendar's request now fails
        a.respond(10);
        // Comparing with the old timetable instance makes sure the pages were really rebuilt and
        // not just reused.
        waitFor("new pages", () -> fragment(a, CalanderFragment.class) != null && fragment(a, TimetableFragment.class) != tt);
        CalanderFragment cal = fragment(a, CalanderFragment.class);
        waitFor("the error", () -> snackbarIn(cal.getView()) != null);
        assertEquals("Something is wrong try again...", snackbarIn(cal.getView()));
        // The first row still shows the calendar's earlier first event, so the fallback comes from
        // the calendar's own saved data.
        assertEquals("Independence Day", text(row(list(cal, R.id.rating_list), 0), R.id.type));
    }
}
