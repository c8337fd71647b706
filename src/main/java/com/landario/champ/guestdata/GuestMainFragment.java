/*
 * Sets up the guest home screen. As soon as its view is created, it loads NanigationGuestFragment
 * into frame_container2, and it wires a dropdown icon to a popup menu. The menu's "standard" entry
 * sets the "GUESTLOGIN" preference to "a", opens LoginActivity and finishes the current activity.
 */
package com.landario.champ.guestdata;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landario.champ.LoginActivity;
import com.landario.champ.R;

public class GuestMainFragment extends Fragment {
    ImageView dropdoen;
    /**
     * Created on the first tap and reused on later taps.
     */
    PopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_guest_main, container,
                false);

        dropdoen = (ImageView) view.findViewById(R.id.dropdoen);

        dropdoen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final View popupView = inflater1.inflate(R.layout.spinner_item_guest, null);

                if (popupWindow == null) {
                    popupWindow = new PopupWindow(popupView,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                }


                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // With a background drawable set, touches outside close the popup. Being focusable
                // also lets Back close it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());


                LinearLayout standard = (LinearLayout) popupView.findViewById(R.id.standard);

                standard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("loginSaved", getActivity().MODE_PRIVATE).edit();
                        // Overwrites the "GUESTLOGIN" value that GuestMobileFragment sets on a
                        // successful guest login.
                        editor.putString("GUESTLOGIN", "a");
                        editor.commit();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        popupWindow.dismiss();
                        // Finishing the activity keeps Back in LoginActivity from returning to
                        // this guest screen.
                        getActivity().finish();
                    }
                });


                popupWindow.showAsDropDown(dropdoen, 0, 0);

            }
        });

        // Committed from onCreateView, so a new menu fragment is put in frame_container2 each time
        // this view is created.
        NanigationGuestFragment menu = new NanigationGuestFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container2, menu, "NanigationGuestFragment");
        fragmentTransaction.commit();


        return view;

    }
}
