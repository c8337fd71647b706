/*
 * Shows the driver and vehicle details stored in preferences and fetches the bus position through
 * TrackingFragment's static helpers. onCreateView fills the labels, loads the driver photo, wires
 * the call and refresh buttons, and loads the position once. Each refresh repeats the fetch only
 * when a bus URL is stored. Back replaces the container with the home screen that matches the
 * stored institution type.
 */
package com.landario.champ.bus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.SubFragment.TrackingFragment;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The school bus of the student (NavigationActivity codes 100 and 101, the home transport
 * button). Shows the vehicle and driver saved by HomeFragmentNew in the prefs file "bus_url", and
 * the bus's position fetched from the saved bus_url.
 */
public class BusTrackingFragment extends Fragment {

    private final static String TAG = "BusTrackingFragment";
    TextView hdrtxt, vehno, drivername, phoneno;
    Button call, refresh;
    CircleImageView photo;
    String busUrl, Phoneno, Ins_Type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.bus_tracking_fragment, container, false);
        hdrtxt = rootView.findViewById(R.id.hdrtxt);
        vehno = rootView.findViewById(R.id.vehno);
        drivername = rootView.findViewById(R.id.drivername);
        phoneno = rootView.findViewById(R.id.phoneno);
        call = rootView.findViewById(R.id.call);
        refresh = rootView.findViewById(R.id.refresh);
        photo = rootView.findViewById(R.id.photo);

        SharedPreferences login = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // Ins_Type decides which home fragment Back opens; serurlimage is the host part of the
        // photo URL.
        Ins_Type = login.getString("Ins_Type", null);
        String serurlimage = login.getString("serurlimage", null);

        SharedPreferences bus = getActivity().getSharedPreferences("bus_url", Context.MODE_PRIVATE);
        // Every value defaults to "", so a missing value shows as a label with nothing after it
        // and disables the related action.
        busUrl = bus.getString("bus_url", "");
        String Name = bus.getString("Name", "");
        Phoneno = bus.getString("Phoneno", "");
        String Photo = bus.getString("Photo", "");
        String VehNo = bus.getString("VehNo", "");

        vehno.setText("Vehicle No: " + VehNo);
        drivername.setText("Driver: " + Name);
        phoneno.setText("Phone: " + Phoneno);
        // The call button is enabled only when the phone number has a character other than
        // whitespace.
        call.setEnabled(!Phoneno.trim().isEmpty());
        if (!Photo.trim().isEmpty()) {
            // Backslashes in the stored path become forward slashes. For example, Photo "a\b.jpg"
            // gives serurlimage + ":8082/mycampuz/a/b.jpg".
            String photoUrl = serurlimage + ":8082/mycampuz/" + Photo.replace("\\", "/").trim();
            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).load(photoUrl).fitCenter().into(photo);
        }
        ViewAnimator.animate(hdrtxt).translationX(-500, 0).decelerate().duration(900).start();

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Phoneno.trim()));
                startActivity(intent);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosition(rootView);
            }
        });
        loadPosition(rootView);
        return rootView;
    }

    private void loadPosition(View rootView) {
        // A blank bus URL shows a message instead of sending a request. This is checked on every
        // refresh too.
        if (busUrl == null || busUrl.trim().isEmpty()) {
            TrackingFragment.showError(rootView, "No vehicle details found");
            return;
        }
        // Passing this means results are dropped once the fragment is detached, and TAG tags the
        // request with this fragment's name.
        TrackingFragment.loadPosition(this, rootView, busUrl.trim(), TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the exact value "College" opens the college home; any other value,
                    // including null, opens HomeFragmentNew.
                    if ("College".equals(Ins_Type)) {
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNewClg()).commit();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNew()).commit();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
