/*
 * Shows the signed-in guest's saved details in a navigation panel and lets the user switch the
 * content area. Three strings from the "loginSaved" preferences fill the header text views. Each
 * of the four link rows swaps a different fragment into frame_container2.
 */
package com.landario.champ.guestdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.landario.champ.R;

public class NanigationGuestFragment extends Fragment {


    LinearLayout link1,link2,link3,link4;
    TextView section_class,section_class1,user_profile_name;
    String FatName,MotName,Name,GdMobile,MotMobile;

    /**
     * The framework recreates fragments through this no-argument constructor, so all data comes
     * from preferences in onCreateView, not from constructor arguments.
     */
    public NanigationGuestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_navigation_guest, container, false);

        // Each key defaults to an empty string, so a missing value leaves its text view blank.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        FatName = sharedPreferences.getString("FatName", "");
        MotName = sharedPreferences.getString("MotName", "");
        Name = sharedPreferences.getString("Name", "");
        GdMobile = sharedPreferences.getString("GdMobile", "");
        MotMobile = sharedPreferences.getString("MotMobile", "");

        user_profile_name=(TextView)v.findViewById(R.id.user_profile_name);
        section_class=(TextView)v.findViewById(R.id.section_class);
        section_class1=(TextView)v.findViewById(R.id.section_class1);

        user_profile_name.setText(Name);
        section_class.setText(FatName);
        section_class1.setText(MotName);

        link1=(LinearLayout) v.findViewById(R.id.link1);
        link2=(LinearLayout) v.findViewById(R.id.link2);
        link3=(LinearLayout) v.findViewById(R.id.link3);
        link4=(LinearLayout) v.findViewById(R.id.link4);


        link1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new fragment instance; replace removes whatever fragment
                // currently fills frame_container2.
                Fragment fragment = new GuestContentFRagment();
                FragmentManager fragmentManager = getFragmentManager();
                // No addToBackStack is used, so the back key does not return to the previous
                // content after a switch.
                fragmentManager.beginTransaction().replace(R.id.frame_container2, fragment, "GuestContentFRagment").commit();
            }
        });
        link2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new GuestContentFRagmentSec();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container2, fragment, "GuestContentFRagmentSec").commit();
            }
        });
        link3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new GuestFGalleryFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container2, fragment, "GuestFGalleryFragment").commit();
            }
        });
        link4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new GuestVedioFragment();
                FragmentManager fragmentManager = getFragmentManager();
                // The tag string is not the class name, so a lookup with findFragmentByTag must
                // use this exact text.
                fragmentManager.beginTransaction().replace(R.id.frame_container2, fragment, "GuestFViedioFragment").commit();
            }
        });
        return v;
    }

}
