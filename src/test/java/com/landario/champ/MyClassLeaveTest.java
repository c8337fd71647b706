/*
 * Drives the My Class tabs and the leave screen through the running app against the test server.
 * Each test signs in, opens a screen, waits until the needed fragment has a view, and then reads
 * adapter rows, dialog arguments, toasts or snackbars. The helpers wrap the waiting and reading,
 * so the tests mostly state the texts they expect. Tests that change server.data do so before the
 * screen loads, or before the action that reloads it, so the app's next request sees the change.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.landario.champ.MainFragments.LeaveFragment;
import com.landario.champ.SubFragment.BillSubFragment;
import com.landario.champ.myclass.MyClassTabFragment;
import com.landario.champ.myclass.MyClassmatesFragment;
import com.landario.champ.myclass.MyTeacherFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * start, signIn, waitFor, text, snackbar and the server field are not declared here, so they come
 * from ServerTestBase.
 */
public class MyClassLeaveTest extends ServerTestBase {

    /**
     * Polls the activity's fragment manager until a fragment of the given type has a view, then
     * returns it. If several fragments match, the last one in the manager's list is kept.
     */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        // A lambda cannot assign a local variable, so the match is passed out through a one-slot
        // array.
        Object[] f = new Object[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment x : a.getSupportFragmentManager().getFragments()) {
                // A fragment that is added but has no view yet is skipped, so callers can use
                // getView() on the result straight away.
                if (type.isInstance(x) && x.getView() != null) f[0] = x;
            }
            return f[0] != null;
        });
        return type.cast(f[0]);
    }

    /** Meera's home (S103, class V A of SCH01), then its "My Class" tile. */
    static NavigationActivity myClass() {
        // Signs in with the school account that these tests share.
        NavigationActivity a = start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
        shown(a, HomeFragmentNew.class).getView().findViewById(R.id.link22myclass).performClick();
        // Waits for the tab host before returning, so callers can look up its tab layout at once.
        shown(a, MyClassTabFragment.class);
        return a;
    }

    /** "group: child, child | group: child" as the expandable list's adapter holds it. */
    static String groups(ExpandableListView list) {
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // " | " goes only before groups after the first, and every group name ends with ":".
            // For a group HE with child A and a group SHE with children B and C, the result is
            // "HE: A | SHE: B, C".
            sb.append(g > 0 ? " | " : "").append(text(ad.getGroupView(g, true, null, list), R.id.group_name)).append(":");
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                // Passing a null convertView makes the adapter build a fresh child view, with its
                // texts and listeners set.
                View child = ad.getChildView(g, c, false, null, list);
                // Teacher rows have a teachername view and classmate rows a studentname view, so
                // one helper serves both tabs. A comma goes before each child after the first, and
                // a space goes before every child.
                sb.append(c > 0 ? "," : "").append(" ").append(text(child, child.findViewById(R.id.teachername) != null ? R.id.teachername : R.id.studentname));
            }
        }
        return sb.toString();
    }

    static void page(View v, String n) {
        // Waits until the shown page number, countshow, equals n.
        waitFor("page " + n, () -> text(v, R.id.countshow).equals(n));
    }

    static void assertPaging(View v, boolean prev, boolean next) {
        // hdrtxt2 is the step back and hdrtxt3 the step forward, as the clicks in the tests show.
        // The assertions check only whether each one is enabled.
        assertEquals(prev, v.findViewById(R.id.hdrtxt2).isEnabled());
        assertEquals(next, v.findViewById(R.id.hdrtxt3).isEnabled());
    }

    @Test
    public void myClassTileHostsClassmatesAndTeachersTabs() {
        NavigationActivity a = myClass();
        TabLayout tabs = a.findViewById(R.id.myclass_tab_layout);
        assertEquals("Classmates", tabs.getTabAt(0).getText());
        assertEquals("Teachers", tabs.getTabAt(1).getText());
        View classmates = shown(a, MyClassmatesFragment.class).getView();
        // The header is filled in after the load, so the test waits for it.
        waitFor("the classmates' header", () -> text(classmates, R.id.hdrtxt).equals("My Classmates"));
    }

    @Test
    public void classmatesPageByGenderAndThePagingStopsAtTheEnds() {
        NavigationActivity a = myClass();
        View v = shown(a, MyClassmatesFragment.class).getView();
        // Seven classmates give three pages. The expected texts below hold 3, 3 and 1 names, so a
        // page holds three.
        waitFor("the page count", () -> text(v, R.id.totalcount).equals("3"));
        page(v, "1");
        ExpandableListView list = v.findViewById(R.id.exp_list);
        assertEquals("HE: Arun Menon | SHE: Asha Kumar, Divya Pillai", groups(list));
        // On the first page only the forward step is enabled.
        assertPaging(v, false, true);
        v.findViewById(R.id.hdrtxt3).performClick();
        page(v, "2");
        assertEquals("HE: Kiran Rao, Rahul Iyer | SHE: Sneha Joseph", groups(list));
        assertPaging(v, true, true);
        v.findViewById(R.id.hdrtxt3).performClick();
        page(v, "3");
        assertEquals("HE: Vivek Shah", groups(list));
        assertPaging(v, true, false);
        // Stepping back twice and forward again checks that both buttons re-enable as the page
        // moves away from either end.
        v.findViewById(R.id.hdrtxt2).performClick();
        page(v, "2");
        v.findViewById(R.id.hdrtxt2).performClick();
        page(v, "1");
        assertPaging(v, false, true);
        v.findViewById(R.id.hdrtxt3).performClick();
        page(v, "2");
        assertPaging(v, true, true);

        // A classmate's photo opens in the dialog.
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        // On page two, child (1, 0) is the first child of the second group. Its photo view carries
        // the click that opens the dialog.
        ad.getChildView(1, 0, false, null, list).findViewById(R.id.studentimage).performClick();
        // The dialog is looked up by the tag the app gives it, spelled as the app spells it.
        waitFor("the photo dialog", () -> a.getSupportFragmentManager().findFragmentByTag("MyclassmatesDilog") != null);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MyclassmatesDilog");
        waitFor("its view", () -> d.getView() != null);
        assertEquals("Sneha Joseph", text(d.getView(), R.id.name));
        // A classmate's photo reaches the dialog as Base64 text in its arguments.
        byte[] photo = Base64.decode(d.getArguments().getString("studentimage"), Base64.DEFAULT);
        // A PNG file starts with one byte and then the ASCII letters "PNG", so bytes 1 to 3 show
        // that the decoded data is a PNG image.
        assertEquals("PNG", new String(photo, 1, 3));
        photoShown(d);
    }

    @Test
    public void aClassOfOnePageHasNeitherPagingButton() {
        // Removes the classmates whose names start with K, R, S or V before the app loads. That
        // leaves three, which fit on one page. The loop runs backward so that remove(i) does not
        // shift entries that are still to be visited.
        JsonArray mates = server.data.getAsJsonArray("classmates");
        for (int i = mates.size() - 1; i >= 0; i--) {
            String name = mates.get(i).getAsJsonObject().get("Name").getAsString();
            if (name.startsWith("K") || name.startsWith("R") || name.startsWith("S") || name.startsWith("V")) mates.remove(i);
        }
        NavigationActivity a = myClass();
        View v = shown(a, MyClassmatesFragment.class).getView();
        waitFor("the page count", () -> text(v, R.id.totalcount).equals("1"));
        page(v, "1");
        // The paging state is checked only after the list has an adapter, that is, after the load
        // has finished.
        waitFor("the list", () -> ((ExpandableListView) v.findViewById(R.id.exp_list)).getExpandableListAdapter() != null);
        assertPaging(v, false, false);
        // Even a tap that gets through stays on the one page.
        v.findViewById(R.id.hdrtxt3).performClick();
        // This is checked at once, without waiting, because no page change is expected.
        assertEquals("1", text(v, R.id.countshow));
        assertPaging(v, false, false);
    }

    @Test
    public void teachersAreGroupedWithSubjectAndPhoto() {
        NavigationActivity a = myClass();
        ((TabLayout) a.findViewById(R.id.myclass_tab_layout)).getTabAt(1).select();
        View v = shown(a, MyTeacherFragment.class).getView();
        ExpandableListView list = v.findViewById(R.id.exp_list);
        waitFor("the teachers", () -> list.getExpandableListAdapter() != null);
        assertEquals("My Teacher", text(v, R.id.hdrtxt));
        // The class teacher comes in the first group and the subject teachers in the second.
        assertEquals("Class Teacher: Anita Rao | Subject Teachers: Suresh Menon, Kavita Sharma", groups(list));
        View suresh = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        assertEquals("Mathematics", text(suresh, R.id.subjectname));
        suresh.findViewById(R.id.studentimage).performClick();
        waitFor("the photo dialog", () -> a.getSupportFragmentManager().findFragmentByTag("MyclassmatesDilog") != null);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MyclassmatesDilog");
        waitFor("its view", () -> d.getView() != null);
        assertEquals("Suresh Menon", text(d.getView(), R.id.name));
        // A teacher's photo is passed as a URL that ends in the staff path, not as Base64 data as
        // for classmates.
        assertTrue(d.getArguments().getString("studentimage").endsWith(":8082/mycampuz/staff/suresh.png"));
        photoShown(d);
    }

    /** The dialog's picture is the loaded photo, no longer the placeholder. */
    static void photoShown(DialogFragment d) {
        // Waits until the dialog's picture is present and was not created from the profile_icon
        // resource. getCreatedFromResId reports the resource a drawable came from, so a loaded
        // bitmap reports a different value.
        android.widget.ImageView image = d.getView().findViewById(R.id.image);
        waitFor("the photo", () -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.profile_icon);
    }

    // ---- leave: nothing in the app opens LeaveFragment, so the test puts it in the shell ----

    static LeaveFragment leave(NavigationActivity a) {
        // Replaces whatever is in the frame container and waits until the leave fragment has a
        // view.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new LeaveFragment()).commit();
        return shown(a, LeaveFragment.class);
    }

    static View row(LeaveFragment f, int rows, int i) {
        ListView list = f.getView().findViewById(R.id.rating_list);
        // Waits until the adapter holds exactly rows entries, so the count also confirms that a
        // reload has happened. Row i is then built fresh from the adapter.
        waitFor(rows + " leaves", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list.getAdapter().getView(i, null, list);
    }

    static BillSubFragment openApply(NavigationActivity a, LeaveFragment f) {
        // The signature button opens the apply dialog, which is tagged "Standard".
        f.getView().findViewById(R.id.signature).performClick();
        waitFor("the apply dialog", () -> a.getSupportFragmentManager().findFragmentByTag("Standard") != null);
        BillSubFragment d = (BillSubFragment) a.getSupportFragmentManager().findFragmentByTag("Standard");
        waitFor("its view", () -> d.getView() != null);
        return d;
    }

    /** Taps the date field and picks the day in the real date picker. */
    static void pick(BillSubFragment d, int field, int year, int month, int day) {
        // Taps a date field, waits until the picker child fragment has a view, picks the day,
        // presses OK, and waits for the picker to go. The final wait keeps the next pick from
        // finding the old picker.
        d.getView().findViewById(field).performClick();
        waitFor("the date picker", () -> d.getChildFragmentManager().findFragmentByTag("Datepickerdialog") != null
                && d.getChildFragmentManager().findFragmentByTag("Datepickerdialog").getView() != null);
        DatePickerDialog p = (DatePickerDialog) d.getChildFragmentManager().findFragmentByTag("Datepickerdialog");
        // Choosing the day through the picker's own callback avoids touching the calendar grid.
        // The month is zero-based, so month 8 is shown as 09.
        p.onDayOfMonthSelected(year, month, day);
        p.getView().findViewById(R.id.mdtp_ok).performClick();
        waitFor("the picker to close", () -> d.getChildFragmentManager().findFragmentByTag("Datepickerdialog") == null);
    }

    @Test
    public void leaveHistoryPopupAndApplyingAddsAPendingLeave() {
        NavigationActivity a = start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
        LeaveFragment f = leave(a);
        // The student has two leaves on record. Row 0 carries the ✕ mark and row 1 the ✓ mark.
        View declined = row(f, 2, 0);
        assertEquals("✕", text(declined, R.id.counthol));
        assertEquals("From 21-07-2025  To 21-07-2025", text(declined, R.id.date));
        assertEquals("Family function", text(declined, R.id.occation));
        assertEquals("✓", text(row(f, 2, 1), R.id.counthol));
        // Tapping a row opens a popup, not a fragment, so its views are looked up through the
        // activity window's decor view.
        declined.findViewById(R.id.Lin).performClick();
        View decor = a.getWindow().getDecorView();
        waitFor("the leave popup", () -> decor.findViewById(R.id.reson) != null);
        assertEquals("Declined", text(decor, R.id.status));
        assertEquals("Family function", text(decor, R.id.reson));

        BillSubFragment d = openApply(a, f);
        pick(d, R.id.frdt, 2025, 8, 1);
        pick(d, R.id.todt, 2025, 8, 2);
        // Month index 8 from pick appears as 09 in the field.
        assertEquals("01-09-2025", text(d.getView(), R.id.frdt));
        type(d, R.id.reason, "Dentist appointment");
        d.getView().findViewById(R.id.submit).performClick();
        waitFor("the dialog to close", () -> a.getSupportFragmentManager().findFragmentByTag("Standard") == null);
        assertEquals("Leave applied", snackbar(a));
        // After the apply, the list reloads with three rows. The new leave comes first and is
        // marked "P".
        View applied = row(f, 3, 0);
        assertEquals("P", text(applied, R.id.counthol));
        assertEquals("From 01-09-2025  To 02-09-2025", text(applied, R.id.date));
        assertEquals("Dentist appointment", text(applied, R.id.occation));
    }

    @Test
    public void applyFormRefusesMissingFieldsAndABackwardRange() {
        NavigationActivity a = start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
        LeaveFragment f = leave(a);
        row(f, 2, 0);
        BillSubFragment d = openApply(a, f);
        // The form is checked when Submit is tapped, and the toast is read at once with no wait,
        // so the check runs before any request is sent.
        d.getView().findViewById(R.id.submit).performClick();
        assertEquals("From date, To date and Reason are required !!!", ShadowToast.getTextOfLatestToast());
        // The From day (5) comes after the To day (4), so the range runs backward.
        pick(d, R.id.frdt, 2025, 8, 5);
        pick(d, R.id.todt, 2025, 8, 4);
        type(d, R.id.reason, "Trip");
        d.getView().findViewById(R.id.submit).performClick();
        assertEquals("To date must not be before From date !!!", ShadowToast.getTextOfLatestToast());
        // The server still holds only two leaves for this student, so neither refused submit
        // reached it.
        assertEquals(2, server.where("stuleaves", "stuid", "S103").size());
        // A recycled row takes the new row's circle, not the old one's.
        ListView list = f.getView().findViewById(R.id.rating_list);
        // Row 0's view, which shows the ✕ mark, is passed as the convertView for row 1. Row 1's ✓
        // text and its green_cir background must replace both of row 0's.
        View reused = list.getAdapter().getView(1, row(f, 2, 0), list);
        assertEquals("✓", text(reused, R.id.counthol));
        assertEquals(R.drawable.green_cir, shadowOf(reused.findViewById(R.id.counthol).getBackground()).getCreatedFromResId());
    }

    /**
     * Sets the text directly instead of typing it through a keyboard.
     */
    static void type(BillSubFragment d, int id, String s) {
        ((android.widget.TextView) d.getView().findViewById(id)).setText(s);
    }

    // ---- a failed teachers' load ----

    @Test
    public void aServerErrorOnTheTeachersTabStopsItsSpinner() {
        // Removing the classteachers entry makes the teachers' request fail.
        server.data.remove("classteachers");
        NavigationActivity a = myClass();
        ((TabLayout) a.findViewById(R.id.myclass_tab_layout)).getTabAt(1).select();
        View v = shown(a, MyTeacherFragment.class).getView();
        waitFor("the error", () -> v.findViewById(R.id.snackbar_text) != null);
        assertEquals("Something is wrong try again...", text(v, R.id.snackbar_text));
        // After the error, the rotating loader is no longer running.
        assertFalse(((com.victor.loading.rotate.RotateLoading) v.findViewById(R.id.rotateloading)).isStart());
    }

    // ---- leave applied while the history has not loaded ----

    @Test
    public void applyingAfterTheHistoryFailedToLoadSaysAppliedAndShowsIt() {
        NavigationActivity a = start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
        // remove returns the removed array, which is kept so that it can be put back.
        JsonArray leaves = server.data.remove("stuleaves").getAsJsonArray(); // the history's request fails
        LeaveFragment f = leave(a);
        waitFor("the error", () -> "Something is wrong try again...".equals(snackbar(a)));
        // The history is restored before the apply, so both the apply and the reload that follows
        // it succeed. The three rows checked at the end show that the list was filled after the
        // apply.
        server.data.add("stuleaves", leaves);
        BillSubFragment d = openApply(a, f);
        pick(d, R.id.frdt, 2025, 8, 1);
        pick(d, R.id.todt, 2025, 8, 1);
        type(d, R.id.reason, "Dentist appointment");
        d.getView().findViewById(R.id.submit).performClick();
        waitFor("the dialog to close", () -> a.getSupportFragmentManager().findFragmentByTag("Standard") == null);
        assertEquals("Dentist appointment", text(row(f, 3, 0), R.id.occation));
    }
}
