/*
 * Tests for the school navigation shell: the home screen and its buttons, the cover picture from
 * ImagePickerActivity, the drawer, the account popup (profile, about, password change, log out,
 * child and year switching), the rotating ad banner, Back handling, and the notification service.
 * Most tests sign in, wait for HomeFragmentNew, drive one feature, then check what the shell
 * stored in the loginSaved preferences and on the fixture server. The notification test adds
 * notices to server.data and runs TestService by hand through a ServiceController.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.landario.champ.Library.Library_TabFragment;
import com.landario.champ.MainFragments.AttendanceFragment;
import com.landario.champ.MainFragments.FeeDetailsFragment;
import com.landario.champ.MainFragments.GalleryFragment;
import com.landario.champ.MainFragments.InfoFragment;
import com.landario.champ.MainFragments.NotificationFragment;
import com.landario.champ.MainFragments.ReportCardFragment;
import com.landario.champ.MainFragments.SchedulesFragment;
import com.landario.champ.MainFragments.UniformFragment;
import com.landario.champ.SubFragment.IDCardFragmentNew;
import com.landario.champ.SubFragment.WorkBenchPracticePapersFragment;
import com.landario.champ.bus.BusTrackingFragment;
import com.landario.champ.dairynote.HistoryDairyNoteFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SchoolShellTest extends ShellTestBase {

    static SharedPreferences saved() {
        // loginSaved holds the shell's sign-in state as these tests read it: password, Stuid,
        // clid, aycd, DbCnString, paymentDone and NotifiCount.
        return context().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
    }

    static NavigationActivity shell(Intent intent) {
        NavigationActivity nav = start(NavigationActivity.class, intent);
        // Waiting for HomeFragmentNew means callers can cast shown(nav) to it straight away.
        waitFor("the home screen", () -> shown(nav) instanceof HomeFragmentNew);
        return nav;
    }

    static Uri opened(View button) {
        button.performClick();
        // Link buttons start a chooser, so the real target is the intent wrapped in its
        // EXTRA_INTENT, whose data is the opened address.
        Intent chooser = nextStarted();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
    }

    @Test
    public void homeShowsTheChildAndOpensItsButtons() {
        // This account has two children, as the switching test shows; index 0 picks the first.
        NavigationActivity nav = shell(signInPicking("SCH01", "9876543210", "champ123", 0));
        HomeFragmentNew home = (HomeFragmentNew) shown(nav);
        View v = home.getView();
        assertEquals("Asha Kumar", text(v, R.id.user_profile_name));
        assertEquals("V A", text(v, R.id.section_class));
        // A badge of 0 means no notice dated today exists in the fixture.
        assertEquals("0", home.badge.getText().toString());
        ImageView photo = v.findViewById(R.id.user_profile_photo);
        waitFor("the child's photo", () -> served(photo));
        assertEquals(Uri.parse("https://facebook.example/greenvalley"), opened(v.findViewById(R.id.facebook)));
        assertEquals(Uri.parse("https://youtube.example/greenvalley"), opened(v.findViewById(R.id.ytube)));

        // Asha comes by school transport: the button fetches her bus, then opens bus tracking.
        assertEquals(View.VISIBLE, v.findViewById(R.id.trans).getVisibility());
        v.findViewById(R.id.trans).performClick();
        waitFor("bus tracking", () -> shown(nav) instanceof BusTrackingFragment);
        // The transport button saves the bus's vehicle number under VehNo in the bus_url
        // preferences before bus tracking opens.
        assertEquals("KL 07 AB 1234", context().getSharedPreferences("bus_url", 0).getString("VehNo", null));
        v.findViewById(R.id.link11).performClick();
        assertShown(nav, UniformFragment.class);
        v.findViewById(R.id.library).performClick();
        assertShown(nav, Library_TabFragment.class);
    }

    @Test
    public void coverPictureComesFromTheGalleryCroppedAndScaled() {
        NavigationActivity nav = shell(signIn("SCH01", "9876543211", "meera123"));
        HomeFragmentNew home = (HomeFragmentNew) shown(nav);
        home.getView().findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), ask.intent.getComponent().getClassName());

        // The picker is started with the very intent the shell sent, so it sees the size the shell
        // asked for.
        ImagePickerActivity picker = start(ImagePickerActivity.class, ask.intent);
        picker.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picker reads the picked picture through the content resolver, so an 800 by 600 PNG
        // is served for that URI.
        shadowOf(picker.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns the finished Bitmap itself under the "imageUri" extra.
        Bitmap cover = result.getParcelableExtra("imageUri");
        // The 7:4 cut keeps its shape within 375x300.
        assertEquals(375, cover.getWidth());
        // 375 × 4 / 7 ≈ 214.3, and the 1 px tolerance covers the rounding to whole pixels.
        assertEquals(375 * 4 / 7f, cover.getHeight(), 1f);

        // The picker's result code and intent are handed back to the shell as its activity result,
        // as a real return would do.
        shadowOf(nav).receiveResult(ask.intent, shadowOf(picker).getResultCode(), result);
        assertEquals(375, ((BitmapDrawable) ((ImageView) home.getView().findViewById(R.id.profile_layout)).getDrawable()).getBitmap().getWidth());
        // Kept for the next home screen.
        assertFalse("no".equals(context().getSharedPreferences("coverimage1", 0).getString("imgDecodableStringmain", "no")));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndHomeRestarts() {
        NavigationActivity nav = shell(signIn("SCH01", "9876543211", "meera123"));
        // The two arrays are parallel: drawer item k must open screens[k], and visit checks each
        // in turn.
        int[] items = {R.id.Notification, R.id.Gallery, R.id.DairyNote, R.id.Documents, R.id.idcard,
                R.id.Attendance, R.id.Report, R.id.Fee, R.id.Schedules, R.id.Contact};
        Class<?>[] screens = {NotificationFragment.class, GalleryFragment.class, HistoryDairyNoteFragment.class,
                WorkBenchPracticePapersFragment.class, IDCardFragmentNew.class, AttendanceFragment.class,
                ReportCardFragment.class, FeeDetailsFragment.class, SchedulesFragment.class, InfoFragment.class};
        for (int k = 0; k < items.length; k++) {
            drawer(nav, nav, items[k]);
            visit(nav, screens[k]);
        }
        drawer(nav, nav, R.id.Home);
        // Home does not swap fragments; it finishes the shell and starts a new NavigationActivity.
        assertTrue(nav.isFinishing());
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void accountPopupOpensProfileAboutPasswordAndLogOut() {
        NavigationActivity nav = shell(signIn("SCH01", "9876543211", "meera123"));
        popup(nav, () -> nav.popupWindow, R.id.profile);
        assertEquals(ProfileNewActivity.class.getName(), nextStarted().getComponent().getClassName());

        popup(nav, () -> nav.popupWindow, R.id.aboutmychamp);
        AboutMychamp about = start(AboutMychamp.class, nextStarted());
        assertEquals(about.getString(R.string.app_name), text(about.getWindow().getDecorView(), R.id.about_appname));
        assertEquals("Version 1.0", text(about.getWindow().getDecorView(), R.id.about_version));

        popup(nav, () -> nav.popupWindow, R.id.changepass);
        // The password form is a dialog fragment found under the ChangePasswordDil tag.
        View form = ((DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("ChangePasswordDil")).getView();
        ((TextView) form.findViewById(R.id.oldpass)).setText("meera123");
        ((TextView) form.findViewById(R.id.newpass)).setText("meera456");
        ((TextView) form.findViewById(R.id.confirmpass)).setText("meera456");
        form.findViewById(R.id.btn_changepass).performClick();
        // The saved password changes only after the server accepts it, so it is waited for before
        // the toast and the server record are checked.
        waitFor("the new password", () -> "meera456".equals(saved().getString("password", null)));
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("meera456", server.first("parents", "mobile", "9876543211").get("password").getAsString());

        popup(nav, () -> nav.popupWindow, R.id.standard);
        // The standard item logs out: it starts the login activity and finishes the shell.
        assertEquals(LoginActivity_noayddl.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(nav.isFinishing());
        // The next start asks for a sign-in again.
        Robolectric.buildActivity(FlashScreen.class).setup();
        assertEquals(LoginActivity_noayddl.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedPasswordsCancelledPickerAndAPaidFeeAtLaunch() {
        NavigationActivity nav = shell(signIn("SCH01", "9876543211", "meera123"));
        popup(nav, () -> nav.popupWindow, R.id.changepass);
        View form = nav.getSupportFragmentManager().findFragmentByTag("ChangePasswordDil").getView();
        TextView old = form.findViewById(R.id.oldpass), fresh = form.findViewById(R.id.newpass),
                confirm = form.findViewById(R.id.confirmpass);
        fresh.setText("meera456");
        confirm.setText("meera456");
        form.findViewById(R.id.btn_changepass).performClick();
        // With the old password empty the field shows error_pass_required and nothing is sent.
        assertEquals(nav.getString(R.string.error_pass_required), String.valueOf(old.getError()));
        old.setText("wrong12");
        form.findViewById(R.id.btn_changepass).performClick();
        // A wrong old password and, below, a confirmation that does not match each set an error on
        // their field.
        assertTrue(old.getError() != null);
        old.setText("meera123");
        confirm.setText("meera457");
        form.findViewById(R.id.btn_changepass).performClick();
        assertTrue(confirm.getError() != null);
        idle();
        // After idling, neither the saved password nor the server's record has changed, so none of
        // the three refused attempts got through.
        assertEquals("meera123", saved().getString("password", null));
        assertEquals("meera123", server.first("parents", "mobile", "9876543211").get("password").getAsString());

        // Cancelling the picker returns no picture.
        HomeFragmentNew home = (HomeFragmentNew) shown(nav);
        home.getView().findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(nav).getNextStartedActivityForResult();
        ImagePickerActivity picker = start(ImagePickerActivity.class, ask.intent);
        picker.findViewById(R.id.btn_cancel_pick).performClick();
        assertTrue(picker.isFinishing());
        // Cancelling finishes the picker with no result intent, and the shell receives null data.
        assertEquals(null, shadowOf(picker).getResultIntent());
        shadowOf(nav).receiveResult(ask.intent, shadowOf(picker).getResultCode(), null);
        idle();
        // The shell reports the cancelled pick in a snackbar on the home view.
        assertEquals("You haven't picked Image", text(home.getView(), R.id.snackbar_text));

        // After a payment the next launch shows the fee screen, not the home over it.
        saved().edit().putString("paymentDone", "done").commit();
        NavigationActivity paid = start(NavigationActivity.class, new Intent(context(), NavigationActivity.class));
        // With paymentDone set to done, the new shell opens FeeDetailsFragment instead of the home
        // screen.
        assertShown(paid, FeeDetailsFragment.class);
        drawer(paid, paid, R.id.Fee);
        // Opening Fee from the drawer sets the flag back to notDone.
        assertEquals("notDone", saved().getString("paymentDone", null));
    }

    @Test
    public void switchChildAndYearReopenTheShellForTheChoice() {
        NavigationActivity nav = shell(signInPicking("SCH01", "9876543210", "champ123", 0));
        popup(nav, () -> nav.popupWindow, R.id.morethenone);
        waitFor("the children", () -> hasList(nav, "MoreChil"));
        assertEquals(2, rows(nav, "MoreChil"));
        View ravi = row(nav, "MoreChil", 1);
        assertEquals("Ravi Kumar", text(ravi, R.id.sname));
        // Picking the second child restarts the shell for it and saves its Stuid and clid.
        ravi.findViewById(R.id.Lin).performClick();
        NavigationActivity second = shell(nextStarted());
        assertEquals("S102", saved().getString("Stuid", null));
        assertEquals("2", saved().getString("clid", null));
        assertEquals("II B", text(shown(second).getView(), R.id.section_class));

        // Last year: its database, then the account's children in it.
        popup(second, () -> second.popupWindow, R.id.academicyear);
        waitFor("the years", () -> hasList(second, "AcademicYear"));
        View lastYear = row(second, "AcademicYear", 0);
        assertEquals("2024-2025", text(lastYear, R.id.sname));
        // Picking a year does not restart the shell yet: the year list closes and the children
        // list for that year opens.
        lastYear.findViewById(R.id.Lin).performClick();
        waitFor("the children of that year", () -> hasList(second, "MoreChil")
                && second.getSupportFragmentManager().findFragmentByTag("AcademicYear") == null);
        row(second, "MoreChil", 1).findViewById(R.id.Lin).performClick();
        NavigationActivity third = shell(nextStarted());
        assertEquals("1", saved().getString("aycd", null));
        assertEquals("1", context().getSharedPreferences("acadmicyear", 0).getString("acadmicyear", null));
        // The year's database string is stored percent-encoded.
        assertEquals("Champ%20Sch01-2024", saved().getString("DbCnString", null));
        assertEquals("S102", saved().getString("Stuid", null));
        // The account's children can still be switched to.
        popup(third, () -> third.popupWindow, R.id.morethenone);
        waitFor("the children", () -> hasList(third, "MoreChil"));
        assertEquals(2, rows(third, "MoreChil"));
    }

    @Test
    public void adBannerShowsEachAdInTurnAndOpensTheOneShown() {
        org.robolectric.android.controller.ActivityController<NavigationActivity> c =
                Robolectric.buildActivity(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123")).setup();
        NavigationActivity nav = c.get();
        // AdUrl fills with the two ads from the server, which also makes the ad label visible.
        waitFor("the ads", () -> nav.AdUrl.size() == 2);
        assertEquals(View.VISIBLE, nav.findViewById(R.id.ll_add_label).getVisibility());
        ImageView banner = nav.findViewById(R.id.advicementlay);
        frames();
        waitFor("the first ad's picture", () -> banner.getDrawable() != null);
        assertEquals("https://shop.example/uniforms", tap(banner));
        // Nine seconds on the main looper moves the banner on by one ad; after two turns it wraps
        // back to the first of the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("https://books.example/term2", tap(banner));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("https://shop.example/uniforms", tap(banner));

        // A restarted shell starts again at the first ad; the finished one stops turning its own.
        drawer(nav, nav, R.id.Home);
        c.destroy();
        // Destroying the shell must leave m_handler with no pending m_handlerTask, so the old
        // banner stops turning.
        assertFalse(nav.m_handler.hasCallbacks(nav.m_handlerTask));
        NavigationActivity again = shell(nextStarted());
        waitFor("the ads", () -> again.AdUrl.size() == 2);
        assertEquals("https://shop.example/uniforms", tap(again.findViewById(R.id.advicementlay)));
    }

    static String tap(View banner) {
        // Returns the data string of the intent the banner click started, which is the shown ad's
        // link.
        banner.performClick();
        return nextStarted().getDataString();
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() {
        NavigationActivity nav = shell(signIn("SCH01", "9876543211", "meera123"));
        DrawerLayout drawer = nav.findViewById(R.id.drawer_layout);
        // The drawer opens without animation so one idle is enough before pressing Back.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        nav.onBackPressed();
        // The first Back closes the drawer, and the shell stays open.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(nav.isFinishing());

        nav.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The second Back asks in a dialog: btn_cancel closes it and keeps the shell, btn_login
        // confirms and finishes it.
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(nav.isFinishing());
        nav.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_login).performClick();
        assertTrue(nav.isFinishing());
    }

    @Test
    public void todaysNewNoticesPostOneNotificationAndCountOnTheBadge() {
        Intent school = signIn("SCH01", "9876543211", "meera123");
        // The notice date uses today in dd/MM/yyyy form so the service counts it as today's.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        notice("150", today + " 09:30 AM", "Sports day on Friday");

        // A connectivity broadcast makes the app start TestService; the test then creates and runs
        // the service itself from that intent.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent started = shadowOf((android.app.Application) context()).getNextStartedService();
        assertEquals(TestService.class.getName(), started.getComponent().getClassName());
        ServiceController<TestService> service = Robolectric.buildService(TestService.class, started).create().startCommand(0, 1);
        // posted waits for the notification whose text reads "1 New Massages".
        Notification n = posted("1 New Massages");
        assertEquals("My Champ", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sports day on Friday", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        // The content intent must be immutable.
        assertTrue(n.contentIntent.isImmutable());
        // The request's address is logged without the database string.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("HttpResponse").stream()
                .noneMatch(l -> l.msg.contains(saved().getString("DbCnString", null))));
        Intent opens = shadowOf(n.contentIntent).getSavedIntents()[0];
        assertEquals(NavigationActivity.class.getName(), opens.getComponent().getClassName());
        // One new notice today gives a NotifiCount of 1.
        assertEquals(1, saved().getInt("NotifiCount", 0));

        // Another notice later today: only it is new, and today's count is two, not three.
        notice("151", today + " 01:00 PM", "Fee counter closes at 3 PM");
        service.startCommand(0, 2);
        // Waiting for the count to leave 1 lets the second service run finish before the exact
        // value is checked.
        waitFor("today's count", () -> saved().getInt("NotifiCount", 0) != 1);
        assertEquals(2, saved().getInt("NotifiCount", 0));
        assertEquals("Fee counter closes at 3 PM", posted("1 New Massages").extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        HomeFragmentNew home = (HomeFragmentNew) shown(shell(school));
        // The home badge shows the saved count.
        assertEquals("2", home.badge.getText().toString());
    }

    static void notice(String nid, String date, String msg) {
        // Adds a notice shaped like the fixture's notices: school code, ayid, tag, date with time,
        // message, empty link and no attachments.
        JsonObject n = new JsonObject();
        n.addProperty("nid", nid);
        n.addProperty("school", "SCH01");
        n.addProperty("ayid", "2");
        n.addProperty("NfTag", "Generic");
        n.addProperty("Ndate", date);
        n.addProperty("nmsg", msg);
        n.addProperty("Nflink", "");
        n.add("atts", new com.google.gson.JsonArray());
        server.data.getAsJsonArray("notices").add(n);
    }

    static Notification posted(String text) {
        NotificationManager nm = context().getSystemService(NotificationManager.class);
        // The M_chID_01 channel must exist before any notification is looked for.
        assertTrue(nm.getNotificationChannel("M_chID_01") != null);
        Notification[] got = new Notification[1];
        waitFor("the notification", () -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // The last notification whose text matches is kept.
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) got[0] = n;
            }
            return got[0] != null;
        });
        // Cancelling all notifications makes the next call see only new ones; without it the
        // second check would find the first notification with the same text.
        nm.cancelAll();
        return got[0];
    }
}
