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
import org.json.JSONObject;

/**
 * Subject-wise attendance (subject, present, absent, percent); tapping a subject opens
 * AttendanceDilog_Clg with its day-by-day detail. MainFragments.AttendanceFragmentPer is this
 * screen with the school's cache name.
 */
public class AttendanceClgFragment extends Fragment {

    CoordinatorLayout coordinatorLayout;
    RotateLoading layout;
    ListView list;
    TextView hdrtxt;
    CustomAdapter adapter1;

    ArrayList<String> Subid = new ArrayList<>();
    ArrayList<String> Subject = new ArrayList<>();
    ArrayList<String> Present = new ArrayList<>();
    ArrayList<String> Absent = new ArrayList<>();
    ArrayList<String> Percent = new ArrayList<>();

    String serurl, Ins_Type;
    StringRequest jsonRequest;

    /**
     * SharedPreferences file (key "data") that caches the last reply; also the request tag. The
     * hosts blank this file on a year or child switch.
     */
    protected String cacheName() {
        return "AttendanceClgFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attendance, container, false);

        layout = (RotateLoading) view.findViewById(R.id.rotateloading);
        layout.start();
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        list = (ListView) view.findViewById(R.id.attendance_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("month", Subject.get(position));
                bundle.putString("present", Present.get(position));
                bundle.putString("absent", Absent.get(position));
                bundle.putString("attpercent", Percent.get(position));
                bundle.putString("subid", Subid.get(position));

                AttendanceDilog_Clg dialog = new AttendanceDilog_Clg();
                dialog.setArguments(bundle);
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(getFragmentManager(), "AttendanceDilog_Clg");
            }
        });

        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = prefs.getString("Ins_Type", null);
        serurl = prefs.getString("serurl", null);
        String Stuid = prefs.getString("Stuid", null);
        String clcd = prefs.getString("clcd", null);
        String aycd = prefs.getString("aycd", null);
        String clid = prefs.getString("clid", null);

        // Subject summary: subid 0 and "subject" in place of AttendanceDilog_Clg's subid and
        // "detailper".
        String url = serurl + "StuAttendance/" + clcd + "/" + aycd + "/" + Stuid + "/0/" + clid + "/subject";
        Log.d(cacheName(), url);

        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        layout.stop();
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
                    layout.stop();
                    String data = getActivity().getSharedPreferences(cacheName(), Context.MODE_PRIVATE)
                            .getString("data", "no");
                    if (!data.equalsIgnoreCase("no") && data.length() > 0) {
                        setJSONData(data);
                    }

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
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, cacheName());

        return view;
    }

    /**
     * Reads {"AttendanceResult":[{subid, sunm, present, absent, attpercent}]}.
     */
    private void setJSONData(String data) {
        try {
            hdrtxt.setText("Attendance");
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            JSONArray jArray = new JSONObject(data).getJSONArray("AttendanceResult");

            Subid.clear();
            Subject.clear();
            Present.clear();
            Absent.clear();
            Percent.clear();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                Subid.add(row.getString("subid"));
                Subject.add(row.getString("sunm"));
                Present.add(row.getString("present"));
                Absent.add(row.getString("absent"));
                Percent.add(row.getString("attpercent"));
            }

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
            return Subid.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.attendance_subject_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.attsubject)).setText(Subject.get(position));
            ((TextView) convertView.findViewById(R.id.attpresent)).setText(Present.get(position));
            ((TextView) convertView.findViewById(R.id.attabsent)).setText(Absent.get(position));
            ((TextView) convertView.findViewById(R.id.attpercent)).setText(Percent.get(position) + "%");

            LinearLayout row = (LinearLayout) convertView.findViewById(R.id.Lin);
            row.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.gray);
            return convertView;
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
                    Fragment home = "College".equals(Ins_Type) ? new HomeFragmentNewClg() : new HomeFragmentNew();
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, home).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
