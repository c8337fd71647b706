/*
 * Shows a student's yearly schedule as a list. When the view is created, it builds a GET URL from
 * values saved in the "loginSaved" preferences and queues a Volley request. The JSON reply is
 * parsed into four parallel lists, which a private adapter renders one row per index. A successful
 * body is also stored under "data" in the "CalanderFragment" preferences, and a failed request
 * replays that stored copy before showing an error snackbar. Pull-to-refresh queues the same
 * request object again, so it always fetches the URL built when the view was created.
 */
package com.landario.champ.SubFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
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
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalanderFragment extends Fragment {

    /**
     * Stays null until the first successful parse; each later parse replaces it with a new
     * instance.
     */
    public CustomAdapter adapter1;
    CardView cardview;
    ListView list;
    TextView hdrtxt;
    String serurl;

    StringRequest jsonRequest;
    /**
     * DatFrom, DatTo, Dy and Occ are parallel lists: index i in each list describes the same
     * schedule row.
     */
    ArrayList<String> DatFrom = new ArrayList<String>();
    ArrayList<String> DatTo = new ArrayList<String>();
    ArrayList<String> Dy = new ArrayList<String>();
    ArrayList<String> Occ = new ArrayList<String>();
    private SwipeRefreshLayout swipeContainer;
    CoordinatorLayout coordinatorLayout;
    RotateLoading rotateLoading;

    public CalanderFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calander, container, false);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        // The spinner runs until one of the two request callbacks stops it.
        rotateLoading.start();
        cardview= (CardView) view.findViewById(R.id.cardview);

        coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout)  view.findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {


                        // The refresh indicator is cleared right after queueing, not when the
                        // reply arrives; both callbacks clear it again. Any exception here is
                        // ignored, including the one raised when adapter1 is still null before the
                        // first parse.
                        try {

                            AppController.getInstance().addToRequestQueue(jsonRequest, "CalanderFragment");
                            adapter1.notifyDataSetChanged();

                            swipeContainer.setRefreshing(false);
                        } catch (Exception e) {
                        }

                    }
                });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);



        list = (ListView)view.findViewById(R.id.rating_list);
        hdrtxt=(TextView)view.findViewById(R.id.hdrtxt);

        // Missing keys come back as null, which string concatenation writes into the URL as the
        // text "null".
        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl=      prefs.getString("serurl",  null);
        String stuid = prefs.getString("Stuid",  null);
        String cincode = prefs.getString("clcd",  null);
        String ayear = prefs.getString("aycd",  null);
        String clid = prefs.getString("clid",  null);
        String scid = prefs.getString("scid",  null);
        String dbstring=      prefs.getString("DbCnString",  null);

        // With serurl "S/" and the values C, Y, U, L, X, this gives
        // "S/StuSchedule/C/Y/U/L/X/0/Calender".
        String url = serurl+"StuSchedule/"+cincode+"/"+ayear+"/"+stuid+"/"+clid+"/"+scid+"/0/Calender" ;
        Log.d("url",url);


        // The listener caches the raw body before parsing, so even a body that later fails to
        // parse is kept for the error path.
        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                rotateLoading.stop();
                swipeContainer.setRefreshing(false);
                try {

                    // commit() writes synchronously, so the cache is updated before setJSONData
                    // runs.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("CalanderFragment", Context.MODE_PRIVATE).edit();
                    editor.putString("data", response);
                    editor.commit();
                    setJSONData(response);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Fall back to the last cached response, if any
                    SharedPreferences prefs = getActivity().getSharedPreferences("CalanderFragment", Context.MODE_PRIVATE);
                    // "no" is the marker for an empty cache; a stored body equal to "no", ignoring
                    // case, would also be skipped.
                    String data=      prefs.getString("data",  "no");
                    if(!data.equalsIgnoreCase("no")) {
                        setJSONData(data);
                    }


                    // Connectivity only picks the message; both snackbars stay until dismissed,
                    // and both branches stop the spinner.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                    }
                } catch (Exception e) { }

            }
        }){
            // IMMEDIATE lets Volley dispatch this request ahead of lower-priority requests waiting
            // in the queue.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };


        AppController.getInstance().addToRequestQueue(jsonRequest, "CalanderFragment");


        return view;
    }

    private void setJSONData(String response)
    {
        try {

            // The header text and the animation run on every parse, including replays of the
            // cached body.
            hdrtxt.setText("Yearly Calander");

            ViewAnimator
                    .animate(hdrtxt)
                    .translationX(-500, 0)
                    .andAnimate(cardview)
                    .dp().translationY(1000, 0)
                    .decelerate()
                    .duration(900)
                    .start();
            JSONObject receivedObject = new JSONObject(response);
            Log.d("HttpResponse", response);
            // A missing "GetSchedulesResult" key throws JSONException, which the catch below
            // handles.
            JSONArray receivedJSONArray = receivedObject.getJSONArray("GetSchedulesResult");

            // Clearing first makes each reply replace the rows instead of appending to them.
            DatFrom.clear();
            DatTo.clear();
            Dy.clear();
            Occ.clear();
            for (int i = 0; i < receivedJSONArray.length(); i++) {
                // "dt" holds the range as "from-to"
                String[] parts = receivedJSONArray.getJSONObject(i).getString("dt").split("-");
                // split("-") cuts at every hyphen, so "a-b-c" gives from "a" and to "b" and drops
                // "c"; a value with no hyphen makes parts[1] throw.
                DatFrom.add(parts[0]);
                DatTo.add(parts[1]);
                Dy.add(receivedJSONArray.getJSONObject(i).getString("nod"));
                Occ.add(receivedJSONArray.getJSONObject(i).getString("occname"));



            }

            // The attached adapter reads these lists until the new one is set.
            if (adapter1 != null) adapter1.notifyDataSetChanged();
            adapter1 = new CustomAdapter(getActivity());
            // post() runs setAdapter later on the list's own message queue, after this method
            // returns.
            list.post(new Runnable() {

                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });
        }catch(Exception ex)
        {
            // A row that failed part-way leaves the lists filled up to Occ, the last one.
            if (adapter1 != null) adapter1.notifyDataSetChanged();
            // Unlike the request-error snackbars, this one is short-lived and keeps the default
            // background.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }

    }

    /**
     * Reads the fragment's lists directly rather than copies, so any change to them shows up on
     * the next notify or rebind.
     */
    private class CustomAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater inflater=null;
        public CustomAdapter(FragmentActivity activity) {

            context=activity;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {

            // The count comes from Occ, the last list filled, so each index is valid in every list
            // even after a row that failed to parse.
            return Occ.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning false makes every row unselectable and unclickable.
         */
        public boolean isEnabled(int position) {

            return false;

        }

        /**
         * Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only once
         * per inflated row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.calander_sub_row, null);
                holder=new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)convertView.getTag();
            }

            holder.from.setText(DatFrom.get(position));
            holder.too.setText(DatTo.get(position));
            holder.statustext.setText(Dy.get(position));
            holder.type.setText(Occ.get(position));


            // Rows alternate backgrounds: position 0 is white, 1 is gray, 2 is white, and so on.
            if (position % 2 == 0) {
                holder.bar.setBackground(getResources().getDrawable(R.color.white));
            } else {
                holder.bar.setBackground(getResources().getDrawable(R.color.gray));
            }

            return convertView;
        }
        /**
         * Caches the row's child views so rebinding a recycled row skips the lookups.
         */
        private class ViewHolder {
            TextView type,too,from,statustext;
            LinearLayout bar;

            ViewHolder(View convertView) {

                type=(TextView)convertView.findViewById(R.id.type);
                from=(TextView)convertView.findViewById(R.id.from);
                too=(TextView)convertView.findViewById(R.id.too);
                statustext=(TextView)convertView.findViewById(R.id.statustext);
                bar=(LinearLayout)convertView.findViewById(R.id.bar);

            }
        }
    }
}
