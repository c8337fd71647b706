package com.landario.champ;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends ServerTestBase {

    @Test
    public void signInWithoutSchoolIdShowsTheIdError() {
        LoginActivity_noayddl login = Robolectric.buildActivity(LoginActivity_noayddl.class).setup().get();
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(login.getString(R.string.error_id_required), ((EditText) login.findViewById(R.id.id)).getError().toString());
    }

    @Test
    public void oneChildOpensTheShellItsSchoolNames() {
        Intent school = signIn("SCH01", "9876543211", "meera123");
        assertEquals(NavigationActivity.class.getName(), school.getComponent().getClassName());
        assertEquals("S103", context().getSharedPreferences("loginSaved", 0).getString("Stuid", null));
        Intent college = signIn("CLG01", "9876543212", "arjun123");
        assertEquals(NavigationActivityClg.class.getName(), college.getComponent().getClassName());
    }
}
