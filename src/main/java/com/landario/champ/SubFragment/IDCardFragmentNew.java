/*
 * Loads the signed-in student's ID card with one Volley GET and fills the card's views. The
 * student id and DB string from loginSaved go into the URL path. A reply is saved to the
 * "IDCardFragmentNew" preferences and then shown. On a failure, the last saved reply, if there is
 * one, is shown with a red snackbar that tells offline apart from other errors. setJSONData
 * animates the card in and fills the fields for both fresh and cached data. Back replaces the
 * screen with the school or college home according to Ins_Type.
 */
package com.landario.champ.SubFragment;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The student's ID card: photo, name, class, admission number, blood group, date of birth,
 * father, address and (when given) phone, from the first element of "IdcardinfoResult".
 */
public class IDCardFragmentNew extends Fragment {

    /**
     * Used both as the log tag and as the tag the request is queued under.
     */
    private static final String TAG = "IDCardFragmentNew";

    CoordinatorLayout coordinatorLayout;
    RotateLoading rotateLoading;
    CardView cardview;
    TextView hdrtxt;
    ImageView photo;
    TextView name, cls, admno, bldgrp, dob, father, address, mobile;
    LinearLayout mobilerow;

    /**
     * AdmNo is shown straight from the preferences, never from the reply.
     */
    String serurl, Ins_Type, AdmNo;
    StringRequest jsonRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_idcard_new, container, false);

        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        // Spins from view creation until one of the two listeners stops it.
        rotateLoading.start();

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        cardview = (CardView) view.findViewById(R.id.cardview);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        photo = (ImageView) view.findViewById(R.id.idphoto);
        name = (TextView) view.findViewById(R.id.idname);
        cls = (TextView) view.findViewById(R.id.idclass);
        admno = (TextView) view.findViewById(R.id.idadmno);
        bldgrp = (TextView) view.findViewById(R.id.idbldgrp);
        dob = (TextView) view.findViewById(R.id.iddob);
        father = (TextView) view.findViewById(R.id.idfather);
        address = (TextView) view.findViewById(R.id.idaddress);
        mobile = (TextView) view.findViewById(R.id.idmobile);
        mobilerow = (LinearLayout) view.findViewById(R.id.idmobilerow);

        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = prefs.getString("Ins_Type", null);
        serurl = prefs.getString("serurl", null);
        AdmNo = prefs.getString("AdmNo", "");
        String Stuid = prefs.getString("Stuid", null);
        String DbCnString = prefs.getString("DbCnString", null);

        // The same route that ProfileNewActivity.loadPhotos reads the photos from.
        String url = serurl + "Idcardinfo/" + Stuid + "/" + DbCnString;
        Log.d(TAG, url);

        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rotateLoading.stop();
                        try {
                            // The body is saved before it is parsed, so a reply that later fails
                            // to parse is still cached and would be replayed after a network
                            // error.
                            SharedPreferences.Editor saveData = getActivity()
                                    .getSharedPreferences("IDCardFragmentNew", Context.MODE_PRIVATE).edit();
                            saveData.putString("data", response);
                            saveData.apply();

                            setJSONData(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    rotateLoading.stop();
                    // The cache is blanked ("") on a year or child switch, so only a real body is
                    // replayed.
                    String data = getActivity().getSharedPreferences("IDCardFragmentNew", Context.MODE_PRIVATE)
                            .getString("data", "no");
                    // "no" is the default for a cache that was never written. With the length
                    // test, only a stored body is replayed; for example, after a switch has
                    // blanked the cache to "", only the snackbar appears.
                    if (!data.equalsIgnoreCase("no") && data.length() > 0) {
                        setJSONData(data);
                    }

                    // A true result means the device has a connection, so the fault lies with the
                    // request or the server. A false result gives the offline message.
                    String message = CheckInternetConnection.getConnectivityStatusOnly(getActivity())
                            ? "Something is wrong try again..." : "No internet connection !!!";
                    // LENGTH_INDEFINITE keeps the red bar on screen until it is dismissed or
                    // replaced.
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.RED);
                    TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                // IMMEDIATE lets Volley take this request ahead of lower-priority requests waiting
                // in the same queue.
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);

        return view;
    }

    /**
     * Fills the card from element 0 of "IdcardinfoResult" (the student); "mobile" is optional and
     * its row stays hidden when it is missing or empty.
     */
    private void setJSONData(String data) {
        try {
            // The header is set only here, so it appears only once data, fresh or cached, is being
            // shown.
            hdrtxt.setText("ID Card");
            // The header slides in from 500 to the left while dp() makes the card rise 1000 dp
            // into place, both easing out over 900 ms.
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .andAnimate(cardview)
                    .dp()
                    .translationY(1000, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            JSONObject obj = new JSONObject(data);
            JSONArray jArray = obj.getJSONArray("IdcardinfoResult");
            // Only the first element is read. An empty array throws here, and the catch shows its
            // snackbar with the card unfilled.
            JSONObject stu = jArray.getJSONObject(0);

            // getString throws on a missing key, so one absent field stops the filling there and
            // the later fields keep their layout text.
            name.setText(stu.getString("name"));
            cls.setText(stu.getString("class1"));
            admno.setText(AdmNo);
            bldgrp.setText(stu.getString("bldgrp"));
            dob.setText(stu.getString("dob"));
            father.setText(stu.getString("father"));
            address.setText(stu.getString("address"));

            // optString with "" makes the key optional, and trim means a value of only spaces also
            // hides the row.
            String phone = stu.optString("mobile", "").trim();
            if (phone.length() > 0) {
                mobile.setText(phone);
                mobilerow.setVisibility(View.VISIBLE);
            } else {
                mobilerow.setVisibility(View.GONE);
            }

            // "Photo" must be present, while an empty value keeps whatever image the layout shows.
            // Base64 text that is not valid throws into the catch.
            String Photo = stu.getString("Photo");
            if (!Photo.equalsIgnoreCase("")) {
                byte[] ba = Base64.decode(Photo, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(ba, 0, ba.length);
                // decodeByteArray returns null when the bytes are not an image it can read, and
                // the current image is then kept.
                if (bitmap != null) {
                    photo.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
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
                    // Ins_Type was read in onCreateView. Any value other than "College", null
                    // included, returns to the school home.
                    Fragment home = "College".equals(Ins_Type) ? new HomeFragmentNewClg() : new HomeFragmentNew();
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, home).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
