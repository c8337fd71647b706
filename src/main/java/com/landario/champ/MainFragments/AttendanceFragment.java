package com.landario.champ.MainFragments;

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
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Day-wise attendance summed per month: month, working days, present, absent and percent.
 */
public class AttendanceFragment extends Fragment {

    private static final String TAG = "AttendanceFragment";

    CoordinatorLayout coordinatorLayout;
    RotateLoading layout;
    ListView list;
    TextView hdrtxt;
    CustomAdapter adapter1;

    ArrayList<String> Month = new ArrayList<>();
    ArrayList<String> Wrkdays = new ArrayList<>();
    ArrayList<String> Present = new ArrayList<>();
    ArrayList<String> Absent = new ArrayList<>();
    ArrayList<String> Percent = new ArrayList<>();

    String serurl, Ins_Type;
    StringRequest jsonRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attendance, container, false);

        layout = (RotateLoading) view.findViewById(R.id.rotateloading);
        layout.start();
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        list = (ListView) view.findViewById(R.id.attendance_list);

        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = prefs.getString("Ins_Type", null);
        serurl = prefs.getString("serurl", null);
        String Stuid = prefs.getString("Stuid", null);
        String clcd = prefs.getString("clcd", null);
        String aycd = prefs.getString("aycd", null);
        String clid = prefs.getString("clid", null);

        String url = serurl + "StuAttendance/" + clcd + "/" + aycd + "/" + Stuid + "/0/" + clid + "/month";
        Log.d(TAG, url);

        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        layout.stop();
                        try {
                            SharedPreferences.Editor saveData = getActivity()
                                    .getSharedPreferences("AttendanceFragment", Context.MODE_PRIVATE).edit();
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
                    String data = getActivity().getSharedPreferences("AttendanceFragment", Context.MODE_PRIVATE)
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

        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);

        return view;
    }

    /**
     * Reads {"AttendanceResult":[{month, wrkdays, present, absent, attpercent}]}.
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

            Month.clear();
            Wrkdays.clear();
            Present.clear();
            Absent.clear();
            Percent.clear();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject row = jArray.getJSONObject(i);
                Month.add(row.getString("month"));
                Wrkdays.add(row.getString("wrkdays"));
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
            return Month.size();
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
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.attendance_month_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.attmonth)).setText(Month.get(position));
            ((TextView) convertView.findViewById(R.id.attwrkdays)).setText(Wrkdays.get(position));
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
