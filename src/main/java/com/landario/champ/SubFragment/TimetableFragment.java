/*
 * Shows a class timetable for one weekday chosen in a spinner. Each selection calls
 * gettimetablelist, which builds a GET URL from the saved login preferences and that day, replaces
 * jsonRequest and queues it. A reply is cached together with its day and parsed by setJSONData
 * into six parallel lists, which CustomAdapter draws after an entry animation. On a failed
 * request, the cached text is replayed only when it belongs to the selected day; otherwise the
 * list is emptied. In both cases a red snackbar names the failure. Swipe refresh queues the most
 * recently built request again.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class TimetableFragment extends Fragment {

    CoordinatorLayout coordinatorLayout;
    /**
     * Parallel lists that setJSONData clears and refills together; index i in each list describes
     * the i-th period of the reply.
     */
    ArrayList<String> period = new ArrayList<>();
    ArrayList<String> subject = new ArrayList<>();
    ArrayList<String> staff = new ArrayList<>();
    ArrayList<String> fr = new ArrayList<>();
    ArrayList<String> to = new ArrayList<>();
    ArrayList<String> prtype = new ArrayList<>();

    String serurl;
    ListView list;
    RotateLoading rotateLoading;
    /**
     * Null until the first successful parse; each later parse replaces it.
     */
    public CustomAdapter adapter1;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Replaced by every gettimetablelist call and null before the first one.
     */
    StringRequest jsonRequest;
    TextView hdrtxt;
    CardView cardview;
    Spinner spinnerCustom2;
    /**
     * Holds the day picked last; gettimetablelist receives it as a parameter of the same name.
     */
    String wday;
    /**
     * Spinner positions map straight onto this array: 0 is Monday and 5 is Saturday.
     */
    String [] weekarray ={"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
    String abc="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tt, container, false);

        rotateLoading = v.findViewById(R.id.rotateloading);
        // Stopped by the request callbacks, and by none of the code in this method.
        rotateLoading.start();
        cardview=(CardView)v.findViewById(R.id.cardview);
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                try {
                    // Queues the most recent request again, that is, the day selected last; before
                    // any selection jsonRequest is null and the empty catch absorbs the failure.
                    AppController.getInstance().addToRequestQueue(jsonRequest,"CalanderFragment");
                    // Runs before the reply arrives; new rows appear only when setJSONData
                    // attaches a fresh adapter.
                    adapter1.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                } catch (Exception ex) {
                }
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        list = (ListView) v.findViewById(R.id.rating_list);

        hdrtxt=(TextView)v.findViewById(R.id.hdrtxt);

        // Shows the six day names as plain spinner text.
        ArrayAdapter adp = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, weekarray);

        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        spinnerCustom2 = (Spinner)v.findViewById(R.id.spinnerCustom2);

        spinnerCustom2.setAdapter(adp);


        // A Spinner reports its initial selection once it is laid out, so the first load, for
        // Monday, starts from this callback and not from onCreateView.
        spinnerCustom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, position 2 gives "Wednesday", which is both requested and shown in
                // a toast.
                wday=weekarray[i];
                try{
                    gettimetablelist(wday);
                    Toast.makeText(getContext(), weekarray[i], Toast.LENGTH_LONG).show();}
                catch (Exception e){}
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });




        return v;
    }

    public void gettimetablelist(String wday) {


        // Keys missing from the preferences yield null, which the concatenation writes into the
        // URL as the text null.
        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = prefs.getString("serurl", null);
        String Stuid = prefs.getString("Stuid", null);
        String clcd=prefs.getString("clcd",null);
        String aycd=prefs.getString("aycd",null);
        String clid=prefs.getString("clid",null);
        String scid=prefs.getString("scid",null);
        String dbCnString=prefs.getString("DbCnString",null);

        // With clcd C, aycd A, Stuid 123, clid L, scid S and the day Tuesday, the URL is serurl
        // followed by StuSchedule/C/A/123/L/S/Tuesday/TT.
        String url = serurl + "StuSchedule/" + clcd + "/" + aycd + "/" +Stuid +"/"
         +clid + "/" + scid + "/" + wday + "/" + "TT";
        Log.d("url",url);



        // Each call replaces the stored request, so later refreshes repeat this day.
        jsonRequest = new StringRequest(Request.Method.GET, url,


                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Processs the json
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);
                        try {
                            // One cache for all weekdays, kept with the day it holds, so after an
                            // error it is shown only when that day is the one selected.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("TimeTableFragment", Context.MODE_PRIVATE).edit();
                            editor.putString("data", response);
                            // The callbacks capture the method's wday parameter, so each reply is
                            // cached under the day its own request asked for.
                            editor.putString("day", wday);
                            editor.commit();
                            Log.d("response", response);
                            setJSONData(response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                try {

                    // Show the last cached response, if any
                    SharedPreferences prefs = getActivity().getSharedPreferences("TimeTableFragment", Context.MODE_PRIVATE);
                    String data = prefs.getString("data", "no");
                    // "no" marks an empty cache, and cached text goes through the same parsing as
                    // a live response. Another day's cache is not shown, nor the rows of the day
                    // shown before.
                    if (!data.equalsIgnoreCase("no") && wday.equals(prefs.getString("day", null))) {
                        setJSONData(data);

                    } else {
                        list.setAdapter(null);
                    }

                    // The message depends on whether the device reports a connection; both
                    // branches then stop the loader and the refresh indicator.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity()) == true) {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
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
                } catch (Exception ex) {
                }
            }
        }) {
            // IMMEDIATE lets Volley dispatch this request ahead of queued requests that have lower
            // priority.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        // Queued under this tag, so a Volley cancelAll with the same tag can stop it.
        AppController.getInstance().addToRequestQueue(jsonRequest, "TimetableFragment");




    }

    /**
     * Expects an object whose "GetSchedulesResult" array holds objects with prnm, sunm, emnm,
     * prtype, frtime and totime; a missing key throws and lands in the catch.
     */
    private void setJSONData(String data) {
        try {

            // Slides the header in from 500 px left and the card up from 1000 dp over 900 ms; it
            // runs on every call, including cache replays and calls whose parsing then fails.
            ViewAnimator
                    .animate(hdrtxt)
                    .translationX(-500, 0)
                    .andAnimate(cardview)
                    .dp().translationY(1000, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            JSONObject json = new JSONObject(data);
            Log.d("HttpResponse", data);
            JSONArray jArray = json.getJSONArray("GetSchedulesResult");
            // Clearing first stops a second parse from appending rows from an earlier day.
            period.clear();
            prtype.clear();
            subject.clear();
            staff.clear();
            fr.clear();
            to.clear();
            for (int i = 0; i < jArray.length(); i++) {
                period.add(jArray.getJSONObject(i).getString("prnm"));

                subject.add(jArray.getJSONObject(i).getString("sunm"));

                staff.add(jArray.getJSONObject(i).getString("emnm"));

                prtype.add(jArray.getJSONObject(i).getString("prtype"));

                fr.add(jArray.getJSONObject(i).getString("frtime"));

                to.add(jArray.getJSONObject(i).getString("totime"));
            }
            // The setAdapter call is posted through the list, so it runs on the view's thread
            // after the current callback returns.
            adapter1 = new CustomAdapter(getActivity());
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });
        } catch (Exception ex) {


            // Any parsing failure shows the same short snackbar whatever the connection state.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(FragmentActivity activity) {
            this.context = activity;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }

        @Override
        public int getCount() {
            // period sets the row count, so the other five lists must hold at least as many
            // entries.
            return period.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a data object.
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows ignore taps; this adapter sets no click handler.
         */
        @Override
        public boolean isEnabled(int position) {
                    /// disable click on row

             return false;
         }

    @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Standard recycling: the holder is kept in the view's tag, so the findViewById
            // lookups run once for each inflated row.
            if (view == null) {
                view = inflater.inflate(R.layout.tt_sub_row, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            // A prtype of "Subject", in any letter case, shows the subject and staff name; any
            // other value, say X, shows X in the subject slot.
            if(prtype.get(i).equalsIgnoreCase("Subject")) {
                holder.subj.setText(subject.get(i));
                holder.staf.setText(staff.get(i));
            }else{
                holder.subj.setText(prtype.get(i));
                // Blanking the text is needed because a recycled row would otherwise keep the
                // previous row's staff name.
                holder.staf.setText("");
            }
            // For example, frtime 09:00 and totime 09:45 show as 09:00-09:45.
            holder.ptime.setText(fr.get(i)+"-"+to.get(i));
            holder.slno.setText(period.get(i));

            // Even rows are white and odd rows gray; the colour is set on every bind because a
            // recycled view keeps its old background.
            if (i % 2 == 0) {
                holder.bar.setBackground(getResources().getDrawable(R.color.white));
            } else {
                holder.bar.setBackground(getResources().getDrawable(R.color.gray));
            }
            return view;
        }

        private class ViewHolder {
            TextView subj;
            TextView ptime;
            TextView staf;
            TextView slno;
            LinearLayout bar;


            /**
             * Looks up the row's child views once; staf reads the view with id staff.
             */
            ViewHolder(View view) {
                subj = (TextView) view.findViewById(R.id.subj);
                ptime = (TextView) view.findViewById(R.id.ptime);
                staf = (TextView) view.findViewById(R.id.staff);
                slno = (TextView) view.findViewById(R.id.slno);
                bar = (LinearLayout) view.findViewById(R.id.bar);

            }
        }
    }
}
