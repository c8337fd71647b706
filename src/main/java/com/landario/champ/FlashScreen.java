/*
 * Runs first on launch, fills the derived server addresses in loginSaved, and then moves on. It
 * stores the built-in server address when none is saved. It then splits the saved address into a
 * host and an origin and writes the image, library and payment addresses. Finally it starts the
 * login screen or the home screen that matches the saved login and Ins_Type, and finishes itself.
 */
package com.landario.champ;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FlashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("loginSaved", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // The saved server address is the setting: the built-in one is used only until one is saved.
        if (sp.getString("serurl", null) == null) {
            e.putString("serurl", new bindurl().Geturl());
        }
        Uri serurl = Uri.parse(sp.getString("serurl", new bindurl().Geturl()));
        String host = serurl.getScheme() + "://" + serurl.getHost();
        // getPort is -1 when the address has no explicit port, and then the origin equals the
        // host.
        String origin = serurl.getPort() == -1 ? host : host + ":" + serurl.getPort();
        e.putString("serurlimage", host);
        e.putString("liburl", origin + "/Mycp_Library/");
        e.putString("payserurl", host + ":8082/");
        e.apply();

        Class<?> next = LoginActivity_noayddl.class;
        // Only the exact saved value "Successful" skips the login screen.
        if ("Successful".equals(sp.getString("login", null))) {
            next = "College".equals(sp.getString("Ins_Type", null)) ? NavigationActivityClg.class : NavigationActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
