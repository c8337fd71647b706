/*
 * Dialog that lists day-by-day attendance for one subject. onCreateView reads the arguments,
 * builds a GET URL from the server base and identifiers saved under "loginSaved" plus the subject
 * id, keeps the Volley request in jsonRequest and queues it; swipe-to-refresh queues that same
 * object again. A successful response goes to setJSONData, which refills parallel lists that
 * CustomAdapter reads by position, while a failed one shows a red snackbar whose text depends on
 * connectivity. onResume sizes the dialog window before the base class resumes it.
 */
package com.landario.champ.SubFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceDilog_Clg extends DialogFragment {
    ListView list;
    /**
     * Parallel lists: index i in each describes the same attendance row. setJSONData clears and
     * refills all five together.
     */
    ArrayList<String> dates = new ArrayList<String>();
    ArrayList<String> Period1 = new ArrayList<String>();
    ArrayList<String> days = new ArrayList<String>();
    ArrayList<String> statuses = new ArrayList<String>();
    /**
     * Holds the text for each row's percent column; setJSONData adds an empty string per row, so
     * that column stays blank.
     */
    ArrayList<String> attpercent1 = new ArrayList<String>();
public CustomAdapter adapter0;
    /**
     * Built once in onCreateView and reused by the refresh listener rather than rebuilt.
     */
    StringRequest jsonRequest;
    TextView hdrtxt;
    /**
     * subid comes from the arguments and becomes a path segment of the request URL; serurl is the
     * URL prefix read from shared preferences.
     */
    String month,present,absent,attpercent,subid,serurl;
    ImageView close;
    CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeContainer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.attendance_dilog_clg, container, false);
        // Read the dialog arguments
        Bundle bundle = this.getArguments();
        // getArguments() must be non-null here, since its getters are called straight away.
        month = bundle.getString("month");
        present = bundle.getString("present");
        absent = bundle.getString("absent");
        attpercent = bundle.getString("attpercent");
        subid = bundle.getString("subid");
        close = (ImageView) rootView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 try {
                     // The stored request is queued again, and the spinner is stopped at once
                     // instead of when the reply arrives. Before any rows have been parsed
                     // adapter0 is still null, so the notify call throws and is swallowed; the
                     // response or error listener then clears the spinner.
                     AppController.getInstance().addToRequestQueue(jsonRequest, "AttendenceDilogClg");
                     adapter0.notifyDataSetChanged();
                     swipeContainer.setRefreshing(false);
                 } catch (Exception e) {
                }
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        list = (ListView)rootView.findViewById(R.id.listView2);
        hdrtxt =  (TextView)rootView.findViewById(R.id.hdrtxt);
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // serurl is used as a plain prefix, so it must end with the separator the path needs. A
        // missing preference concatenates as the text "null".
        serurl = sharedpreferences.getString("serurl", null);
        String stuid = sharedpreferences.getString("Stuid", null);
        String clcd = sharedpreferences.getString("clcd", null);
        String aycd = sharedpreferences.getString("aycd", null);
        String clid = sharedpreferences.getString("clid", null);
        sharedpreferences.getString("DbCnString", null);
        // With clcd=C1, aycd=A2, stuid=S3, subid=X4 and clid=L5 the path becomes serurl +
        // "StuAttendance/C1/A2/S3/X4/L5/detailper".
        final String url = serurl + "StuAttendance/" + clcd + "/" + aycd + "/" + stuid + "/" +subid+"/"+ clid+"/detailper";
        Log.d("AttendanceClgFragment", "AttendanceClgFragment: " + url);
        Log.d("HttpResponse", url);
        jsonRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                // The spinner is cleared before parsing, so it stops even when the body fails to
                // parse.
                swipeContainer.setRefreshing(false);
                try {
                    setJSONData(response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
             try {
                 // Being connected means the request itself failed, so a retry message is shown;
                 // otherwise the message reports no connection. Both snackbars stay until
                 // dismissed.
                 if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                     Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                     View sbView = snackbar.getView();
                     sbView.setBackgroundColor(Color.RED);
                     // Looks up the snackbar's message view so its text can be turned white
                     // against the red background.
                     TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                     textView.setTextColor(Color.WHITE);
                     snackbar.show();
                     swipeContainer.setRefreshing(false);
                 } else {
                     Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                     View sbView = snackbar.getView();
                     sbView.setBackgroundColor(Color.RED);
                     TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                     textView.setTextColor(Color.WHITE);
                     snackbar.show();
                     swipeContainer.setRefreshing(false);
                 }
             } catch (Exception e) {
             }
            }
        }){
            @Override
            public Priority getPriority() {
                // IMMEDIATE lets Volley dispatch this request ahead of queued requests with lower
                // priority.
                return Priority.IMMEDIATE;
            }
        };
        // The first load uses the tag "AttendenceDilogPre" and refreshes use "AttendenceDilogClg",
        // so cancelling the queue by one tag does not affect requests queued under the other.
        AppController.getInstance().addToRequestQueue(jsonRequest,"AttendenceDilogPre");
        return rootView;
    }

    /**
     * Expects an object whose "AttendanceResult" array holds elements with "atdt", "day" and
     * "atstatus". An element {"day":"Mon","atstatus":"P"} without "atdt" throws, which leaves the
     * lists partly filled and shows the snackbar below.
     */
    private void setJSONData(String response) {
        try {
            hdrtxt.setText("Attendence Detail");
            ViewAnimator.animate(hdrtxt).translationX(-500, 0).decelerate().duration(900).start();
            JSONObject jObj = new JSONObject(response);
            JSONArray jsonMainNode = jObj.getJSONArray("AttendanceResult");
            Log.d("HttpResponse",jsonMainNode.toString());
            // Clearing first makes a refresh replace the rows instead of appending copies of them.
            dates.clear();
            Period1.clear();
            days.clear();
            statuses.clear();
            attpercent1.clear();
            for(int i=0;i<jsonMainNode.length();i++)
            {
                dates.add(jsonMainNode.getJSONObject(i).getString("atdt"));
                Period1.add(jsonMainNode.getJSONObject(i).getString("day"));
                // The "day" field is stored in both Period1 and days; the row shows days
                // in its second column.
                days.add(jsonMainNode.getJSONObject(i).getString("day"));
                statuses.add(jsonMainNode.getJSONObject(i).getString("atstatus"));
                attpercent1.add("");
                // A new adapter is made and posted on every iteration; the last posted one wins
                // and reads the shared lists. An empty array leaves the previous adapter in place,
                // notified below that its lists are now empty.
                adapter0 = new CustomAdapter(getActivity());
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(adapter0);
                    }
                });
            }
            // The null check covers a first response with an empty array, when no adapter has been
            // created yet.
            if (adapter0 != null) adapter0.notifyDataSetChanged();
        }
        catch (Exception e){
            // Unlike the network error snackbars, this one keeps the default background and
            // dismisses itself after a short time.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Holds no data of its own: every call reads the enclosing dialog's lists, so new data appears
     * after notifyDataSetChanged.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater=null;
        public CustomAdapter(FragmentActivity mainActivity){
            context=mainActivity;
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public int getCount() {
            // Row count follows dates; the other lists must be at least this long.
            return  dates.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the boxed position, not row data; callers must index the lists themselves.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.attendance_dilog_clg_row, null);
                holder = new AttendanceDilog_Clg.CustomAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AttendanceDilog_Clg.CustomAdapter.ViewHolder) convertView.getTag();
            }
            holder.date.setText(dates.get(position));
            holder.day.setText(days.get(position));
            holder.status.setText(statuses.get(position));
            holder.percent.setText(attpercent1.get(position));
              // "P" is green and "A" uses the action bar colour. Any other status sets no colour,
              // so the text keeps whatever colour the recycled view last had.
              if(statuses.get(position).equalsIgnoreCase("P"))
              {
                  holder.status.setTextColor(getResources().getColor(R.color.btngrn));
              }
              else if(statuses.get(position).equalsIgnoreCase("A"))
              {
                  holder.status.setTextColor(getResources().getColor(R.color.actionbar_background));
              }
            // Rows are striped by position: 0 and 2 are white, 1 and 3 are gray.
            if (position % 2 == 0) {
                holder.row.setBackground(getResources().getDrawable(R.color.white));
            } else {
                holder.row.setBackground(getResources().getDrawable(R.color.gray));
            }
            return convertView;
        }
        /**
         * Maps the row layout to fields: the date goes in Slno, the day in one, the status in two
         * and the percent in three.
         */
        private class ViewHolder {
            TextView date, day, status,textpre,percent;
            ImageView arow;
            LinearLayout row;
            ViewHolder(View view){
                date = (TextView) view.findViewById(R.id.Slno);
                day = (TextView) view.findViewById(R.id.one);
                status = (TextView) view.findViewById(R.id.two);
                textpre = (TextView) view.findViewById(R.id.textpre);
                arow = (ImageView) view.findViewById(R.id.proimg);
                percent = (TextView) view.findViewById(R.id.three);
                row  = (LinearLayout) view.findViewById(R.id.Lin);
            }
        }
        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so taps on the list neither select nor highlight a row.
            return false;
        }
    }

    @Override
    public void onResume() {
        // getDialog() must be non-null, so this fragment has to be shown as a dialog rather than
        // embedded.
        Window window = getDialog().getWindow();
        // Full width, fixed height
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // LayoutParams heights are raw pixels, so 900 gives a different physical height on screens
        // of different density.
        params.height = 900;
        window.setAttributes(params);
        // Call super onResume after sizing
        super.onResume();
    }
}
