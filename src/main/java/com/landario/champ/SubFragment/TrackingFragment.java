/*
 * Shows the route, vehicle and status of one trip from the arguments, and fetches the bus position
 * for that trip from a URL built from trid. The fetch runs once when the view is created and again
 * on every refresh tap. loadPosition, setJSONData and showError are static and touch only the root
 * view passed to them. Any fragment whose layout has the same view ids can use them. Results are
 * written to the view only while the calling fragment is still added.
 */
package com.landario.champ.SubFragment;

import android.graphics.Color;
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
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.MainFragments.TransportFragment;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import org.json.JSONObject;

/**
 * Where an ongoing trip's bus is now (opened by TodaysTransportFragment's map button with the
 * arguments trid, rtid, rtnm, vcno and rstatus). Shows the position as text; Back returns to the
 * transport screen, since the opener replaced the container without a back stack.
 */
public class TrackingFragment extends Fragment {

    private final static String TAG = "TrackingFragment";
    TextView hdrtxt, routeName, vehicleNo, statustxt;
    Button refresh;
    /**
     * Filled from the arguments. Only trid is used in the request; the rest are only displayed.
     */
    String trid, rtnm, vcno, rstatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.tracking_fragment, container, false);
        hdrtxt = rootView.findViewById(R.id.hdrtxt);
        routeName = rootView.findViewById(R.id.textName);
        vehicleNo = rootView.findViewById(R.id.textDataTime);
        statustxt = rootView.findViewById(R.id.statustxt);
        refresh = rootView.findViewById(R.id.refresh);

        Bundle args = getArguments();
        // Without arguments all four fields stay null. setText(null) then shows empty text, and
        // trid appears as "null" in the URL.
        if (args != null) {
            trid = args.getString("trid");
            rtnm = args.getString("rtnm");
            vcno = args.getString("vcno");
            rstatus = args.getString("rstatus");
        }
        routeName.setText(rtnm);
        vehicleNo.setText(vcno);
        // "S" in any case shows a green "On Going" and "P" shows the not-started text. Any other
        // value, including null, leaves the status text from the layout.
        if ("S".equalsIgnoreCase(rstatus)) {
            statustxt.setText("On Going");
            statustxt.setTextColor(getResources().getColor(R.color.green));
        } else if ("P".equalsIgnoreCase(rstatus)) {
            statustxt.setText("Trip not yet started");
        }
        ViewAnimator.animate(hdrtxt).translationX(-500, 0).decelerate().duration(900).start();

        // The URL is built once and captured by the refresh listener, so every refresh asks for
        // the same trip.
        final String url = "https://campus-api.example/mycapton/api/v1/mychamptracking/" + trid;
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosition(TrackingFragment.this, rootView, url, TAG);
            }
        });
        loadPosition(this, rootView, url, TAG);
        return rootView;
    }

    /**
     * GETs url for {"lat":"..","lng":"..","place":"..","time":".."} and shows it in rootView's
     * postxt, placetxt and timetxt, spinning its rotateloading meanwhile; failures show in its
     * coordinatorLayout. The request is tagged tag. Also serves BusTrackingFragment.
     */
    public static void loadPosition(final Fragment fragment, final View rootView, String url, String tag) {
        // The layout must contain rotateloading, postxt, placetxt, timetxt and coordinatorLayout.
        // Each one is looked up in rootView on every call.
        final RotateLoading rotateLoading = rootView.findViewById(R.id.rotateloading);
        Log.d("url", url);
        rotateLoading.start();
        StringRequest jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("url", response);
                        // The spinner is stopped in both listeners, even when the result is then
                        // dropped because the fragment is no longer added.
                        rotateLoading.stop();
                        // A response that arrives after the fragment has left its activity is not
                        // shown.
                        if (fragment.isAdded()) {
                            setJSONData(rootView, response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rotateLoading.stop();
                if (!fragment.isAdded()) {
                    return;
                }
                if (CheckInternetConnection.getConnectivityStatusOnly(fragment.getActivity())) {
                    showError(rootView, "Something is wrong try again...");
                } else {
                    showError(rootView, "No internet connection !!!");
                }
            }
        });
        AppController.getInstance().addToRequestQueue(jsonRequest, tag);
    }

    /**
     * Parses the position body. lat and lng are required: if either is missing, getString throws
     * before postxt is set and the error snackbar shows. place and time use optString, so missing
     * values show only the label. For example, {"lat":"12.9","lng":"77.6"} gives "Latitude: 12.9,
     * Longitude: 77.6", "Near: " and "Updated at: ".
     */
    private static void setJSONData(View rootView, String response) {
        try {
            JSONObject object = new JSONObject(response);
            TextView postxt = rootView.findViewById(R.id.postxt);
            TextView placetxt = rootView.findViewById(R.id.placetxt);
            TextView timetxt = rootView.findViewById(R.id.timetxt);
            postxt.setText("Latitude: " + object.getString("lat") + ", Longitude: " + object.getString("lng"));
            placetxt.setText("Near: " + object.optString("place"));
            timetxt.setText("Updated at: " + object.optString("time"));
        } catch (Exception e) {
            showError(rootView, "Something went wrong Try again later !!!");
        }
    }

    /** A short red snackbar in rootView's coordinatorLayout. */
    public static void showError(View rootView, String msg) {
        CoordinatorLayout coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        // A red background with white text, shown for the default short length.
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
                    // Opens a new TransportFragment under the tag "TransportFragment" rather than
                    // a restored earlier one, and consumes the key.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, new TransportFragment(), "TransportFragment").commit();
                    return true;
                }
                return false;
            }
        });
    }
}
