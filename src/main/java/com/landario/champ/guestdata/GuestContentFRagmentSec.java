package com.landario.champ.guestdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.champ.R;

/**
 * Guest menu tile 2, "Contact details": the parents and guardian with their mobile numbers as the
 * school's record holds them (the GLogin reply: FatName, MotName, MotMobile, GdName, GdMobile). No
 * server call. Back returns to the guest menu.
 */
public class GuestContentFRagmentSec extends Fragment {
    TextView hdrtxt, fatname, motname, motmobile, gdname, gdmobile;

    public GuestContentFRagmentSec() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest_content_sec, container, false);

        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        fatname = (TextView) view.findViewById(R.id.fatname);
        motname = (TextView) view.findViewById(R.id.motname);
        motmobile = (TextView) view.findViewById(R.id.motmobile);
        gdname = (TextView) view.findViewById(R.id.gdname);
        gdmobile = (TextView) view.findViewById(R.id.gdmobile);

        // All written by GuestMobileFragment at guest login; a missing key shows as empty text.
        SharedPreferences perf = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        fatname.setText(perf.getString("FatName", ""));
        motname.setText(perf.getString("MotName", ""));
        motmobile.setText(perf.getString("MotMobile", ""));
        gdname.setText(perf.getString("GdName", ""));
        gdmobile.setText(perf.getString("GdMobile", ""));

        hdrtxt.setText("Contact details");
        ViewAnimator.animate(hdrtxt).translationX(-500, 0).decelerate().duration(900).start();

        return view;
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
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container2, new NanigationGuestFragment(), "NanigationGuestFragment")
                            .commit();
                    return true;
                }
                return false;
            }
        });
    }
}
