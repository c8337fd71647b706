/*
 * Checks where the launch screen sends the user on each start and which server addresses it stores
 * in the "loginSaved" preferences. Each test begins after the base setup has pointed "serurl" at
 * the local server and already run one launch, so the addresses it checks were derived during that
 * setup launch.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ServerTestBase {

    /**
     * Launches the splash screen again and returns the class name of the activity it asks to open;
     * nextStarted fails the test after 20 seconds if nothing is asked for.
     */
    private static String next() {
        Robolectric.buildActivity(FlashScreen.class).setup();
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void startOpensSignInAndDerivesTheServerAddresses() {
        assertEquals(LoginActivity_noayddl.class.getName(), next());
        SharedPreferences saved = context().getSharedPreferences("loginSaved", 0);
        // The image address keeps only the scheme and host of the saved "serurl", with no port,
        // while the library address keeps the test's port and the payment address uses the fixed
        // port 8082.
        assertEquals("http://127.0.0.1", saved.getString("serurlimage", null));
        assertEquals("http://127.0.0.1:" + port + "/Mycp_Library/", saved.getString("liburl", null));
        assertEquals("http://127.0.0.1:8082/", saved.getString("payserurl", null));
    }

    @Test
    public void startAfterSignInOpensTheShellOfThatSchool() {
        // Signing in to a school account and then a college account shows that the next launch
        // picks its shell from the account signed in last.
        signIn("SCH01", "9876543211", "meera123");
        assertEquals(NavigationActivity.class.getName(), next());
        signIn("CLG01", "9876543212", "arjun123");
        assertEquals(NavigationActivityClg.class.getName(), next());
    }

    @Test
    public void builtInAddressIsSavedOnlyWhenNoneIs() {
        // The address the base setup saved, which a launch must leave untouched.
        SharedPreferences saved = context().getSharedPreferences("loginSaved", 0);
        String mine = saved.getString("serurl", null);
        next();
        assertEquals(mine, saved.getString("serurl", null));
        // With the key removed, the launch writes the built-in address from bindurl instead.
        saved.edit().remove("serurl").commit();
        next();
        assertEquals(new bindurl().Geturl(), saved.getString("serurl", null));
    }
}
