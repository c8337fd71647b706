/*
 * Tests guest mode: a visitor follows the sign-in screen's guest link into GuestActivity, enters a
 * school id and mobile number, and browses the guest menu's pages. guestScreen waits until the
 * mobile form has loaded its academic year before handing the screen over. login only types and
 * clicks, so each test waits itself for the outcome. menu builds on both and waits for the guest
 * menu. page polls the second frame container, where the menu and the pages it opens are shown.
 * Album grids are read through NotificationsGalleryTest's helpers.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.landario.champ.guestdata.GuestContentFRagment;
import com.landario.champ.guestdata.GuestContentFRagmentSec;
import com.landario.champ.guestdata.GuestFGalleryFragment;
import com.landario.champ.guestdata.GuestGalleryFragment;
import com.landario.champ.guestdata.GuestMainFragment;
import com.landario.champ.guestdata.GuestMobileFragment;
import com.landario.champ.guestdata.GuestVedioFragment;
import com.landario.champ.guestdata.NanigationGuestFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall screen gives the grids room to lay out the cells that the tests read through getChildAt.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class GuestModeTest extends ServerTestBase {

    /** The guest screen reached from the sign-in screen's guest link, once it knows the year. */
    static GuestActivity guestScreen() throws Exception {
        // setup runs the sign-in screen through its whole start, so its guest link is ready to
        // click.
        LoginActivity_noayddl login = Robolectric.buildActivity(LoginActivity_noayddl.class).setup().get();
        login.findViewById(R.id.guest).performClick();
        Intent i = nextStarted();
        // The guest link marks the started intent with its GUESTLOGIN extra.
        assertEquals("q", i.getStringExtra("GUESTLOGIN"));
        GuestActivity guest = start(GuestActivity.class, i);
        Fragment form = guest.getSupportFragmentManager().findFragmentById(R.id.frame_container1);
        // The mobile form's year is private, so it is read through reflection; logging in is
        // waited off until it is set.
        java.lang.reflect.Field year = GuestMobileFragment.class.getDeclaredField("yearId");
        year.setAccessible(true);
        waitFor("the academic year", () -> {
            try {
                return year.get(form) != null;
            } catch (IllegalAccessException e) {
                // The checked exception cannot leave the lambda, so it is rethrown as an assertion
                // failure.
                throw new AssertionError(e);
            }
        });
        return guest;
    }

    /**
     * Fills both fields and clicks sign-in without waiting; refusals and the next page arrive
     * later.
     */
    static void login(GuestActivity guest, String school, String mobile) {
        type(guest, R.id.id, school);
        type(guest, R.id.mobile, mobile);
        guest.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** The guest menu after a good guest login. */
    static GuestActivity menu() throws Exception {
        GuestActivity guest = guestScreen();
        login(guest, "SCH01", "9123456780");
        page(guest, NanigationGuestFragment.class);
        return guest;
    }

    /**
     * Polls only the second frame container and returns its fragment once it has the given type
     * and a view.
     */
    static <T extends Fragment> T page(GuestActivity guest, Class<T> type) {
        Fragment[] f = new Fragment[1];
        waitFor(type.getSimpleName(), () -> {
            f[0] = guest.getSupportFragmentManager().findFragmentById(R.id.frame_container2);
            return type.isInstance(f[0]) && f[0].getView() != null;
        });
        return type.cast(f[0]);
    }

    /**
     * Waits for the given number of cells in the grid of root.
     */
    static AbsListView cells(View root, int count) {
        return NotificationsGalleryTest.rows(root, R.id.gridGallery, count);
    }

    @Test
    public void aVisitorSignsInAsGuestAndSeesTheMenu() throws Exception {
        GuestActivity guest = guestScreen();
        login(guest, "SCH01", "9123456780");
        // On success the first container shows the guest home while the second holds the menu with
        // the student's family.
        waitFor("the guest home", () -> guest.getSupportFragmentManager().findFragmentById(R.id.frame_container1) instanceof GuestMainFragment);
        View menu = page(guest, NanigationGuestFragment.class).getView();
        assertEquals("Kiran Menon", text(menu, R.id.user_profile_name));
        assertEquals("Suresh Menon", text(menu, R.id.section_class));
        assertEquals("Latha Menon", text(menu, R.id.section_class1));
        // The saved GUESTLOGIN flag records that the app is in guest mode.
        assertEquals("GUESTLOGIN", context().getSharedPreferences("loginSaved", 0).getString("GUESTLOGIN", null));
    }

    @Test
    public void emptyShortOrUnknownGuestDetailsAreRefused() throws Exception {
        GuestActivity guest = guestScreen();
        // A one-digit mobile is refused at once, without a request, so no wait is needed.
        login(guest, "SCH01", "9");
        assertEquals("School ID and Mobile No is required !!!", ShadowToast.getTextOfLatestToast());
        login(guest, "NOSCHOOL", "9123456780");
        waitFor("the refusal", () -> "DBSTRING NOT AVAILABLE!!!".equals(ShadowToast.getTextOfLatestToast()));
        login(guest, "SCH01", "9000000000");
        waitFor("the refusal", () -> "Credential Validation Error !!!".equals(ShadowToast.getTextOfLatestToast()));
        // A mobile registered with another school is not a guest of this one.
        login(guest, "SCH01", "9123456790");
        // The text is the same as the previous refusal, so the toast count (four so far) tells the
        // new one apart.
        waitFor("the refusal", () -> ShadowToast.shownToastCount() == 4);
        assertEquals("Credential Validation Error !!!", ShadowToast.getTextOfLatestToast());
        // After every refusal the mobile form is still showing.
        assertTrue(guest.getSupportFragmentManager().findFragmentById(R.id.frame_container1) instanceof GuestMobileFragment);
    }

    @Test
    public void guestAlbumsOpenTheirPicturesAndThePager() throws Exception {
        GuestActivity guest = menu();
        guest.findViewById(R.id.link3).performClick();
        AbsListView albums = cells(page(guest, GuestFGalleryFragment.class).getView(), 1);
        assertEquals("Annual Day 2024", text(albums.getChildAt(0), R.id.album1));
        // Waits until the album's cover picture has loaded before the album is opened.
        NotificationsGalleryTest.pictureLoaded(albums.getChildAt(0).findViewById(R.id.imageView));
        albums.performItemClick(albums.getChildAt(0), 0, 0);

        View album = page(guest, GuestGalleryFragment.class).getView();
        AbsListView pics = cells(album, 2);
        assertEquals("Annual Day 2024", text(album, R.id.hdrtxt));
        NotificationsGalleryTest.pictureLoaded(pics.getChildAt(1).findViewById(R.id.imageView));
        // The picture's own layout handles the click, starting the pager with every picture url of
        // the album.
        pics.getChildAt(1).findViewById(R.id.lin).performClick();
        Intent i = nextStarted();
        assertEquals(Arrays.asList("http://127.0.0.1:8082/mycampuz/gallery/sch01/annual2024/1.png",
                "http://127.0.0.1:8082/mycampuz/gallery/sch01/annual2024/2.png"), i.getStringArrayListExtra("filenamearr"));
        ViewPager pager = start(ImagePagerActivity.class, i).findViewById(R.id.imagepager);
        // The pager opens at the clicked picture, index 1.
        assertEquals(1, pager.getCurrentItem());

        NotificationsGalleryTest.back(guest);
        page(guest, GuestFGalleryFragment.class);
    }

    @Test
    public void anAlbumThatFailsToLoadShowsNoOtherAlbumsPictures() throws Exception {
        // A copy of the album with id 9 is added as album 10, so the gallery lists two albums.
        com.google.gson.JsonObject sports = server.first("albums", "abid", "9").deepCopy();
        sports.addProperty("abid", "10");
        sports.addProperty("abnm", "Sports Meet");
        server.list("albums").add(sports);
        GuestActivity guest = menu();
        guest.findViewById(R.id.link3).performClick();
        AbsListView albums = cells(page(guest, GuestFGalleryFragment.class).getView(), 2);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        // Opening the first album and waiting for its two pictures leaves pictures that a later
        // failed load could show.
        cells(page(guest, GuestGalleryFragment.class).getView(), 2);
        NotificationsGalleryTest.back(guest);
        AbsListView again = cells(page(guest, GuestFGalleryFragment.class).getView(), 2);
        // With the server gone, the second album's request fails.
        NotificationsGalleryTest.serverGone();
        again.performItemClick(again.getChildAt(1), 1, 1);
        View album = page(guest, GuestGalleryFragment.class).getView();
        waitFor("the error", () -> "Something is wrong try again...".equals(snackbar(guest)));
        // The failed album gets no adapter, so none of the first album's pictures show.
        assertEquals(null, ((AbsListView) album.findViewById(R.id.gridGallery)).getAdapter());
    }

    @Test
    public void theVideosTileOpensTheVideoPage() throws Exception {
        GuestActivity guest = menu();
        guest.findViewById(R.id.link4).performClick();
        GuestVedioFragment videos = page(guest, GuestVedioFragment.class);
        assertEquals("GuestFViedioFragment", videos.getTag());
    }

    @Test
    public void theContentPagesShowTheSchoolAndTheFamilyFromTheRecords() throws Exception {
        GuestActivity guest = menu();
        guest.findViewById(R.id.link1).performClick();
        View about = page(guest, GuestContentFRagment.class).getView();
        assertEquals("Green Valley Public School", text(about, R.id.schname));
        assertEquals("2024-2025", text(about, R.id.ayname));
        assertEquals("Kiran Menon", text(about, R.id.stuname));

        NotificationsGalleryTest.back(guest);
        page(guest, NanigationGuestFragment.class);
        guest.findViewById(R.id.link2).performClick();
        View contact = page(guest, GuestContentFRagmentSec.class).getView();
        assertEquals("Suresh Menon", text(contact, R.id.fatname));
        assertEquals("Latha Menon", text(contact, R.id.motname));
        assertEquals("9123456781", text(contact, R.id.motmobile));
        assertEquals("9123456780", text(contact, R.id.gdmobile));
    }

    @Test
    public void standardLoginLeavesGuestMode() throws Exception {
        GuestActivity guest = menu();
        // The dropdown shows a popup, which the application shadow returns as its latest.
        guest.findViewById(R.id.dropdoen).performClick();
        PopupWindow popup = shadowOf((android.app.Application) context()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.standard).performClick();
        Intent standard = nextStarted();
        assertEquals(LoginActivity.class.getName(), standard.getComponent().getClassName());
        assertTrue(guest.isFinishing());
        // Choosing standard login starts the regular sign-in screen, finishes the guest screen and
        // sets the saved flag to a.
        assertEquals("a", context().getSharedPreferences("loginSaved", 0).getString("GUESTLOGIN", null));
        // That sign-in screen has its own way back into guest mode.
        start(LoginActivity.class, standard).findViewById(R.id.guest).performClick();
        assertEquals(GuestActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
