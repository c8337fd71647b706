/*
 * Loads the student's profile from a server URL built from saved login preferences, caches the raw
 * reply, and fills the name, class, detail fields and a Base64-decoded photo. On a request error
 * the cached reply is replayed and a red snackbar is shown. A separate flow manages the cover
 * image: the button opens ImagePickerActivity with request code 4, and onActivityResult receives
 * the bitmap. BitMapToString then stores it as Base64 PNG in the "coverimage3" preferences, and
 * onCreateView decodes it back on the next creation. onResume maps the back key to a home fragment
 * chosen by the institution type.
 */
package com.landario.champ.MainFragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.ImagePickerActivity;
import com.landario.champ.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    CoordinatorLayout coordinatorLayout;
    StringRequest jsonRequest;
    TextView txthouse, txtbldgrp, txtdob, txtroute, txtfather, txtmother, txt9, txtaddress, user_profile_name, section_class;
    CircleImageView primg;
    String serurl, Ins_Type;
    private static int RESULT_LOAD_IMG = 1;
    String imgDecodableString,mothmob,fathmob;
    ImageView bacimage;

    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        user_profile_name = (TextView) rootView.findViewById(R.id.user_profile_name);
        section_class = (TextView) rootView.findViewById(R.id.section_class);
        txthouse = (TextView) rootView.findViewById(R.id.i1);
        txtbldgrp = (TextView) rootView.findViewById(R.id.i2);
        txtdob = (TextView) rootView.findViewById(R.id.i3);
        txtroute = (TextView) rootView.findViewById(R.id.i4);
        txtfather = (TextView) rootView.findViewById(R.id.i5);
        txtmother = (TextView) rootView.findViewById(R.id.i6);
        txtaddress = (TextView) rootView.findViewById(R.id.i8);
        primg = (CircleImageView) rootView.findViewById(R.id.user_profile_photo);
        bacimage = (ImageView) rootView.findViewById(R.id.header_cover_image);


        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = prefs.getString("Ins_Type", null);
        serurl = prefs.getString("serurl", null);

        String stuid = prefs.getString("Stuid", null);
        String clcd = prefs.getString("clcd", null);
        String aycd = prefs.getString("aycd", null);
        // For example, serurl "B/", clcd "X", aycd "Y" and stuid "Z" give "B/StuProfile/X/Y/Z". A
        // missing preference is concatenated as the text "null".
        String url_profile = serurl + "StuProfile/" + clcd + "/" + aycd + "/" + stuid;
        android.util.Log.d("HttpResponse", url_profile);


        jsonRequest = new StringRequest(Request.Method.GET, url_profile,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            SharedPreferences pref = getActivity().getSharedPreferences("ProfileFragment", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putString("data", response);
                            // commit writes synchronously, so the cache is on disk before
                            // setJSONData parses the body.
                            edit.commit();
                            setJSONData(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            SharedPreferences sh = getActivity().getSharedPreferences("ProfileFragment", Context.MODE_PRIVATE);
                            // "no" marks an empty cache. If something is cached, the last profile
                            // is shown before the error snackbar appears.
                            String s1 = sh.getString("data", "no");
                            if (!s1.equalsIgnoreCase("no")) {
                                setJSONData(s1);
                            }
                            // The snackbar text depends on the reported connectivity; both
                            // variants are red and stay until dismissed.
                            if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);

                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.RED);
                                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                snackbar.show();
                            } else {
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);

                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.RED);
                                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                snackbar.show();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
        ) {
            // IMMEDIATE priority lets Volley dispatch this request ahead of lower-priority
            // requests in the queue.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonRequest, "ProfileFragment");

        // Restores the saved cover image; "no" means none has been picked yet, so the layout's
        // default header stays.
        SharedPreferences sp = getActivity().getSharedPreferences("coverimage3", Context.MODE_PRIVATE);
        String back3 = sp.getString("imgDecodableString", "no");
        Log.d("checkdscard", back3);
        if (!back3.equalsIgnoreCase("no")) {
            try {
                byte[] decodeData = Base64.decode(back3, Base64.DEFAULT);
                // decodeByteArray returns null for bytes it cannot decode, which clears the header
                // image; bad Base64 throws and leaves the default.
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodeData, 0, decodeData.length);
                bacimage.setImageBitmap(bitmap);
            } catch (Exception aq) {
                aq.getMessage();
            }

        }

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                // Asks the picker for a 7:5 crop and a 375 by 300 output. The request code 4 is
                // what onActivityResult checks for.
                intent.putExtra("setCustomRatioa", 7);
                intent.putExtra("setCustomRatiob", 5);
                intent.putExtra("width", 375);
                intent.putExtra("hight", 300);
                startActivityForResult(intent, 4);

            }
        });
        return rootView;
    }

    private void setJSONData(String response) {
        try {
            JSONObject jsonRootObject = new JSONObject(response);
            // Expects a "GetProfileResult" object with string keys photo, name, class1, section,
            // house, bldgrp, dob, route, address, area, city, father and mother. Any missing key
            // throws, and the catch below shows a snackbar.
            JSONObject jsonObject = jsonRootObject.getJSONObject("GetProfileResult");

            String photo = jsonObject.getString("photo").toString();
            String name = jsonObject.getString("name").toString();
            user_profile_name.setText(name);
            String cls = jsonObject.getString("class1").toString();
            String section = jsonObject.getString("section").toString();
            // For example, class1 "X" and section "A" show "X-A".
            section_class.setText(cls + "-" + section);
            String house = jsonObject.getString("house").toString();
            txthouse.setText(house);
            String bldgrp = jsonObject.getString("bldgrp").toString();
            txtbldgrp.setText(bldgrp);
            String dob = jsonObject.getString("dob").toString();
            txtdob.setText(dob);
            String route = jsonObject.getString("route").toString();
            txtroute.setText(route);
            String address = jsonObject.getString("address").toString();
            String area = jsonObject.getString("area").toString();
            String city = jsonObject.getString("city").toString();
            // address and area are joined with no separator, followed by a comma and the city. For
            // example, "12 Main", "North" and "Town" give "12 MainNorth,Town".
            txtaddress.setText(address + area + "," + city);
            String father = jsonObject.getString("father").toString();
            txtfather.setText(father);
            String mother = jsonObject.getString("mother").toString();
            txtmother.setText(mother);

            android.util.Log.i("photo::", photo);
            android.util.Log.i("txt7", txtfather.getText().toString());

            // The photo is decoded last. A Base64 failure here still leaves every text field
            // filled; it only skips the image and shows the snackbar.
            byte[] decodeData = Base64.decode(photo, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodeData, 0, decodeData.length);
            primg.setImageBitmap(bitmap);
        } catch (Exception e) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);

            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        if (Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.frame_container, new HomeFragmentNewClg())
                                    .commit();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
        } else {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.frame_container, new HomeFragmentNew())
                                    .commit();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Get the Image from data
        try {
            // Only request code 4 with a non-null intent is handled; any other code or null data
            // shows the "haven't picked" snackbar.
            if (requestCode == 4 && data != null) {

                // The bitmap travels as a Parcelable extra under "imageUri". If it is absent,
                // BitMapToString throws and the generic snackbar is shown.
                Bitmap bitmap = data.getParcelableExtra("imageUri");
                // Persisted before display, so the same image is restored from preferences the
                // next time the view is created.
                BitMapToString(bitmap);

                bacimage.setImageBitmap(bitmap);
            } else {
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "You haven't picked Image", Snackbar.LENGTH_SHORT);

                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.RED);
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } catch (Exception aq) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong", Snackbar.LENGTH_SHORT);

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.RED);
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    //bitmap image to string----------------------------------------------------------------------
    public void BitMapToString(Bitmap userImage) {
        // Encodes the bitmap as PNG, Base64-encodes the bytes and stores the string under
        // "imgDecodableString" in the "coverimage3" preferences. Nothing is returned. PNG is
        // lossless, so the quality value 100 has no effect. Base64.DEFAULT output contains line
        // breaks, which Base64.decode in onCreateView accepts.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        SharedPreferences sp = getActivity().getSharedPreferences("coverimage3", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString("imgDecodableString", temp);
        // commit writes synchronously, so the image is saved before the caller shows the bitmap.
        Ed.commit();
    }
}
