package com.landario.champ.bus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

/**
 * The school bus of the student (NavigationActivity codes 100 and 101, the home transport
 * button). Shows the vehicle and driver saved by HomeFragmentNew in the prefs file "bus_url", and
 * the bus's position fetched from the saved bus_url.
 */
public class BusTrackingFragment extends Fragment {

    private final static String TAG = "BusTrackingFragment";
    TextView hdrtxt, vehno, drivername, phoneno, postxt, placetxt, timetxt;
    Button call, refresh;
    CircleImageView photo;
    RotateLoading layout;
    CoordinatorLayout coordinatorLayout;
    String busUrl, Phoneno, Ins_Type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bus_tracking_fragment, container, false);
        hdrtxt = rootView.findViewById(R.id.hdrtxt);
        vehno = rootView.findViewById(R.id.vehno);
        drivername = rootView.findViewById(R.id.drivername);
        phoneno = rootView.findViewById(R.id.phoneno);
        postxt = rootView.findViewById(R.id.postxt);
        placetxt = rootView.findViewById(R.id.placetxt);
        timetxt = rootView.findViewById(R.id.timetxt);
        call = rootView.findViewById(R.id.call);
        refresh = rootView.findViewById(R.id.refresh);
        photo = rootView.findViewById(R.id.photo);
        layout = rootView.findViewById(R.id.rotateloading);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);

        SharedPreferences login = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = login.getString("Ins_Type", null);
        String serurlimage = login.getString("serurlimage", null);

        SharedPreferences bus = getActivity().getSharedPreferences("bus_url", Context.MODE_PRIVATE);
        busUrl = bus.getString("bus_url", "");
        String Name = bus.getString("Name", "");
        Phoneno = bus.getString("Phoneno", "");
        String Photo = bus.getString("Photo", "");
        String VehNo = bus.getString("VehNo", "");

        vehno.setText("Vehicle No: " + VehNo);
        drivername.setText("Driver: " + Name);
        phoneno.setText("Phone: " + Phoneno);
        call.setEnabled(!Phoneno.trim().isEmpty());
        if (!Photo.trim().isEmpty()) {
            String photoUrl = serurlimage + ":8082/mycampuz/" + Photo.replace("\\", "/").trim();
            Glide.with(this).load(photoUrl).fitCenter().into(photo);
        }
        ViewAnimator.animate(hdrtxt).translationX(-500, 0).decelerate().duration(900).start();

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Phoneno.trim()));
                startActivity(intent);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosition();
            }
        });
        loadPosition();
        return rootView;
    }

    private void loadPosition() {
        if (busUrl == null || busUrl.trim().isEmpty()) {
            showError("No vehicle details found");
            return;
        }
        String url = busUrl.trim();
        Log.d("url", url);
        layout.start();
        StringRequest jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("url", response);
                        layout.stop();
                        if (isAdded()) {
                            setJSONData(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                layout.stop();
                if (!isAdded()) {
                    return;
                }
                if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                    showError("Something is wrong try again...");
                } else {
                    showError("No internet connection !!!");
                }
            }
        });
        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);
    }

    /** Reads {"lat":"..","lng":"..","place":"..","time":".."}. */
    private void setJSONData(String response) {
        try {
            JSONObject object = new JSONObject(response);
            postxt.setText("Latitude: " + object.getString("lat") + ", Longitude: " + object.getString("lng"));
            placetxt.setText("Near: " + object.optString("place"));
            timetxt.setText("Updated at: " + object.optString("time"));
        } catch (Exception e) {
            showError("Something went wrong Try again later !!!");
        }
    }

    private void showError(String msg) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.RED);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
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
