/*
 * Fetches the subject-wise marks of one assessment from the server and lists them. onCreateView
 * reads the assessment id and title from the arguments and the ids from the "loginSaved"
 * preferences, then builds a GET URL and queues it. The response listener hands the body to
 * setJSONData. That method refills four parallel lists and installs a CustomAdapter that reads
 * them by position. The spinner and the coordinator layout are shared by both listeners: one
 * reports success, the other reports a failure.
 */
package com.landario.champ.SubFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subject-wise marks of one assessment (argument "Id", titled with argument "name"), added by
 * ReportCardFragment on top of itself; Back removes it.
 */
public class ReportCardSubFragment extends Fragment {

    /**
     * Used both as the log tag and as the tag of the queued request in AppController.
     */
    private static final String TAG = "ReportCardSubFragment";

    CoordinatorLayout coordinatorLayout;
    RotateLoading rotateLoading;
    ListView list;
    TextView hdrtxt;
    CustomAdapter adapter1;

    /**
     * Parallel lists: index i of each one comes from the same JSON row. CustomAdapter reads all
     * four at one position, and its count comes from Sname.
     */
    ArrayList<String> Sname = new ArrayList<>();
    ArrayList<String> Max = new ArrayList<>();
    ArrayList<String> Score = new ArrayList<>();
    ArrayList<String> Grade = new ArrayList<>();

    String serurl, Id, name;
    StringRequest jsonRequest;

    public ReportCardSubFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reportcard_sub, container, false);

        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        rotateLoading.start();
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        list = (ListView) view.findViewById(R.id.reportcard_sub_list);

        // getArguments() must not be null here, so the opener has to supply both "Id" and "name".
        Id = getArguments().getString("Id");
        name = getArguments().getString("name");

        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // Every preference defaults to null, and string concatenation turns a missing one into the
        // text "null" in the URL path.
        serurl = prefs.getString("serurl", null);
        String Stuid = prefs.getString("Stuid", null);
        String Clcd = prefs.getString("clcd", null);
        String Aycd = prefs.getString("aycd", null);
        String Clid = prefs.getString("clid", null);
        String Scid = prefs.getString("scid", null);
        String Crid = prefs.getString("crid", null);

        // ReportCardFragment's ".../0/head" with the assessment id and "detail".
        String req = serurl + "StuReport/" + Clcd + "/" + Aycd + "/" + Stuid + "/" +
                Clid + "/" + Scid + "/" + Crid + "/" + Id + "/detail";
        Log.d(TAG, req);

        jsonRequest = new StringRequest(Request.Method.GET, req,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is stopped before parsing, so it stops even when the body
                        // cannot be parsed.
                        rotateLoading.stop();
                        try {
                            setJSONData(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any exception thrown while building the snackbar is caught and ignored.
                try {
                    rotateLoading.stop();
                    // A true result from getConnectivityStatusOnly picks the generic retry
                    // message, and a false result picks the no-internet message.
                    String message = CheckInternetConnection.getConnectivityStatusOnly(getActivity())
                            ? "Something is wrong try again..." : "No internet connection !!!";
                    // LENGTH_INDEFINITE keeps this red message on screen until it is dismissed or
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
                // IMMEDIATE lets Volley dispatch this request ahead of lower-priority requests
                // waiting in the same queue.
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);

        return view;
    }

    /**
     * Reads {"Resreportcard":[{Sname, Max, Score, Grade}]}.
     */
    private void setJSONData(String data) {
        try {
            // The title is set only once data arrives, then slides in from 500 px to the left over
            // 900 ms.
            hdrtxt.setText(name);
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            // The array is parsed before the lists are cleared. A body that is not JSON, or has no
            // "Resreportcard" key, goes to the catch and leaves the previous rows in place.
            JSONArray jArray = new JSONObject(data).getJSONArray("Resreportcard");

            // Clearing first stops a later response from adding its rows after the earlier ones.
            Sname.clear();
            Max.clear();
            Score.clear();
            Grade.clear();
            // Android's org.json getString also returns numeric values as text, so numeric Max or
            // Score values are accepted.
            for (int j = 0; j < jArray.length(); j++) {
                JSONObject row = jArray.getJSONObject(j);
                Sname.add(row.getString("Sname"));
                Max.add(row.getString("Max"));
                Score.add(row.getString("Score"));
                Grade.add(row.getString("Grade"));
            }

            // A new adapter is made for every response, and list.post attaches it in a later pass
            // of the view's message queue.
            adapter1 = new CustomAdapter();
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });
        } catch (Exception e) {
            // Parse failures show a short snackbar with white text on the default background,
            // unlike the indefinite red one used for network errors.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Read-only adapter over the four parallel lists. Positions map directly onto list indexes.
     */
    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Sname.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row's data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so rows cannot be clicked or selected and are only displayed.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is given. All four texts and the
            // background are reset on every call, so a reused row never keeps old values.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.reportcard_sub_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.rcsubject)).setText(Sname.get(position));
            ((TextView) convertView.findViewById(R.id.rcmax)).setText(Max.get(position));
            ((TextView) convertView.findViewById(R.id.rcscore)).setText(Score.get(position));
            ((TextView) convertView.findViewById(R.id.rcgrade)).setText(Grade.get(position));

            LinearLayout row = (LinearLayout) convertView.findViewById(R.id.Lin);
            // Rows alternate by position parity: row 0 is white, row 1 grey50, row 2 white again.
            row.setBackgroundResource(position % 2 == 0 ? R.color.material_white : R.color.material_grey50);
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for its OnKeyListener to receive Back. This
        // runs in onResume, so it is redone every time the fragment returns.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back sends a DOWN and then an UP, so acting only on UP handles each press once.
                // Returning true consumes it so the activity does not also handle Back.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Added without the back stack, so it removes itself.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(ReportCardSubFragment.this).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
