package com.landario.champ;

import static org.junit.Assert.assertEquals;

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
}
