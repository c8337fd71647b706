/*
 * Tests the notices and gallery screens inside the navigation activity. The screens are opened
 * through the home tile, the drawer, or respond codes (2 opens the notices and 3 the gallery, as
 * the tests show). The helpers wait for tagged fragments and for rows that are laid out, pull a
 * list down to refresh it, and cut the app off by pointing its saved server URL at a closed port.
 * On the tall screen every row is laid out, so child views line up with adapter positions and
 * getChildAt(i) is row i. Changes to server.data are made before the load or refresh that should
 * see them.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;
import com.landario.champ.MainFragments.GalleryFragment;
import com.landario.champ.SubFragment.GalleryFragmentSec;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

import schoolserver.SchoolServer;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
public class NotificationsGalleryTest extends ServerTestBase {

    static NavigationActivity meera() {
        return start(NavigationActivity.class, signIn("SCH01", "9876543211", "meera123"));
    }

    static Fragment shown(FragmentActivity nav, String tag) {
        Fragment[] f = new Fragment[1];
        // Assigning inside the condition both stores the fragment and tests it. The wait ends only
        // once the fragment exists and has a view.
        waitFor(tag, () -> (f[0] = nav.getSupportFragmentManager().findFragmentByTag(tag)) != null && f[0].getView() != null);
        return f[0];
    }

    /** The list's or grid's row views once it shows the given number of rows. */
    static AbsListView rows(View root, int id, int count) {
        AbsListView list = root.findViewById(id);
        waitFor(count + " rows", () -> {
            // Each poll advances the main looper by 20 ms, so posted layout and load work can run.
            // The wait also needs the child count to match the adapter count, which means every
            // row has been laid out.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count;
        });
        return list;
    }

    static String rowText(AbsListView list, int row, int id) {
        // getChildAt counts laid-out children. These match adapter positions because the list sits
        // at its top and shows every row.
        return text(list.getChildAt(row), id);
    }

    /** Waits until the picture from the stand-in (64 px, not the 48 px placeholders) is shown. */
    static void pictureLoaded(ImageView v) {
        // The instanceof check comes first, so a drawable that is not a bitmap fails the wait
        // instead of throwing.
        waitFor("a picture", () -> v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64);
    }

    static String rowTexts(AbsListView list, int id) {
        StringBuilder sb = new StringBuilder();
        // Every row's text is followed by '|', the last one included, so the expected strings end
        // with '|'.
        for (int i = 0; i < list.getChildCount(); i++) sb.append(rowText(list, i, id)).append('|');
        return sb.toString();
    }

    /** Pulls the list down as a finger would, and ends the spinner's animation, which starts the refresh. */
    static void pullDown(View v) throws Exception {
        // All the events share one down time, t, and have event times that rise, as in a real
        // gesture.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px each drag the finger from y 10 to y 610 over 100 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        // Releasing after the long drag sets the layout refreshing.
        assertTrue(((SwipeRefreshLayout) v).isRefreshing());
        // Robolectric runs the spinner's animation but does not tell the view that it ended.
        View spinner = ((ViewGroup) v).getChildAt(1);
        java.lang.reflect.Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }

    @Test
    public void homeTileListsTheNoticesNewestFirstRefreshesAndShowsTheCopyOffline() throws Exception {
        NavigationActivity nav = meera();
        // The link2 tile on the home screen opens the notices.
        shown(nav, "HomeFragmentNew").getView().findViewById(R.id.link2).performClick();
        View screen = shown(nav, "NotificationFragment").getView();
        AbsListView list = rows(screen, R.id.rating_list, 3);
        // The rows run from newest to oldest.
        assertEquals("Meera's library book is overdue|Class V A: science project due on 20 June|"
                + "School reopens on 16 June after the summer break|", rowTexts(list, R.id.one));
        assertEquals("18/06/2025 02:30 PM", rowText(list, 0, R.id.two));
        // img holds a one-letter text rather than a picture.
        assertEquals("S", rowText(list, 0, R.id.img));

        // The new notice is the newest and is added at the end of the server's array. After the
        // refresh it shows at the top of the list.
        server.data.getAsJsonArray("notices").add(JsonParser.parseString("{nid: '107', school: 'SCH01', ayid: '2', stuid: 'S103',"
                + " NfTag: 'Student', Ndate: '19/06/2025 08:00 AM', nmsg: 'Meera won the drawing contest', Nflink: '', atts: []}"));
        pullDown(screen.findViewById(R.id.swipeContainer));
        list = rows(screen, R.id.rating_list, 4);
        assertEquals("Meera won the drawing contest", rowText(list, 0, R.id.one));

        // Offline: no network and no server; the last list comes from the cache.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        serverGone();
        nav.respond(2);
        View offline = shown(nav, "NotificationFragment").getView();
        waitFor("the snackbar", () -> offline.findViewById(R.id.snackbar_text) != null);
        assertEquals("No internet connection !!!", text(offline, R.id.snackbar_text));
        assertEquals("Meera won the drawing contest", rowText(rows(offline, R.id.rating_list, 4), 0, R.id.one));
    }

    @Test
    public void aNoticeShowsItsTextAndOpensItsAttachments() throws Exception {
        NavigationActivity nav = meera();
        nav.respond(2);
        AbsListView list = rows(shown(nav, "NotificationFragment").getView(), R.id.rating_list, 3);
        // Child 2 is the oldest of the three notices.
        list.getChildAt(2).findViewById(R.id.Lin).performClick();
        // The tag is spelled as the app spells it.
        DialogFragment d = (DialogFragment) shown(nav, "NotificaionDilog");
        assertEquals("School reopens on 16 June after the summer break", text(d.getView(), R.id.massage));
        assertEquals("12/06/2025 09:00 AM", text(d.getView(), R.id.datetime));
        AbsListView atts = rows(d.getView(), R.id.listView2, 2);
        assertEquals("Reopening circular", rowText(atts, 0, R.id.Slno));
        atts.getChildAt(0).findViewById(R.id.Lin).performClick();
        // Tapping an attachment starts a view intent for its URL. nextStarted returns that intent.
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8082/docs/notices/sch01/reopening-circular.pdf", open.getDataString());
        // The attachment URL is fetched from the test server. A PDF file begins with "%PDF", so
        // the check shows that a real document is served.
        try (InputStream in = new URL(open.getDataString()).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4)));
        }
        atts.getChildAt(1).findViewById(R.id.Lin).performClick();
        // A link attachment is opened with its URL unchanged.
        assertEquals("https://school.example/calendar", nextStarted().getDataString());
    }

    @Test
    public void galleryListsTheAlbumsOfTheSchoolAndClassWithCovers() {
        NavigationActivity nav = meera();
        NavigationView drawer = nav.findViewById(R.id.nav_view);
        // Calls the drawer's selection handler directly, as a tap on the Gallery item would.
        nav.onNavigationItemSelected(drawer.getMenu().findItem(R.id.Gallery));
        AbsListView grid = rows(shown(nav, "GalleryFragment").getView(), R.id.gridGallery, 2);
        assertEquals("Sports Day|Class V Field Trip|", rowTexts(grid, R.id.album1));
        pictureLoaded(grid.getChildAt(0).findViewById(R.id.imageView));
    }

    @Test
    public void anAlbumShowsItsPicturesAndOpensThemFullScreen() {
        NavigationActivity nav = meera();
        nav.respond(3);
        AbsListView albums = rows(shown(nav, "GalleryFragment").getView(), R.id.gridGallery, 2);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        showing(nav, GalleryFragmentSec.class);
        // GalleryFragmentSec is found by its container, not by a tag.
        Fragment sec = nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        AbsListView grid = rows(sec.getView(), R.id.gridGallery, 3);
        assertEquals("Sports Day", text(sec.getView(), R.id.hdrtxt));
        pictureLoaded(grid.getChildAt(2).findViewById(R.id.image));

        // Opening picture 1 starts the pager on item 1 of the album's three pictures.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent i = nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), i.getComponent().getClassName());
        // The recorded intent is not launched by itself, so the test starts the pager activity
        // with it.
        ImagePagerActivity pager = start(ImagePagerActivity.class, i);
        ViewPager vp = pager.findViewById(R.id.imagepager);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        vp.beginFakeDrag();
        // Dragging left by 70% of the page width passes the halfway point, so the pager settles on
        // the next item.
        vp.fakeDragBy(-vp.getWidth() * 0.7f);
        vp.endFakeDrag();
        waitFor("the next picture", () -> {
            // Each poll advances the looper by 50 ms so the settle animation can finish.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return vp.getCurrentItem() == 2;
        });
    }

    /** Points the app at a port where nothing answers; returns the stand-in's address. */
    static String serverGone() throws Exception {
        // Keeps the current URL so that a caller can restore it later.
        String serurl = context().getSharedPreferences("loginSaved", 0).getString("serurl", null);
        // Port 0 gets a free port. The socket closes when the try block ends, so nothing listens
        // there any more.
        try (ServerSocket s = new ServerSocket(0)) {
            context().getSharedPreferences("loginSaved", 0).edit()
                    .putString("serurl", "http://127.0.0.1:" + s.getLocalPort() + SchoolServer.SERVICE).commit();
        }
        return serurl;
    }

    static void back(FragmentActivity a) {
        // A back press needs both a down and an up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static void showing(FragmentActivity a, Class<?> type) {
        // Checks the fragment in the frame container rather than one found by tag, so it tracks
        // what is shown on screen.
        waitFor(type.getSimpleName(), () -> type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
    }

    @Test
    public void backGoesFromAnAlbumToTheAlbumsAndOnToTheHomeOfTheSchoolOrCollege() {
        NavigationActivity nav = meera();
        nav.respond(3);
        AbsListView albums = rows(shown(nav, "GalleryFragment").getView(), R.id.gridGallery, 2);
        // Opens the second album, which has two pictures.
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        showing(nav, GalleryFragmentSec.class);
        View album = nav.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        rows(album, R.id.gridGallery, 2);
        assertEquals("Class V Field Trip", text(album, R.id.hdrtxt));
        back(nav);
        showing(nav, GalleryFragment.class);
        rows(nav.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView(), R.id.gridGallery, 2);
        back(nav);
        showing(nav, HomeFragmentNew.class);

        // Signs in with the college account, whose notices screen lists two notices. Back from
        // there returns to the college home.
        NavigationActivityClg clg = start(NavigationActivityClg.class, signIn("CLG01", "9876543212", "arjun123"));
        clg.respond(2);
        AbsListView list = rows(shown(clg, "NotificationFragment").getView(), R.id.rating_list, 2);
        assertEquals("B.Sc Physics I: lab coats are required from week one|Semester classes begin on 17 June|", rowTexts(list, R.id.one));
        assertEquals("C|G|", rowTexts(list, R.id.img));
        back(clg);
        showing(clg, HomeFragmentNewClg.class);
    }

    @Test
    public void failedLoadsSayIfTheGalleryShowsItsCopyAndEmptyListsThePlaceholder() throws Exception {
        NavigationActivity nav = meera();
        nav.respond(3);
        rows(shown(nav, "GalleryFragment").getView(), R.id.gridGallery, 2);
        nav.respond(2);
        AbsListView list = rows(shown(nav, "NotificationFragment").getView(), R.id.rating_list, 3);
        // The server is cut off only after both lists have loaded, so each screen already has a
        // copy to fall back on.
        String serurl = serverGone();
        // Opening a notice loads it, and that load now fails inside the dialog.
        list.getChildAt(0).findViewById(R.id.Lin).performClick();
        DialogFragment d = (DialogFragment) shown(nav, "NotificaionDilog");
        waitFor("the snackbar", () -> d.getView().findViewById(R.id.snackbar_text) != null);
        assertEquals("Something is wrong try again...", text(d.getView(), R.id.snackbar_text));
        d.getView().findViewById(R.id.close).performClick();

        nav.respond(3);
        View failed = shown(nav, "GalleryFragment").getView();
        waitFor("the snackbar", () -> failed.findViewById(R.id.snackbar_text) != null);
        // The gallery reports "Data not found" but still shows the two albums it loaded earlier.
        assertEquals("Data not found", text(failed, R.id.snackbar_text));
        assertEquals("Sports Day|Class V Field Trip|", rowTexts(rows(failed, R.id.gridGallery, 2), R.id.album1));

        // Restores the working URL and empties both lists. Each screen should then show the
        // imagerelax placeholder.
        context().getSharedPreferences("loginSaved", 0).edit().putString("serurl", serurl).commit();
        server.data.add("notices", new com.google.gson.JsonArray());
        server.data.add("albums", new com.google.gson.JsonArray());
        for (int code : new int[]{2, 3}) {
            nav.respond(code);
            View screen = shown(nav, code == 2 ? "NotificationFragment" : "GalleryFragment").getView();
            waitFor("the placeholder", () -> screen.findViewById(R.id.imagerelax).getVisibility() == View.VISIBLE);
        }
    }

    // ---- an empty list, then a refresh with notices ----

    @Test
    public void noticesOfARefreshReplaceTheEmptyImage() throws Exception {
        // Saves the notices and serves an empty list, so the screen first shows the placeholder.
        // The saved notices are put back before the pull.
        com.google.gson.JsonArray notices = server.list("notices");
        server.data.add("notices", new com.google.gson.JsonArray());
        NavigationActivity nav = meera();
        nav.respond(2);
        View screen = shown(nav, "NotificationFragment").getView();
        waitFor("the placeholder", () -> screen.findViewById(R.id.imagerelax).getVisibility() == View.VISIBLE);
        server.data.add("notices", notices);
        pullDown(screen.findViewById(R.id.swipeContainer));
        rows(screen, R.id.rating_list, 3);
        // Once the three notices arrive, the placeholder is hidden with GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.imagerelax).getVisibility());
    }
}
