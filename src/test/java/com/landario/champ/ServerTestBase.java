package com.landario.champ;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import schoolserver.SchoolServer;

/** Starts the stand-in school server once, points the app at it and offers the waits the tests share. */
@RunWith(ApacheHttpRunner.class)
public abstract class ServerTestBase {
    /**
     * Static, so the server starts once for the whole run and is shared by every test class;
     * reset() clears it per test.
     */
    protected static SchoolServer server;
    protected static int port;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            // Port 0 asks the system for a free port, which is read and then released for the
            // server to bind.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            // The fixed hosts of the code (payment gateway, transport API) too, on 80 and 443.
            server = new SchoolServer().start(port).listenFixedHosts();
        }
        // Each test starts from the same server data, whatever earlier tests changed.
        server.reset();
        // The address must be saved before FlashScreen runs, since that start derives the other
        // addresses from it.
        context().getSharedPreferences("loginSaved", Context.MODE_PRIVATE).edit()
                .putString("serurl", "http://127.0.0.1:" + port + SchoolServer.SERVICE).commit();
        // The app's own start derives the image, library and payment addresses from the setting.
        Robolectric.buildActivity(FlashScreen.class).setup();
        // Takes the screen the start opened, so a test's nextStarted() sees only its own.
        nextStarted();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 20-second limit; each pass runs the main looper, then sleeps 25 ms so background
        // threads can post.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The next activity the app asked to start, once it has asked. */
    protected static Intent nextStarted() {
        ShadowApplication app = shadowOf((android.app.Application) context());
        Intent[] got = new Intent[1];
        // getNextStartedActivity() removes the intent it returns, so each started screen is
        // returned once.
        waitFor("an activity to start", () -> (got[0] = app.getNextStartedActivity()) != null);
        return got[0];
    }

    /** Signs in through the real login screen and returns the intent of the screen it opens. */
    protected static Intent signIn(String school, String mobile, String password) {
        // Each call builds a new login screen over whatever session is saved.
        ActivityController<LoginActivity_noayddl> c = Robolectric.buildActivity(LoginActivity_noayddl.class).setup();
        LoginActivity_noayddl login = c.get();
        // Screens opened earlier in the test must not be taken for the one this sign-in opens.
        while (shadowOf((android.app.Application) context()).getNextStartedActivity() != null) {
        }
        type(login, R.id.id, school);
        type(login, R.id.username, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return nextStarted();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The text of the Snackbar now shown in the activity, or null. */
    protected static String snackbar(Activity a) {
        // The Snackbar's text view has the material library's id.
        View v = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        return ((TextView) v).getText().toString();
    }
}
