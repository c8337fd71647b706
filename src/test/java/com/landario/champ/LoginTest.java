package com.landario.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ServerTestBase {

    private static LoginActivity_noayddl loginScreen() {
        return Robolectric.buildActivity(LoginActivity_noayddl.class).setup().get();
    }

    private static void attempt(LoginActivity_noayddl login, String school, String mobile, String password) {
        type(login, R.id.id, school);
        type(login, R.id.username, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    private static CharSequence error(LoginActivity_noayddl login, int id) {
        return ((EditText) login.findViewById(id)).getError();
    }

    @Test
    public void eachMissingOrShortFieldShowsItsErrorAndSendsNothing() {
        LoginActivity_noayddl login = loginScreen();
        attempt(login, "", "9876543211", "meera123");
        assertEquals(login.getString(R.string.error_id_required), error(login, R.id.id).toString());
        attempt(login, "SCH01", "", "meera123");
        assertEquals(login.getString(R.string.error_user_required), error(login, R.id.username).toString());
        attempt(login, "SCH01", "987654321", "meera123");
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.username).toString());
        attempt(login, "SCH01", "9876543211", "");
        assertEquals(login.getString(R.string.error_pass_required), error(login, R.id.password).toString());
        assertNull(context().getSharedPreferences("loginSaved", 0).getString("id", null));
    }

    @Test
    public void oneChildOpensTheShellItsSchoolNames() {
        Intent school = signIn("SCH01", "9876543211", "meera123");
        assertEquals(NavigationActivity.class.getName(), school.getComponent().getClassName());
        assertEquals("S103", context().getSharedPreferences("loginSaved", 0).getString("Stuid", null));
        Intent college = signIn("CLG01", "9876543212", "arjun123");
        assertEquals(NavigationActivityClg.class.getName(), college.getComponent().getClassName());
    }

    @Test
    public void severalChildrenOpenThePickerAndAPickSavesThatChild() {
        LoginActivity_noayddl login = loginScreen();
        attempt(login, "SCH01", "9876543210", "champ123");
        MoreChil[] picker = new MoreChil[1];
        waitFor("the child picker", () -> (picker[0] = (MoreChil) login.getSupportFragmentManager().findFragmentByTag("MoreChil")) != null
                && ((ListView) picker[0].getView().findViewById(R.id.listView2)).getAdapter() != null);
        ListView list = picker[0].getView().findViewById(R.id.listView2);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.Lin).performClick();
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
        SharedPreferences saved = context().getSharedPreferences("loginSaved", 0);
        assertEquals("S102", saved.getString("Stuid", null));
        assertEquals("Ravi Kumar", saved.getString("name", null));
        assertEquals("2", saved.getString("clid", null));
        assertEquals("A1002", saved.getString("AdmNo", null));
    }

    @Test
    public void wrongPasswordOrUnknownSchoolIsRefused() {
        LoginActivity_noayddl login = loginScreen();
        attempt(login, "SCH01", "9876543211", "wrong");
        waitFor("the refusal", () -> "Invalid credentials...".equals(snackbar(login)));
        LoginActivity_noayddl other = loginScreen();
        attempt(other, "NOPE", "9876543211", "meera123");
        waitFor("the refusal", () -> "DBSTRING NOT AVAILABLE!!!".equals(snackbar(other)));
    }

    @Test
    public void aFailedSignInRequestSaysSo() {
        // The server fails on this parent's record.
        server.first("parents", "mobile", "9876543211").remove("children");
        LoginActivity_noayddl login = loginScreen();
        attempt(login, "SCH01", "9876543211", "meera123");
        waitFor("the error", () -> "Something is wrong try again...".equals(snackbar(login)));
    }

    @Test
    public void backAsksBeforeLeaving() {
        LoginActivity_noayddl login = loginScreen();
        login.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_login).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordAsksTheServerAndShowsItsAnswer() {
        LoginActivity_noayddl login = loginScreen();
        login.findViewById(R.id.forgotpass).performClick();
        waitFor("the dialog", () -> login.getSupportFragmentManager().findFragmentByTag("ForgotpassDlg") != null);
        android.view.View dlg = login.getSupportFragmentManager().findFragmentByTag("ForgotpassDlg").getView();
        ((EditText) dlg.findViewById(R.id.forgot_schoolid)).setText("SCH01");
        ((EditText) dlg.findViewById(R.id.forgot_mobile)).setText("98765");
        dlg.findViewById(R.id.btn_forgot_send).performClick();
        assertEquals(login.getString(R.string.error_invalid_password),
                ((EditText) dlg.findViewById(R.id.forgot_mobile)).getError().toString());
        ((EditText) dlg.findViewById(R.id.forgot_mobile)).setText("9876543211");
        dlg.findViewById(R.id.btn_forgot_send).performClick();
        waitFor("the answer", () -> text(dlg, R.id.forgot_msg).contains("sent to your registered mobile"));
    }
}
