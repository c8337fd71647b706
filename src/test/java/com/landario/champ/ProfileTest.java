/*
 * Robolectric tests that sign in to a school or a college account on the fixture server and check
 * the profile screen, the college ProfileFragment, the ID card and the school information screen
 * against the server's records. Each test starts a signed-in shell, drives it to the screen, waits
 * for the data to arrive, then reads text, visibility and picture widths. Photos from the server
 * come back 64 px wide, while pickRed answers the image picker with a solid red bitmap of the
 * requested size, so width and colour tell a served picture from a picked one. Some tests edit the
 * server's lists through record and drop to make requests fail or to check what was saved.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landario.champ.MainFragments.InfoFragment;
import com.landario.champ.MainFragments.ProfileFragment;
import com.landario.champ.SubFragment.IDCardFragmentNew;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Profile view and edit, profile photos, ProfileFragment, the ID card and the school's contact screen. */
public class ProfileTest extends ServerTestBase {

    /**
     * Starts the school shell with a sign-in for the school code, mobile and password shown;
     * several tests here use it as their entry point.
     */
    static NavigationActivity meeraShell() {
        return start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
    }

    /**
     * The college counterpart of meeraShell: the same sign-in helper, but it starts
     * NavigationActivityClg.
     */
    static NavigationActivityClg arjunShell() {
        return start(NavigationActivityClg.class, signIn("CLG01", "9876543212", "arjun123"));
    }

    /** Opens the profile from the school shell's account popup and waits for it to load. */
    static ProfileNewActivity meeraProfile() {
        // The profile item lives in the popup's content view, so the dropdoen view must be clicked
        // first to create and show popupWindow.
        NavigationActivity nav = meeraShell();
        nav.findViewById(R.id.dropdoen).performClick();
        nav.popupWindow.getContentView().findViewById(R.id.profile).performClick();
        // The popup click only starts an activity; nextStarted hands back that intent and loaded
        // turns it into a running, filled-in screen.
        return loaded(nextStarted());
    }

    static ProfileNewActivity loaded(Intent i) {
        // Checking the target class first makes a wrong navigation fail here with a clear mismatch
        // instead of as a timeout in the wait below.
        assertEquals(ProfileNewActivity.class.getName(), i.getComponent().getClassName());
        ProfileNewActivity p = start(ProfileNewActivity.class, i);
        // The first info field stays empty until the profile request returns, so non-empty text
        // marks the point where the other fields can be asserted.
        waitFor("the profile", () -> !t(p, R.id.i1).isEmpty());
        return p;
    }

    static String t(Activity a, int id) {
        // Searching from the decor view finds ids anywhere in the window, including the edit form
        // and the read-only layout that replace each other.
        return text(a.getWindow().getDecorView(), id);
    }

    static int shown(Activity a, int id) {
        // Returns the raw visibility constant, so callers compare it with View.VISIBLE or
        // View.GONE.
        return a.findViewById(id).getVisibility();
    }

