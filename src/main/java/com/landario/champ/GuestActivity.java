package com.landario.champ;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.landario.champ.guestdata.GuestMobileFragment;

/**
 * Guest area host, started from the login screens (extra "GUESTLOGIN"="q"). It opens the guest
 * login (GuestMobileFragment) in frame_container1; after a good login that fragment replaces
 * itself there with GuestMainFragment, and the guest pages swap each other in that fragment's
 * frame_container2.
 */
public class GuestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_guest must contain frame_container1, the frame that holds the guest fragments.
        setContentView(R.layout.activity_guest);

        // On a re-creation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            // replace keeps a single fragment in the frame, and the tag lets it be found later
            // with findFragmentByTag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container1, new GuestMobileFragment(), "GuestMobileFragment")
                    .commit();
        }
    }
}
