package com.landario.champ;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Static "About" page opened from the account menu: the app's name, its version and a line about
 * the app.
 */
public class AboutMychamp extends AppCompatActivity {
    private static final String TAG = "AboutMychamp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_mychamp);

        TextView appname = findViewById(R.id.about_appname);
        TextView version = findViewById(R.id.about_version);
        appname.setText(R.string.app_name);

        String versionName = null;
        try {
            // A failed lookup is only logged, so versionName stays null and the version line below
            // is left empty.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            Log.d(TAG, "onCreate: " + e);
        }
        // The version is shown as the package gives it; without one the line stays empty.
        version.setText(versionName == null ? "" : "Version " + versionName);
    }
}
