package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;

/** What the two navigation shells' tests share: a sign-in that picks a child, the popup, the shown screen. */
abstract class ShellTestBase extends ServerTestBase {

    /** Signs in; when the account has several children, picks the one at {@code child}. */
    static Intent signInPicking(String school, String mobile, String password, int child) {
        // Unlike signIn(), earlier started screens are not drained first.
        LoginActivity_noayddl login = Robolectric.buildActivity(LoginActivity_noayddl.class).setup().get();
        type(login, R.id.id, school);
        type(login, R.id.username, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // An account with several children shows the "MoreChil" list before it opens any screen.
        waitFor("the child list", () -> hasList(login, "MoreChil"));
        row(login, "MoreChil", child).findViewById(R.id.Lin).performClick();
        return nextStarted();
    }

    /** The dialog fragment's list is filled once it is on screen. */
    static boolean hasList(FragmentActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getView() != null
                && ((ListView) f.getView().findViewById(R.id.listView2)).getAdapter() != null;
    }

    /** A row of a dialog fragment's list, as its adapter builds it (with its click listeners). */
    static View row(FragmentActivity a, String tag, int position) {
        ListView list = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listView2);
        // A null convertView builds a new row with its listeners, without the ListView having to
        // be laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static int rows(FragmentActivity a, String tag) {
        ListView list = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listView2);
        return list.getAdapter().getCount();
    }

    /** Opens the toolbar's account popup and taps one of its items. */
    static void popup(FragmentActivity shell, Supplier<android.widget.PopupWindow> window, int item) {
        shell.findViewById(R.id.dropdoen).performClick();
        // Fails here if the toolbar button did not open the popup.
        assertTrue(window.get().isShowing());
        window.get().getContentView().findViewById(item).performClick();
        idle();
    }

    static void drawer(FragmentActivity shell, NavigationView.OnNavigationItemSelectedListener l, int item) {
        NavigationView nav = shell.findViewById(R.id.nav_view);
        // Calls the listener directly instead of tapping inside the drawer.
        l.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    /** The screen in the shell's content area. */
    static Fragment shown(FragmentActivity shell) {
        // Runs pending fragment transactions first, so the lookup sees the latest screen.
        idle();
        return shell.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static void assertShown(FragmentActivity shell, Class<?> screen) {
        assertEquals(screen, shown(shell).getClass());
    }

    /** Asserts the screen shown, then lets its answers arrive (the stand-in answers within milliseconds), as a user would before leaving. */
    static void visit(FragmentActivity shell, Class<?> screen) {
        assertShown(shell, screen);
        // About 500 ms of real time, run in 25 ms steps.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The picture the stand-in serves (64 pixels wide), not the layout's placeholder. */
    static boolean served(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64;
    }

    /** Runs frames until the drawer has slid shut (Robolectric draws nothing, so nothing else drives it). */
    static void settle(DrawerLayout drawer) {
        // At most 100 frames of 16 ms, about 1.6 s, and it stops as soon as the drawer is shut.
        for (int f = 0; f < 100 && drawer.isDrawerOpen(GravityCompat.START); f++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Runs a few frames, so that views just shown are laid out. */
    static void frames() {
        // Ten frames of 16 ms, 160 ms in all.
        for (int f = 0; f < 10; f++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
