/*
 * Drives the transport and uniform screens of both navigation shells against the local server,
 * checking list rows, dialogs, dial intents and toasts. The helpers find fragments by type in the
 * activity's fragment manager, waiting until they have a view. They build list rows straight from
 * the adapter with getView, so the click listeners the adapter attaches can be fired without any
 * layout. Each wait polls the main looper through the base class's waitFor.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.landario.champ.MainFragments.TransportFragment;
import com.landario.champ.MainFragments.UniformFragment;
import com.landario.champ.SubFragment.LeaveTransportFragment;
import com.landario.champ.SubFragment.SubBookUniformFragment;
import com.landario.champ.SubFragment.TodaysTransportFragment;
import com.landario.champ.SubFragment.TrackingFragment;
import com.landario.champ.SubFragment.TransportDilog;
import com.landario.champ.SubFragment.TransportStaffDilog;
import com.landario.champ.SubFragment.UniformBFragment;
import com.landario.champ.SubFragment.UniformSubFragment;
import com.landario.champ.bus.BusTrackingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TransportTest extends ShellTestBase {

    /**
     * Returns the first fragment of that type whose view exists, so a fragment whose view has not
     * been created yet, or has already been destroyed, counts as absent; returns null when there
     * is none.
     */
    static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        // The lambda cannot hand the fragment out, so it is looked up a second time once the wait
        // has succeeded.
        waitFor(type.getSimpleName(), () -> find(a, type) != null);
        return find(a, type);
    }

    static int rows(Fragment f) {
        ListView l = f.getView().findViewById(R.id.rating_list);
        // A list with no adapter yet counts as zero rows, so waits can poll before the server's
        // answer fills it.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    static View row(Fragment f, int i) {
        ListView l = f.getView().findViewById(R.id.rating_list);
        // Row i exists only once there are more than i rows, for example at least two rows for row
        // 1. The row is then built fresh with a null convertView; it carries the same listeners as
        // the one on screen but is a different view.
        waitFor("row " + i, () -> rows(f) > i);
        return l.getAdapter().getView(i, null, l);
    }

    static void showsText(Fragment f, int id, String expected) {
        // Polled because the text is set when a network answer arrives; text also asserts on each
        // pass that the view exists.
        waitFor(expected, () -> text(f.getView(), id).equals(expected));
    }

    /** The school shell of Asha Kumar (S101, by school transport). */
    static NavigationActivity asha() {
        // Picks the first child in the account's child list.
        return start(NavigationActivity.class, signInPicking("SCH01", "9876543210", "champ123", 0));
    }

    @Test
    public void collegeTransportTileShowsTripsTheirStaffAndLiveTracking() {
        // This college account opens its shell directly, with no child list to pick from.
        NavigationActivityClg a = start(NavigationActivityClg.class, signIn("CLG01", "9876543212", "arjun123"));
        shown(a, HomeFragmentNewClg.class).getView().findViewById(R.id.link13).performClick();
        TabLayout tabs = shown(a, TransportFragment.class).getView().findViewById(R.id.transport_tab_layout);
        assertEquals("Today's trips", tabs.getTabAt(0).getText());
        assertEquals("Transport leave", tabs.getTabAt(1).getText());

        // Row 0 of today's trips, whose buttons below open the staff dialog and the tracking
        // screen.
        View trip = row(shown(a, TodaysTransportFragment.class), 0);
        assertEquals("College Bus 3 Morning - Vyttila", text(trip, R.id.textName));
        assertEquals("KL 07 CD 5678", text(trip, R.id.textDataTime));
        assertEquals("On Going", text(trip, R.id.statustxt));

        trip.findViewById(R.id.batchBtn).performClick();
        TransportStaffDilog staff = shown(a, TransportStaffDilog.class);
        assertEquals("College Bus 3 Morning - Vyttila", text(staff.getView(), R.id.textName));
        View driver = row(staff, 0);
        assertEquals("Joseph Kurian", text(driver, R.id.textName));
        assertEquals("Driver", text(driver, R.id.textClas));
        driver.findViewById(R.id.callBtn).performClick();
        // The call button only starts a dial intent, which is read from the activity's shadow
        // rather than performed.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9847000021", dial.getDataString());
        // The staff dialog is closed before the map button of the same trip row is tapped.
        staff.getView().findViewById(R.id.close).performClick();

        trip.findViewById(R.id.mapBtn).performClick();
        TrackingFragment track = shown(a, TrackingFragment.class);
        // The place text arrives after a further answer, so it is awaited; by then the position
        // and vehicle fields are already checked as set.
        showsText(track, R.id.placetxt, "Near: Vyttila Hub");
        assertEquals("Latitude: 9.9816, Longitude: 76.2999", text(track.getView(), R.id.postxt));
        assertEquals("KL 07 CD 5678", text(track.getView(), R.id.textDataTime));
    }

    @Test
    public void tripNotStartedCannotBeTrackedAndStaffWithoutNumberCannotBeCalled() {
        NavigationActivity a = asha();
        a.respond(15);
        TodaysTransportFragment trips = shown(a, TodaysTransportFragment.class);
        View evening = row(trips, 1);
        assertEquals("Route 1 Evening - Kakkanad", text(evening, R.id.textName));
        assertEquals("Trip not yet started", text(evening, R.id.statustxt));
        evening.findViewById(R.id.mapBtn).performClick();
        // One idle pass runs anything the tap posted before the test checks that no tracking
        // screen appeared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(find(a, TrackingFragment.class));

        row(trips, 0).findViewById(R.id.batchBtn).performClick();
        TransportStaffDilog staff = shown(a, TransportStaffDilog.class);
        View attender = row(staff, 1);
        assertEquals("Latha Menon", text(attender, R.id.textName));
        // This attender has no number, so the tap shows a toast and starts no activity.
        attender.findViewById(R.id.callBtn).performClick();
        assertEquals("Number is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void appliedTransportLeaveShowsInTheHistory() {
        NavigationActivity a = asha();
        a.respond(15);
        TabLayout tabs = shown(a, TransportFragment.class).getView().findViewById(R.id.transport_tab_layout);
        // The second tab holds the leave history and the form for applying.
        tabs.getTabAt(1).select();
        LeaveTransportFragment leave = shown(a, LeaveTransportFragment.class);
        View old = row(leave, 0);
        assertEquals("1", text(old, R.id.slno));
        assertEquals("2025-06-02", text(old, R.id.textName));
        assertEquals("Route 1 Morning - Kakkanad", text(old, R.id.rtname));
        assertEquals("Approved", text(old, R.id.textClas));
        // The history has exactly one entry before the test applies.
        assertEquals(1, rows(leave));

        leave.getView().findViewById(R.id.signature).performClick();
        TransportDilog form = shown(a, TransportDilog.class);
        View f = form.getView();
        type(f, R.id.fromdate, "2025-07-02");
        type(f, R.id.todate, "2025-07-01");
        // With the dates reversed and no reason, the form rejects the input itself by marking the
        // reason field.
        f.findViewById(R.id.btn_apply).performClick();
        assertEquals("Enter the reason", ((android.widget.EditText) f.findViewById(R.id.reason)).getError().toString());
        type(f, R.id.reason, "Going by car with family");
        // Now that a reason is given, the request goes out and the server's refusal arrives as a
        // toast; the history still has one row.
        f.findViewById(R.id.btn_apply).performClick();
        waitFor("the server's refusal", () -> "The to date is before the from date".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(leave));

        type(f, R.id.todate, "2025-07-03");
        f.findViewById(R.id.btn_apply).performClick();
        // The valid request closes the form and reloads the history, which the test expects to
        // hold five rows, with the new pending entry last.
        waitFor("the history to reload", () -> rows(leave) == 5);
        assertEquals("Transport leave applied", ShadowToast.getTextOfLatestToast());
        assertNull(find(a, TransportDilog.class));
        View last = row(leave, 4);
        assertEquals("2025-07-03", text(last, R.id.textName));
        assertEquals("Route 1 Evening - Kakkanad", text(last, R.id.rtname));
        assertEquals("Pending", text(last, R.id.textClas));
    }

    @Test
    public void homeBusButtonShowsTheStudentsBusAndWhereItIs() {
        NavigationActivity meera = start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
        // An account without school transport has the bus button hidden on its home screen.
        assertEquals(View.GONE, shown(meera, HomeFragmentNew.class).getView().findViewById(R.id.trans).getVisibility());

        NavigationActivity a = asha();
        View trans = shown(a, HomeFragmentNew.class).getView().findViewById(R.id.trans);
        assertEquals(View.VISIBLE, trans.getVisibility());
        trans.performClick();
        BusTrackingFragment bus = shown(a, BusTrackingFragment.class);
        assertEquals("Vehicle No: KL 07 AB 1234", text(bus.getView(), R.id.vehno));
        assertEquals("Driver: Suresh Babu", text(bus.getView(), R.id.drivername));
        // The bus screen saves its vehicle address in the "bus_url" preferences with the vehicle
        // number URL-encoded, so each space becomes %20.
        assertEquals("https://campus-api.example/mycapton/api/v1/mychampvehicle/KL%2007%20AB%201234",
                context().getSharedPreferences("bus_url", 0).getString("bus_url", null));
        showsText(bus, R.id.placetxt, "Near: Kakkanad Junction");
        assertEquals("Latitude: 10.0159, Longitude: 76.3419", text(bus.getView(), R.id.postxt));
        bus.getView().findViewById(R.id.call).performClick();
        // The call button dials the driver's number.
        assertEquals("tel:9847000011", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void uniformTileShowsIssuesWithTheirStatusAndAnIssuesItems() {
        NavigationActivity a = asha();
        shown(a, HomeFragmentNew.class).getView().findViewById(R.id.link11).performClick();
        TabLayout tabs = shown(a, UniformFragment.class).getView().findViewById(R.id.uniform_tab_layout);
        assertEquals("Uniforms", tabs.getTabAt(0).getText());
        assertEquals("Books", tabs.getTabAt(1).getText());

        UniformBFragment uniforms = shown(a, UniformBFragment.class);
        View summer = row(uniforms, 0);
        assertEquals("Summer uniform set", text(summer, R.id.type));
        assertEquals("Issued", text(summer, R.id.statustx));
        assertEquals(2, rows(uniforms));
        // The Books list is read without selecting its tab; shown only waits for that fragment to
        // have a view.
        View books = row(shown(a, SubBookUniformFragment.class), 0);
        assertEquals("Class V text books", text(books, R.id.type));
        assertEquals("Pending", text(books, R.id.statustx));

        // Lin1 in the second issue's row opens that issue's items.
        row(uniforms, 1).findViewById(R.id.Lin1).performClick();
        UniformSubFragment issue = shown(a, UniformSubFragment.class);
        assertEquals("Sports uniform", text(issue.getView(), R.id.type));
        assertEquals("Partial", text(issue.getView(), R.id.statustext));
        View pants = row(issue, 1);
        assertEquals("Track pants", text(pants, R.id.type));
        assertEquals("Pending", text(pants, R.id.statustx));
        assertEquals(2, rows(issue));

        // A back key sent to the issue's view closes it, and the wait ends when no
        // UniformSubFragment with a view remains.
        issue.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor("the issue to close", () -> find(a, UniformSubFragment.class) == null);
    }

    /**
     * Takes a view root because dialog fragments are not activities, unlike the base class's type,
     * which looks fields up in an Activity.
     */
    static void type(View root, int id, String s) {
        ((android.widget.TextView) root.findViewById(id)).setText(s);
    }
}
