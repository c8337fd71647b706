/*
 * Loads a student's attendance summary with one GET, caches the raw reply, and lists one row per
 * entry in a ListView. A failed request falls back to the cached reply and shows a red snackbar
 * that stays up. Subclasses reshape the screen through the protected hooks: cacheName, summary,
 * keys, rowLayout, bind and opensDetail. onCreateView uses cacheName and summary to build, tag and
 * cache the request. setJSONData uses keys to accept rows, and the adapter uses rowLayout, bind
 * and opensDetail for each row. The rows list is shared: setJSONData refills it, and both the
 * adapter and the click listener read it by list position.
 */
package com.landario.champ;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.SubFragment.AttendanceDilog_Clg;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subject-wise attendance (subject, present, absent, percent); tapping a subject opens
 * AttendanceDilog_Clg with its day-by-day detail. MainFragments.AttendanceFragmentPer is this
 * screen with the school's cache name; MainFragments.AttendanceFragment is it with the month
 * summary.
 */
public class AttendanceClgFragment extends Fragment {

    CoordinatorLayout coordinatorLayout;
    RotateLoading rotateLoading;
    ListView list;
    TextView hdrtxt;
    CustomAdapter adapter1;

    /**
     * Indexed by list position: the list has no header, so position n in the adapter and in the
     * click listener is rows.get(n).
     */
    ArrayList<JSONObject> rows = new ArrayList<>();

    /**
     * Read from loginSaved in onCreateView; Ins_Type is kept so the back key can choose which home
     * screen to show.
     */
    String serurl, Ins_Type;
    StringRequest jsonRequest;

    /**
     * SharedPreferences file (key "data") that caches the last reply; also the request tag. The
     * hosts blank this file on a year or child switch.
     */
    protected String cacheName() {
        return "AttendanceClgFragment";
    }

    /** The summary the server sums the days into: one row per subject. */
    protected String summary() {
        return "subject";
    }

    /** The keys each row must have, the first being the one shown first. */
    protected String[] keys() {
        return new String[]{"sunm", "subid", "present", "absent", "attpercent"};
    }

    protected int rowLayout() {
        return R.layout.attendance_subject_row;
    }

    /** Fills the row's own first column(s); present, absent and percent are filled for all. */
    protected void bind(View row, JSONObject r) throws JSONException {
        ((TextView) row.findViewById(R.id.attsubject)).setText(r.getString("sunm"));
    }

