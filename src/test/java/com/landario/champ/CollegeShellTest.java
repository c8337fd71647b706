/*
 * Robolectric tests that sign in with a college account and drive the college shell,
 * NavigationActivityClg, through its home tiles, drawer items, account popup, rotating ad banner,
 * exit dialog and new-notice notification. Each test starts from signIn, whose returned intent
 * either goes to shell or is kept in an ActivityController, and home then blocks until the college
 * home fragment is shown so later lookups find its views. Helpers such as waitFor, shown, visit,
 * drawer, popup, nextStarted and the served data in server are inherited from ShellTestBase. Later
 * steps read the sign-in state that earlier steps store in the "loginSaved" preferences.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.landario.champ.FeeDetails.FeeDetailsFreagment_new;
import com.landario.champ.Library.Library_TabFragment;
import com.landario.champ.MainFragments.FeeDetailsFragment;
import com.landario.champ.MainFragments.GalleryFragment;
import com.landario.champ.MainFragments.InfoFragment;
import com.landario.champ.MainFragments.NotificationFragment;
import com.landario.champ.MainFragments.ProfileFragment;
import com.landario.champ.MainFragments.ReportCardFragment;
import com.landario.champ.MainFragments.SchedulesFragment;
import com.landario.champ.MainFragments.TransportFragment;
import com.landario.champ.MainFragments.WorkBenchFragment;
import com.landario.champ.SubFragment.IDCardFragmentNew;
import com.landario.champ.dairynote.DairyNoteTabFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CollegeShellTest extends ShellTestBase {

    /**
     * setup() takes the activity through create, start and resume, and home then waits for the
     * home fragment, so callers get a shell whose tiles can be tapped straight away.
     */
    static NavigationActivityClg shell(Intent intent) {
        return home(Robolectric.buildActivity(NavigationActivityClg.class, intent).setup().get());
    }

    /**
     * Returns its argument so it can wrap any way of getting a shell, including the new instance
     * from a controller's recreate.
     */
    static NavigationActivityClg home(NavigationActivityClg clg) {
        waitFor("the college home", () -> shown(clg) instanceof HomeFragmentNewClg);
        return clg;
    }

    /**
     * The assertion runs before the shell is built, so a sign-in that routes to another activity
     * fails here and not in a later wait.
     */
    static NavigationActivityClg signInCollege() {
        Intent intent = signIn("CLG01", "9876543212", "arjun123");
        assertEquals(NavigationActivityClg.class.getName(), intent.getComponent().getClassName());
        return shell(intent);
    }

    @Test
    public void collegeHomeShowsTheStudentAndEachTileOpensItsScreen() {
        NavigationActivityClg clg = signInCollege();
        View v = shown(clg).getView();
        assertEquals("Arjun Das", text(v, R.id.user_profile_name));
        assertEquals("B.Sc Physics I", text(v, R.id.section_class));
        ImageView photo = v.findViewById(R.id.user_profile_photo);
        waitFor("the student's photo", () -> served(photo));
        assertEquals(View.VISIBLE, v.findViewById(R.id.facebook).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ytube).getVisibility());

        // tiles and screens pair by index, 14 each: tiles[k] must open screens[k], so an entry
        // added to one array needs its partner at the same position in the other.
        int[] tiles = {R.id.link1, R.id.link2, R.id.link3, R.id.link4, R.id.link6, R.id.link7, R.id.link8,
                R.id.link9, R.id.link10, R.id.link12, R.id.link13, R.id.link14, R.id.link15, R.id.link16};
        Class<?>[] screens = {IDCardFragmentNew.class, NotificationFragment.class, GalleryFragment.class,
                AttendanceClgFragment.class, DairyNoteTabFragment.class, WorkBenchFragment.class,
                ReportCardFragment.class, FeeDetailsFragment.class, SchedulesFragment.class, InfoFragment.class,
                TransportFragment.class, Library_TabFragment.class, FeeDetailsFreagment_new.class, ProfileFragment.class};
        // These screens' Back returns to the college home.
        List<Class<?>> backHome = Arrays.asList(NotificationFragment.class, GalleryFragment.class,
                ReportCardFragment.class, FeeDetailsFragment.class, InfoFragment.class, Library_TabFragment.class,
                FeeDetailsFreagment_new.class, ProfileFragment.class);
        // Each round starts and ends on the college home. The tile is looked up in the fragment
        // shown now, because the home instance may differ after each return.
        for (int k = 0; k < tiles.length; k++) {
            shown(clg).getView().findViewById(tiles[k]).performClick();
            visit(clg, screens[k]);
            Fragment screen = shown(clg);
            // Screens in backHome are left with a Back key released on their root view. The rest
            // are left by calling selectionNavigation(0) directly. Either way the home must be
            // shown again before the next tile.
            if (backHome.contains(screens[k])) {
                screen.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                clg.selectionNavigation(0);
            }
            assertShown(clg, HomeFragmentNewClg.class);
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndHomeRestarts() {
        NavigationActivityClg clg = signInCollege();
        // Drawer item ids and the screens they open pair by index, 10 each.
        int[] items = {R.id.idcard, R.id.Notification, R.id.Gallery, R.id.Documents, R.id.Contact, R.id.Fee,
                R.id.Assignment, R.id.Attendance, R.id.Schedules, R.id.Report};
        Class<?>[] screens = {IDCardFragmentNew.class, NotificationFragment.class, GalleryFragment.class,
                WorkBenchFragment.class, InfoFragment.class, FeeDetailsFragment.class, DairyNoteTabFragment.class,
                AttendanceClgFragment.class, SchedulesFragment.class, ReportCardFragment.class};
        for (int k = 0; k < items.length; k++) {
            drawer(clg, clg, items[k]);
            visit(clg, screens[k]);
        }
        // Home in the drawer does not swap the fragment. It finishes this shell and starts a fresh
        // college shell, as the next two assertions check.
        drawer(clg, clg, R.id.Home);
        assertTrue(clg.isFinishing());
        assertEquals(NavigationActivityClg.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void accountPopupWorksForACollegeSignIn() {
        NavigationActivityClg clg = signInCollege();
        // The popup is passed through a supplier so the popupWindow field is read when the helper
        // needs it, not once at this call.
        popup(clg, () -> clg.popupWindow, R.id.profile);
        assertEquals(ProfileNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        popup(clg, () -> clg.popupWindow, R.id.aboutmychamp);
        assertEquals(AboutMychamp.class.getName(), nextStarted().getComponent().getClassName());

        popup(clg, () -> clg.popupWindow, R.id.changepass);
        // Change password opens a dialog fragment tagged "ChangePasswordDil". The new password and
        // its confirmation must match.
        View form = clg.getSupportFragmentManager().findFragmentByTag("ChangePasswordDil").getView();
        ((android.widget.TextView) form.findViewById(R.id.oldpass)).setText("arjun123");
        ((android.widget.TextView) form.findViewById(R.id.newpass)).setText("arjun789");
        ((android.widget.TextView) form.findViewById(R.id.confirmpass)).setText("arjun789");
        form.findViewById(R.id.btn_changepass).performClick();
        // Success is seen as the new password stored under "password" in "loginSaved". The sign-in
        // further down uses that password.
        waitFor("the new password", () -> "arjun789".equals(context().getSharedPreferences("loginSaved", 0).getString("password", null)));

        // Seeding a cached value lets the next assertion show that switching child overwrites the
        // cache with an empty string rather than leaving it.
        context().getSharedPreferences("AttendanceClgFragment", 0).edit().putString("data", "cached").commit();
        popup(clg, () -> clg.popupWindow, R.id.morethenone);
        assertEquals("", context().getSharedPreferences("AttendanceClgFragment", 0).getString("data", null));
        // The account has one child. Tapping its row starts a new college shell.
        waitFor("the children", () -> hasList(clg, "MoreChil"));
        assertEquals(1, rows(clg, "MoreChil"));
        View arjun = row(clg, "MoreChil", 0);
        assertEquals("Arjun Das", text(arjun, R.id.sname));
        arjun.findViewById(R.id.Lin).performClick();
        assertEquals(NavigationActivityClg.class.getName(), nextStarted().getComponent().getClassName());

        // Last year, with the changed password: the college shell again, for that year.
        popup(clg, () -> clg.popupWindow, R.id.academicyear);
        waitFor("the years", () -> hasList(clg, "AcademicYear"));
        // Picking the first year stores "1" as aycd and a per-year connection string in
        // "loginSaved", starts a new college shell and finishes this one.
        row(clg, "AcademicYear", 0).findViewById(R.id.Lin).performClick();
        assertEquals(NavigationActivityClg.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1", context().getSharedPreferences("loginSaved", 0).getString("aycd", null));
        assertEquals("Champ%20Clg01-2024", context().getSharedPreferences("loginSaved", 0).getString("DbCnString", null));
        assertTrue(clg.isFinishing());

        // Signs in with the password changed above, so this step depends on the change-password
        // step having stored it.
        NavigationActivityClg again = shell(signIn("CLG01", "9876543212", "arjun789"));
        // Standard starts LoginActivity_noayddl and finishes the shell. The later FlashScreen
        // launch also goes there, so the choice outlasts this activity.
        popup(again, () -> again.popupWindow, R.id.standard);
        assertEquals(LoginActivity_noayddl.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
        Robolectric.buildActivity(FlashScreen.class).setup();
        assertEquals(LoginActivity_noayddl.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void adBannerTurnsBackAsksAndARecreatedShellKeepsItsHome() {
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<NavigationActivityClg> c = Robolectric.buildActivity(NavigationActivityClg.class,
                signIn("CLG01", "9876543212", "arjun123")).setup();
        NavigationActivityClg clg = home(c.get());
        // Two ads are loaded. Each nine-second idle of the main looper moves the banner one ad on,
        // so the third tap wraps back to the first URL.
        waitFor("the ads", () -> clg.AdUrl.size() == 2);
        View banner = clg.findViewById(R.id.advicementlay);
        assertEquals(View.VISIBLE, clg.findViewById(R.id.ll_add_label).getVisibility());
        assertEquals("https://coaching.example/entrance", tap(banner));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("https://hostel.example/rooms", tap(banner));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("https://coaching.example/entrance", tap(banner));

        // With the drawer open, Back only closes the drawer. settle waits for it to finish
        // closing.
        DrawerLayout drawer = clg.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        clg.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer closed, Back asks before leaving, and cancel keeps the activity running.
        clg.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(clg.isFinishing());

        // Turning the device rebuilds the shell: its home is restored, not lost.
        home(c.recreate().get());
        // The destroyed shell stops turning its banner.
        assertFalse(clg.m_handler.hasCallbacks(clg.m_handlerTask));
        // c.get() is now the recreated shell. btn_login in its exit dialog confirms leaving, which
        // finishes it.
        c.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_login).performClick();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void aNewNoticeNotificationOpensTheCollegeShell() {
        // Only the sign-in state is needed here, so no shell is built.
        signIn("CLG01", "9876543212", "arjun123");
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        // The copy of notice 202 gets a new id and today's date in dd/MM/yyyy form, so it is a
        // notice the app has not seen, dated today.
        com.google.gson.JsonObject n = server.first("notices", "nid", "202").deepCopy();
        n.addProperty("nid", "250");
        n.addProperty("Ndate", today + " 08:00 AM");
        server.data.getAsJsonArray("notices").add(n);
        // The connectivity broadcast makes the app start a service. Its captured intent is run
        // through TestService by hand.
        context().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent service = shadowOf((android.app.Application) context()).getNextStartedService();
        Robolectric.buildService(TestService.class, service).create().startCommand(0, 1);
        android.app.NotificationManager nm = context().getSystemService(android.app.NotificationManager.class);
        waitFor("the notification", () -> shadowOf(nm).size() == 1);
        // The notification's content intent must open the college shell.
        Intent opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntents()[0];
        assertEquals(NavigationActivityClg.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * Clicks the banner and returns the data URI of the activity it started, as a string. This is
     * "null" if that intent has no data.
     */
    static String tap(View banner) {
        banner.performClick();
        Uri u = nextStarted().getData();
        return String.valueOf(u);
    }
}
