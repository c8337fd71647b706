/*
 * Robolectric tests of LoginActivity's sign-in with an academic year, run against the shared fake
 * `server` and helpers from ShellTestBase. Each test builds a login screen and waits until both
 * years are loaded. It fills the school, mobile and password fields, clicks sign-in, and then
 * waits for the outcome. It checks which activity was started next, the `loginSaved` and
 * `acadmicyear` preferences, a dialog or picker fragment by tag, or the snackbar text.
 */
package com.landario.champ;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The sign-in with an academic year, which guest mode opens. */
public class YearLoginTest extends ShellTestBase {

    /**
     * The wait for exactly two adapter entries makes sure both years are loaded, so that position
     * 1 exists before any test selects it or signs in.
     */
    private static LoginActivity yearScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner years = login.findViewById(R.id.spinnerCustom);
        waitFor("the years", () -> years.getAdapter() != null && years.getAdapter().getCount() == 2);
        return login;
    }

    /**
     * Only fills the fields and clicks; the outcome arrives later, so callers wait on a fragment,
     * the snackbar or `nextStarted()`.
     */
    private static void attempt(LoginActivity login, String mobile, String password) {
        type(login, R.id.id, "SCH01");
        type(login, R.id.username, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void signInForTheChosenYearOpensTheShell() {
        LoginActivity login = yearScreen();
        ((Spinner) login.findViewById(R.id.spinnerCustom)).setSelection(1);
        // Position 1 must be stored as "2" before sign-in. The connection string asserted below
        // ends in 2025, so it depends on the chosen year being in place first.
        waitFor("the choice", () -> "2".equals(context().getSharedPreferences("acadmicyear", 0).getString("acadmicyear", null)));
        attempt(login, "9876543211", "meera123");
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
        // This is the school and the year joined as "Champ Sch01-2025", with the space
        // percent-encoded.
        assertEquals("Champ%20Sch01-2025", context().getSharedPreferences("loginSaved", 0).getString("DbCnString", null));
        assertEquals("S103", context().getSharedPreferences("loginSaved", 0).getString("Stuid", null));
    }

    @Test
    public void severalChildrenOpenThePickerForgotPasswordOpensItsDialogAndAWrongPasswordIsRefused() {
        LoginActivity login = yearScreen();
        attempt(login, "9876543210", "champ123");
        // This mobile leads to the "MoreChil" picker fragment instead of starting
        // NavigationActivity.
        waitFor("the child picker", () -> login.getSupportFragmentManager().findFragmentByTag("MoreChil") != null);
        // A second screen is built so the picker left open on the first cannot affect the dialog
        // and refusal checks.
        LoginActivity other = yearScreen();
        other.findViewById(R.id.forgotpass).performClick();
        waitFor("the dialog", () -> other.getSupportFragmentManager().findFragmentByTag("ForgotpassDlg") != null);
        attempt(other, "9876543211", "wrong");
        waitFor("the refusal", () -> "Invalid credentials...".equals(snackbar(other)));
    }

    @Test
    public void aPasswordWithASpaceSignsInAndAgainForAnotherYear() {
        // The fake server's record now holds a password with a space, so signing in proves the
        // space is sent unchanged.
        server.first("parents", "mobile", "9876543211").addProperty("password", "meera 123");
        attempt(yearScreen(), "9876543211", "meera 123");
        NavigationActivity nav = start(NavigationActivity.class, nextStarted());
        // The year change goes through the navigation popup. Row 0 is expected to be 2024, which
        // the connection string below confirms.
        popup(nav, () -> nav.popupWindow, R.id.academicyear);
        waitFor("the years", () -> hasList(nav, "AcademicYear"));
        row(nav, "AcademicYear", 0).findViewById(R.id.Lin).performClick();
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Champ%20Sch01-2024", context().getSharedPreferences("loginSaved", 0).getString("DbCnString", null));
    }

    @Test
    public void aFailedSignInRequestSaysSo() {
        // The server fails on this parent's record.
        server.first("parents", "mobile", "9876543211").remove("children");
        LoginActivity login = yearScreen();
        attempt(login, "9876543211", "meera123");
        // This message is distinct from the "Invalid credentials..." refusal, so the two failure
        // paths are told apart.
        waitFor("the error", () -> "Something is wrong try again...".equals(snackbar(login)));
    }
}