    /** Whether a row opens its day-wise detail. */
    protected boolean opensDetail() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attendance, container, false);

        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        rotateLoading.start();
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        list = (ListView) view.findViewById(R.id.attendance_list);
        // A tap only reaches this listener while isEnabled is true, so subclasses whose
        // opensDetail returns false never open the dialog.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                JSONObject r = rows.get(position);
                Bundle bundle = new Bundle();
                // Each value is copied as a string, and optString gives "" for any key a
                // subclass's keys() does not require.
                bundle.putString("month", r.optString("sunm"));
                bundle.putString("present", r.optString("present"));
                bundle.putString("absent", r.optString("absent"));
                bundle.putString("attpercent", r.optString("attpercent"));
                bundle.putString("subid", r.optString("subid"));

                AttendanceDilog_Clg dialog = new AttendanceDilog_Clg();
                dialog.setArguments(bundle);
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(getFragmentManager(), "AttendanceDilog_Clg");
            }
        });

        // A missing login key reads as null, and string concatenation writes that into the URL as
        // the text null.
        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = prefs.getString("Ins_Type", null);
        serurl = prefs.getString("serurl", null);
        String Stuid = prefs.getString("Stuid", null);
        String clcd = prefs.getString("clcd", null);
        String aycd = prefs.getString("aycd", null);
        String clid = prefs.getString("clid", null);

        // The summary: subid 0 and "subject" or "month" in place of AttendanceDilog_Clg's subid
        // and "detailper".
        String url = serurl + "StuAttendance/" + clcd + "/" + aycd + "/" + Stuid + "/0/" + clid + "/" + summary();
        // With clcd 10, aycd 5, Stuid 77 and clid 3, the path after serurl is
        // StuAttendance/10/5/77/0/3/subject.
        Log.d(cacheName(), url);

        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is stopped before parsing, so it is hidden even if the reply
                        // is rejected.
                        rotateLoading.stop();
                        // The reply is cached before it is parsed, so a reply that setJSONData
                        // rejects is still stored and replayed on the next failure. getActivity()
                        // is null once the fragment is detached, and the resulting exception is
                        // caught below.
                        try {
                            SharedPreferences.Editor saveData = getActivity()
                                    .getSharedPreferences(cacheName(), Context.MODE_PRIVATE).edit();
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
                    // "no" marks an absent cache, and the length check skips a cache that holds an
                    // empty string.
                    String data = getActivity().getSharedPreferences(cacheName(), Context.MODE_PRIVATE)
                            .getString("data", "no");
                    // The cached rows are drawn first and the error snackbar is shown after them,
                    // so the user sees the older data with the banner on top.
                    if (!data.equalsIgnoreCase("no") && data.length() > 0) {
                        setJSONData(data);
                    }

                    // When the device reports a connected network, the failure is put down to the
                    // server; otherwise the no-internet text is used.
                    String message = CheckInternetConnection.getConnectivityStatusOnly(getActivity())
                            ? "Something is wrong try again..." : "No internet connection !!!";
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
            // IMMEDIATE puts this request ahead of normal-priority requests waiting in the shared
            // Volley queue.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        // The tag is cacheName(), so each subclass's request carries its own tag.
        AppController.getInstance().addToRequestQueue(jsonRequest, cacheName());

        return view;
    }

    /**
     * Reads {"AttendanceResult":[{...keys()}]}.
     */
    private void setJSONData(String data) {
        try {
            hdrtxt.setText("Attendance");
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            // A reply without an AttendanceResult array throws here, and the catch shows the short
            // error snackbar.
            JSONArray jArray = new JSONObject(data).getJSONArray("AttendanceResult");

            // If a later row fails the key check, rows keeps the rows accepted before it, while
            // the list keeps its previous adapter.
            rows.clear();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                // getString throws for a missing key, so one row lacking any key from keys()
                // aborts the whole parse.
                for (String key : keys()) {
                    row.getString(key);
                }
                rows.add(row);
            }

            // A fresh adapter is made on every parse, and setAdapter is posted to the list's queue
            // so it runs after the current UI work.
            adapter1 = new CustomAdapter();
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row; callers that need the row read
            // rows.get(position).
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // The same answer for every row: either all rows are tappable or none are.
            return opensDetail();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its old text, so bind and the three setText calls below must
            // overwrite every field they own.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(rowLayout(), parent, false);
            }
            JSONObject r = rows.get(position);
            try {
                bind(convertView, r);
            } catch (JSONException e) {
                // setJSONData kept only rows that have every key.
            }
            ((TextView) convertView.findViewById(R.id.attpresent)).setText(r.optString("present"));
            ((TextView) convertView.findViewById(R.id.attabsent)).setText(r.optString("absent"));
            ((TextView) convertView.findViewById(R.id.attpercent)).setText(r.optString("attpercent") + "%");

            LinearLayout row = (LinearLayout) convertView.findViewById(R.id.Lin);
            // Rows alternate in colour: position 0 is white, 1 is gray, 2 is white again.
            row.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.gray);
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must hold focus to receive key events at all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is handled on key-up only. Returning true consumes it, so the
                // activity's own back handling does not run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // The match on "College" is exact and case-sensitive, and a null Ins_Type
                    // gives HomeFragmentNew.
                    Fragment home = "College".equals(Ins_Type) ? new HomeFragmentNewClg() : new HomeFragmentNew();
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, home).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