    static Bitmap picture(ImageView v) {
        // Returns null for any drawable that is not a BitmapDrawable, so waits can poll this
        // without a cast failing while a placeholder or no drawable is set.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /** Waits until the view shows a picture of that width (placeholders are 48 px). */
    static Bitmap pictureOf(ImageView v, int width) {
        // The condition calls picture twice because the drawable can change between calls; both
        // calls must see a bitmap of exactly that width.
        waitFor(width + " px picture", () -> picture(v) != null && picture(v).getWidth() == width);
        return picture(v);
    }

    static boolean reddish(Bitmap b) {
        // Only the centre pixel is sampled. The red that pickRed paints (220, 20, 20) passes all
        // three thresholds, while a typical photo rarely does.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 180 && Color.green(c) < 70 && Color.blue(c) < 70;
    }

    /** Answers the ImagePickerActivity the screen opened with a red picture of the size it asked for. */
    static void pickRed(Activity a, int width, int height) {
        // Takes the most recent startActivityForResult request, so it must be called right after
        // the click that opens the picker.
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), req.getComponent().getClassName());
        // A missing extra reads as 0 and fails the check, so both the "width" and the "hight" keys
        // must be sent with the requested size.
        assertEquals(width, req.getIntExtra("width", 0));
        assertEquals(height, req.getIntExtra("hight", 0));
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(220, 20, 20));
        // The picked picture goes back as a Bitmap under the "imageUri" extra, which is the key
        // the screens read in their result handling.
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("imageUri", b));
    }

    static Fragment inFrame(FragmentActivity a, Class<?> type) {
        // The one-element array lets the lambda keep the fragment it found, so the caller gets the
        // same instance the condition accepted.
        Fragment[] f = new Fragment[1];
        // Requiring a view as well as the type means callers can call getView() on the result
        // straight away.
        waitFor(type.getSimpleName(), () -> type.isInstance(f[0] = a.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container)) && f[0].getView() != null);
        return f[0];
    }

    static void back(Fragment f) {
        // The key-up Back event goes to the fragment's root view, so the fragment's own key
        // handling runs rather than the activity's back handling.
        f.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static JsonObject record(String key, String field, String value) {
        // The first record in the server's list under key whose field equals value, or whatever
        // server.first gives when none matches.
        return server.first(key, field, value);
    }

    static void drop(String key, String field, String value) {
        // The tests that call this expect the server to stop finding the record afterwards, for
        // example to make a profile or school info request fail.
        JsonArray a = server.list(key);
        a.remove(record(key, field, value));
    }

    @Test
    public void accountPopupOpensTheProfileWithStudentAndParents() {
        ProfileNewActivity p = meeraProfile();
        assertEquals("Meera Nair", t(p, R.id.user_profile_name));
        assertEquals("V", t(p, R.id.section_class));
        assertEquals("14 Mar 2015", t(p, R.id.i2));
        assertEquals("B+", t(p, R.id.i3));
        assertEquals("Suresh Nair", t(p, R.id.i6));
        assertEquals("Lakshmi Nair", t(p, R.id.i9));
        assertEquals("12 Lake Road,Kadavanthra,Kochi,682020", t(p, R.id.i12));
        assertEquals("555566667777", t(p, R.id.iadno));
        // For the school account the edit button is visible; the college test further down expects
        // it to be gone.
        assertEquals(View.VISIBLE, shown(p, R.id.fabedit));
        // The student's photo from the file server, the parents' from Idcardinfo.
        pictureOf(p.findViewById(R.id.user_profile_photo), 64);
        pictureOf(p.findViewById(R.id.fatherimage), 64);
        pictureOf(p.findViewById(R.id.motherimage), 64);
    }

    @Test
    public void editFormSavesOnTheServerAndTheProfileShowsIt() {
        ProfileNewActivity p = meeraProfile();
        p.findViewById(R.id.fabedit).performClick();
        // The form fills the name from the server, so waiting for it means the edit request has
        // finished; no snackbar means it did not fail.
        waitFor("the edit form", () -> t(p, R.id.nameProfileEdit).equals("Meera Nair"));
        assertNull(snackbar(p));
        assertEquals(View.VISIBLE, shown(p, R.id.content_profile_edit));
        assertEquals(View.GONE, shown(p, R.id.content_profile_));
        assertEquals("Kochi", t(p, R.id.cityProfileEdit));

        p.findViewById(R.id.dateProfileEdit).performClick();
        DatePickerDialog[] d = new DatePickerDialog[1];
        waitFor("the date picker", () -> (d[0] = (DatePickerDialog) p.getSupportFragmentManager()
                .findFragmentByTag("Datepickerdialog")) != null && d[0].getDialog() != null);
        // getMonth is zero-based, so 2 here is the third month and the 5 passed below selects the
        // sixth. The form then writes the day unpadded with an upper-case month, and the saved
        // profile shows a zero-padded day with a title-case month.
        assertEquals(2015, d[0].getSelectedDay().getYear());
        assertEquals(2, d[0].getSelectedDay().getMonth());
        assertEquals(14, d[0].getSelectedDay().getDay());
        d[0].onDayOfMonthSelected(2015, 5, 5);
        d[0].getDialog().findViewById(R.id.mdtp_ok).performClick();
        assertEquals("5 JUN 2015", t(p, R.id.dobProfileEdit));

        type(p, R.id.fathernameProfileEdit, "Suresh K Nair");
        type(p, R.id.pincodeProfileEdit, "682021");
        Spinner blood = p.findViewById(R.id.spinnerProfileEdit);
        assertEquals("B+", blood.getSelectedItem());
        // Index 3 of the blood group spinner is the entry the saved profile then shows as A+.
        blood.setSelection(3);
        p.findViewById(R.id.saveProfileEdit).performClick();

        // The father's name changing on the read-only layout shows that the save round-trip
        // finished and the screen switched back from the form.
        waitFor("the saved profile", () -> t(p, R.id.i6).equals("Suresh K Nair"));
        assertEquals("Saved Succefully", snackbar(p));
        assertEquals(View.VISIBLE, shown(p, R.id.content_profile_));
        assertEquals("05 Jun 2015", t(p, R.id.i2));
        assertEquals("A+", t(p, R.id.i3));
        // The area is not on the form: saving keeps it.
        assertEquals("12 Lake Road,Kadavanthra,Kochi,682021", t(p, R.id.i12));
        assertEquals("Meera Nair", t(p, R.id.i1));

        // A blank name is refused by the server: "Not Saved", nothing changes.
        p.findViewById(R.id.fabedit).performClick();
        waitFor("the edit form", () -> t(p, R.id.nameProfileEdit).equals("Meera Nair"));
        type(p, R.id.nameProfileEdit, "");
        p.findViewById(R.id.saveProfileEdit).performClick();
        waitFor("the refusal", () -> "Not Saved".equals(ShadowToast.getTextOfLatestToast()));
        // Both the server record and the screen keep the old name, so a refused save changes
        // nothing on either side.
        assertEquals("Meera Nair", SchoolServer.str(record("profiles", "stuid", "S103"), "name"));
        assertEquals("Meera Nair", t(p, R.id.i1));
    }

    @Test
    public void changedPhotosAreKeptOnTheServerAndShownAgain() throws Exception {
        ProfileNewActivity p = meeraProfile();
        // changeimagefat replaces the father's photo; both pickers here ask for a 200 by 200
        // picture.
        p.findViewById(R.id.changeimagefat).performClick();
        pickRed(p, 200, 200);
        assertTrue(reddish(picture(p.findViewById(R.id.fatherimage))));
        p.findViewById(R.id.changeimage).performClick();
        pickRed(p, 200, 200);
        assertTrue(reddish(picture(p.findViewById(R.id.user_profile_photo))));
        // The server record gains student_upload and father_upload only once each upload lands, so
        // both are waited for before the photos are fetched again.
        waitFor("both uploads", () -> record("profiles", "stuid", "S103").has("student_upload")
                && record("profiles", "stuid", "S103").has("father_upload"));

        // The student's photo is served on 8082 where every screen looks for it.
        try (InputStream in = new URL("http://127.0.0.1:8082/mycampuz/photos/s103.png").openStream()) {
            assertTrue(reddish(BitmapFactory.decodeStream(in)));
        }
        // A new profile screen shows both from the server; the mother's is unchanged.
        ProfileNewActivity again = loaded(new Intent(context(), ProfileNewActivity.class));
        // The new screen must show the 200 px red uploads rather than the 64 px originals, proving
        // the server now serves the changed photos.
        assertTrue(reddish(pictureOf(again.findViewById(R.id.fatherimage), 200)));
        assertTrue(reddish(pictureOf(again.findViewById(R.id.user_profile_photo), 200)));
        assertEquals(64, pictureOf(again.findViewById(R.id.motherimage), 64).getWidth());
    }

    @Test
    public void collegeProfileTileShowsProfileFragmentAndItsCover() {
        NavigationActivityClg nav = arjunShell();
        // On the college home, the link16 tile opens ProfileFragment in the same frame, replacing
        // the home fragment.
        inFrame(nav, HomeFragmentNewClg.class).getView().findViewById(R.id.link16).performClick();
        Fragment f = inFrame(nav, ProfileFragment.class);
        View v = f.getView();
        waitFor("the profile", () -> text(v, R.id.user_profile_name).equals("Arjun Das"));
        assertEquals("B.Sc Physics-I", text(v, R.id.section_class));
        assertEquals("Tagore", text(v, R.id.i1));
        assertEquals("A-", text(v, R.id.i2));
        assertEquals("03 Jul 2006", text(v, R.id.i3));
        assertEquals("Route 7", text(v, R.id.i4));
        assertEquals("Bimal Das", text(v, R.id.i5));
        assertEquals("Rina Das", text(v, R.id.i6));
        assertEquals("8 College LaneEdappally,Kochi", text(v, R.id.i8));
        // The 64 px width shows the student's photo came from the server rather than from a
        // placeholder.
        assertEquals(64, picture(v.findViewById(R.id.user_profile_photo)).getWidth());

        // The cover button asks the picker for a 375 by 300 picture, which pickRed checks before
        // answering.
        v.findViewById(R.id.fab).performClick();
        pickRed(nav, 375, 300);
        assertTrue(reddish(picture(v.findViewById(R.id.header_cover_image))));
        back(f);
        inFrame(nav, HomeFragmentNewClg.class);
        // The assertion below expects respond(1) to bring ProfileFragment back into the frame
        // after Back returned to the college home.
        nav.respond(1);
        // The cover is kept on the phone and shown again.
        assertEquals(375, picture(inFrame(nav, ProfileFragment.class).getView().findViewById(R.id.header_cover_image)).getWidth());
    }

    @Test
    public void idCardFromTheDrawerThenBackHome() {
        NavigationActivity nav = meeraShell();
        NavigationView drawer = nav.findViewById(R.id.nav_view);
        // The drawer item is selected by calling onNavigationItemSelected directly with the real
        // menu item, with no need to open the drawer.
        nav.onNavigationItemSelected(drawer.getMenu().findItem(R.id.idcard));
        Fragment f = inFrame(nav, IDCardFragmentNew.class);
        View v = f.getView();
        waitFor("the card", () -> text(v, R.id.idname).equals("Meera Nair"));
        assertEquals("V A", text(v, R.id.idclass));
        assertEquals("A1003", text(v, R.id.idadmno));
        assertEquals("B+", text(v, R.id.idbldgrp));
        assertEquals("14 Mar 2015", text(v, R.id.iddob));
        assertEquals("Suresh Nair", text(v, R.id.idfather));
        assertEquals("12 Lake Road, Kadavanthra, Kochi 682020", text(v, R.id.idaddress));
        assertEquals("9876543211", text(v, R.id.idmobile));
        // The mobile row shows because this account has a number; the college test expects the row
        // gone on its card.
        assertEquals(View.VISIBLE, v.findViewById(R.id.idmobilerow).getVisibility());
        assertEquals(64, picture(v.findViewById(R.id.idphoto)).getWidth());
        back(f);
        // Back from the card must return the school home fragment to the frame.
        inFrame(nav, HomeFragmentNew.class);
    }

    @Test
    public void schoolInfoFromTheDrawerAndItsCover() {
        NavigationActivity nav = meeraShell();
        NavigationView drawer = nav.findViewById(R.id.nav_view);
        nav.onNavigationItemSelected(drawer.getMenu().findItem(R.id.Contact));
        Fragment f = inFrame(nav, InfoFragment.class);
        View v = f.getView();
        // The school's name appearing marks the point where the info request has returned and the
        // other fields are filled.
        waitFor("the school", () -> text(v, R.id.schname).equals("Green Valley Public School"));
        assertEquals("Green Valley Road, Kakkanad, Kochi 682030", text(v, R.id.address));
        assertEquals("office@greenvalley.example", text(v, R.id.email));
        assertEquals("0484 2425001", text(v, R.id.landlineno));
        assertEquals("9847000101", text(v, R.id.mobilno));

        v.findViewById(R.id.fab).performClick();
        pickRed(nav, 375, 300);
        // The picked cover shows in bacimage at once; the last assertion checks that it survives
        // reopening the screen.
        assertTrue(reddish(picture(v.findViewById(R.id.bacimage))));
        back(f);
        inFrame(nav, HomeFragmentNew.class);
        // respond(12) reopens InfoFragment, as the next line requires; the cache test below uses
        // the same call.
        nav.respond(12);
        assertEquals(375, picture(inFrame(nav, InfoFragment.class).getView().findViewById(R.id.bacimage)).getWidth());
    }

    @Test
    public void collegeProfileHidesWhatTheSchoolLocksAndTheCardItsMissingPhone() {
        NavigationActivityClg nav = arjunShell();
        // The college shell opens the profile through its lin view rather than an account popup.
        nav.lin.performClick();
        ProfileNewActivity p = loaded(nextStarted());
        assertEquals("Arjun Das", t(p, R.id.i1));
        // For this college account the edit button and both parents' photo buttons are hidden,
        // while the student's own photo can still be changed.
        assertEquals(View.GONE, shown(p, R.id.fabedit));
        assertEquals(View.GONE, shown(p, R.id.changeimagefat));
        assertEquals(View.GONE, shown(p, R.id.changeimagemot));
        assertEquals(View.VISIBLE, shown(p, R.id.changeimage));

        // respond(14) on the college shell puts IDCardFragmentNew into the frame, as the wait
        // below requires.
        nav.respond(14);
        View card = inFrame(nav, IDCardFragmentNew.class).getView();
        waitFor("the card", () -> text(card, R.id.idname).equals("Arjun Das"));
        // This account's card hides the mobile row entirely rather than showing it empty.
        assertEquals(View.GONE, card.findViewById(R.id.idmobilerow).getVisibility());
    }

    @Test
    public void screensFallBackToTheirCacheWhenTheServerFails() {
        ProfileNewActivity p = meeraProfile();
        // The profile is gone from the server: the edit form fills from the cached profile, and
        // Save gets "Not Saved" instead of crashing.
        drop("profiles", "stuid", "S103");
        // The edit request now fails with the snackbar, yet the form below is still filled from
        // the copy kept by the earlier load.
        p.findViewById(R.id.fabedit).performClick();
        waitFor("the error", () -> "Something is wrong try again...".equals(snackbar(p)));
        assertEquals("Meera Nair", t(p, R.id.nameProfileEdit));
        assertEquals("14 Mar 2015", t(p, R.id.dobProfileEdit));
        p.findViewById(R.id.saveProfileEdit).performClick();
        waitFor("the refusal", () -> "Not Saved".equals(ShadowToast.getTextOfLatestToast()));
        // With no copy to fall back on, Save is refused the same way instead of crashing: on this
        // screen after that save, and on a new screen whose form never loaded.
        context().getSharedPreferences("ProfileFragment", 0).edit().clear().commit();
        // The toast count is taken first so the wait below can require exactly two more refusals,
        // one from each screen.
        int toasts = ShadowToast.shownToastCount();
        p.findViewById(R.id.fabedit).performClick();
        p.findViewById(R.id.saveProfileEdit).performClick();
        // The fresh screen is started without waiting for it to load, so its Save runs against a
        // form that never filled.
        ProfileNewActivity fresh = start(ProfileNewActivity.class, new Intent(context(), ProfileNewActivity.class));
        fresh.findViewById(R.id.fabedit).performClick();
        fresh.findViewById(R.id.saveProfileEdit).performClick();
        waitFor("both refusals", () -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("Not Saved", ShadowToast.getTextOfLatestToast());

        NavigationActivity nav = meeraShell();
        nav.respond(12);
        // The school info is loaded once with the server intact, so the screen has something of
        // its own to fall back on.
        waitFor("the school", () -> text(inFrame(nav, InfoFragment.class).getView(), R.id.schname).length() > 0);
        drop("schoolinfo", "clcd", "101");
        nav.respond(12);
        View info = inFrame(nav, InfoFragment.class).getView();
        waitFor("the error", () -> "Something is wrong try again...".equals(snackbar(nav)));
        // After the failing reload the school's name is still shown, coming from that earlier load
        // rather than from the server.
        assertEquals("Green Valley Public School", text(info, R.id.schname));
    }
}
