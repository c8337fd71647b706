/*
 * Shows a student's assessment schedule as a list. onCreateView builds a GET request from values
 * saved in the "loginSaved" preferences and queues it; the response listener caches the raw body
 * and hands it to setJSONData. setJSONData parses the body into five parallel lists that
 * CustomAdapter reads by position, so entry i of every list describes the same assessment. When
 * the request fails, the last cached body is rendered instead and a snackbar reports either a
 * server problem or missing connectivity. Tapping a row adds AssesmenSubFragment on top of this
 * one, passing that row's assid.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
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

public class AssesmenFragment extends Fragment {
    /**
     * Parallel lists that setJSONData fills together from the occname, frdt, todt, status and
     * assid fields. They must stay the same length, because getView indexes all of them with one
     * position while getCount counts only assid.
     */
    ArrayList<String> Assmt=new ArrayList<String>();
    ArrayList<String> Stdt=new ArrayList<String>();
    ArrayList<String> endt=new ArrayList<String>();
    ArrayList<String> Status=new ArrayList<String>();
    ArrayList<String> assid=new ArrayList<String>();

    CoordinatorLayout coordinatorLayout;

    public CustomAdapter adapter1;
    ListView list;
    /**
     * Built once in onCreateView and queued again by the swipe-to-refresh listener, so a refresh
     * repeats the same URL with the preference values read at creation time.
     */
    StringRequest jsonRequest;
    RotateLoading rotateLoading;
    String serurl;
    TextView hdrtxt;
    private SwipeRefreshLayout swipeContainer;
    CardView cardview;


    public AssesmenFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view   = inflater.inflate(R.layout.fragment_assesmen, container, false);

        rotateLoading=(RotateLoading)view.findViewById(R.id.rotateloading);
        // The spinner keeps running until one of jsonRequest's listeners stops it, so it stays
        // visible for the whole first load.
        rotateLoading.start();

        cardview=(CardView)view.findViewById(R.id.cardview);

        coordinatorLayout=(CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Refresh only queues the request again; the rows change later, when onResponse calls
        // setJSONData. Before the first successful parse adapter1 is still null, and the resulting
        // exception ends in the empty catch, leaving the refresh indicator for the response or
        // error listener to clear.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {

                try
                {


                    AppController.getInstance().addToRequestQueue(jsonRequest, "AssesmenFragment");

                    adapter1.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                }

                catch (Exception ex)
                {

                }
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        list=(ListView)view.findViewById(R.id.rating_list);


        hdrtxt=(TextView)view.findViewById(R.id.hdrtxt);
        // Each variable path segment of the request comes from these preferences. A missing key
        // returns null, and string concatenation turns it into the text "null" inside the URL.
        SharedPreferences preferences = getActivity().getSharedPreferences("loginSaved",Context.MODE_PRIVATE);
        serurl = preferences.getString("serurl", null);
        String stuid = preferences.getString("Stuid",null);
        String clcd = preferences.getString("clcd",null);
        String aycd=preferences.getString("aycd",null);
        String clid=preferences.getString("clid",null);
        String scid=preferences.getString("scid",null);
        String txtSchoolDb=preferences.getString("DbCnString",null);

        // The segments are joined in a fixed order and end with a literal "0" and the literal
        // "ASSM". AssesmenSubFragment builds the same layout but puts the chosen assid where this
        // one has "0" and ends with "ASSD".
        String urlassessment = serurl + "StuSchedule/"+ clcd +"/"+aycd+"/"+stuid+"/"+clid+"/"+scid+"/"+"0"+"/ASSM";

        Log.d("url",urlassessment);

        jsonRequest = new StringRequest(Request.Method.GET, urlassessment, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Both the first load and a pull-to-refresh end here, so both indicators
                        // are cleared before parsing, even if parsing then fails.
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                        try
                        {

                            // Cache the last response for offline display
                            SharedPreferences sp = getActivity().getSharedPreferences("AssesmenFragment", Context.MODE_PRIVATE);
                            // commit writes synchronously. The body is stored before parsing, so
                            // an unparsable response still replaces the previous cached copy.
                            SharedPreferences.Editor Ed = sp.edit();
                            Ed.putString("data", response);
                            Ed.commit();


                            setJSONData(response);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                try
                {
                    SharedPreferences sp = getActivity().getSharedPreferences("AssesmenFragment", Context.MODE_PRIVATE);


                    // The "no" default marks an empty cache. A cached body is rendered only when
                    // one has been stored, and the error snackbar below is still shown on top of
                    // it.
                    String data=sp.getString("data","no");



                    if(!data.equalsIgnoreCase("no"))
                    {
                        setJSONData(data);
                    }

                    // The message depends on current connectivity: with a connection the failure
                    // is reported as a server-side problem, without one as missing internet. Both
                    // snackbars are indefinite, so they stay until dismissed or replaced.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout,
                                        "Something is wrong try again...",
                                        Snackbar.LENGTH_INDEFINITE);

                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                    } else {

                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout,
                                        "No internet connection !!!",
                                        Snackbar.LENGTH_INDEFINITE);

                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);
                    }

                }
                catch (Exception ex)
                {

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

        // This is the first load; the same request object is queued again on each refresh.
        AppController.getInstance().addToRequestQueue(jsonRequest, "AssesmenFragment");




        return view;
    }


    /**
     * Parses a body shaped like {"GetSchedulesResult":[{...},...]} and rebuilds the list. It is
     * called both with fresh responses and with the cached body from onErrorResponse.
     */
    private void setJSONData(String respnce)
    {
        try {

            hdrtxt.setText("Assesment");

            // Moves the header from -500 to 0 on X and the card from 1000 to 0 dp on Y over 900 ms
            // with deceleration. The entrance replays on every successful parse, including each
            // refresh.
            ViewAnimator
                    .animate(hdrtxt)
                    .translationX(-500,0)
                    .andAnimate(cardview)
                    .dp()
                    .translationY(1000,0)
                    .decelerate()
                    .duration(900)
                    .start();

            JSONObject jsonResponse = new JSONObject(respnce);

            Log.d("HttpResponse", respnce);

            JSONArray mArray = jsonResponse.getJSONArray("GetSchedulesResult");
            // All five lists are cleared before the loop, and an empty array leaves them empty. If
            // a field is missing, getString throws mid-loop; the lists then keep only the rows
            // read so far, and the catch shows a snackbar.
            Assmt.clear();
            Stdt.clear();
            endt.clear();
            Status.clear();
            assid.clear();
            for (int i = 0; i < mArray.length(); i++) {

                Assmt.add(mArray.getJSONObject(i).getString("occname"));

                Stdt.add(mArray.getJSONObject(i).getString("frdt"));

                endt.add(mArray.getJSONObject(i).getString("todt"));

                Status.add(mArray.getJSONObject(i).getString("status"));

                assid.add(mArray.getJSONObject(i).getString("assid"));
            }

            // A new adapter over the same lists is created on each parse. setAdapter is posted to
            // the ListView's queue, so it runs on the UI thread after the current pass.
            adapter1 = new CustomAdapter(getActivity());

            list.post(new Runnable() {

                @Override
                public void run() {

                    list.setAdapter(adapter1);
                }
            });

        }

        catch (Exception ex)
        {
            // This snackbar keeps its default background and recolours only the text, unlike the
            // red snackbars in onErrorResponse.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout,
                            "Something went wrong Try again later !!!",
                            Snackbar.LENGTH_LONG);


            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }

    }

    /**
     * Reads the enclosing fragment's lists directly instead of holding a copy, so a later
     * setJSONData changes what it returns.
     */
    private class CustomAdapter extends BaseAdapter

    {

        private LayoutInflater inflater = null;
        Context context;



        public CustomAdapter(FragmentActivity parentContext) {

            context=parentContext;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }




        @Override
        public int getCount() {
            return assid.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning false for every row turns off the ListView's own selection and item clicks.
         * Taps are handled by the listener that getView sets on each row's layout.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View vi, ViewGroup parent) {


            ViewHolder holder;

            // A recycled view keeps its ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (vi == null) {

                vi = inflater.inflate(R.layout.assesment_sub_row, null);
                holder = new ViewHolder(vi);

                vi.setTag(holder);


            } else {
                holder = (ViewHolder) vi.getTag();

            }

            holder.type.setText(Assmt.get(position));
            holder.date.setText("From " + Stdt.get(position) + "  To " + endt.get(position));


            // Status is trimmed and compared case-insensitively. " done " or "DONE" shows a green
            // "C"; any other value, including an empty string, shows a red "P".
            if(Status.get(position).trim().equalsIgnoreCase("Done"))
            {
                holder.statustext.setText("C");
                holder.statustext.setBackgroundResource(R.drawable.green_cir);

            }
            else
            {
                holder.statustext.setText("P");
                holder.statustext.setBackgroundResource(R.drawable.red_cir);
            }

            // The background is set on every bind because a recycled row still carries the colour
            // of its previous position. Position 0 is white, 1 is gray and 2 is white again.
            if(position % 2 == 0)
            {
                holder.row.setBackground(getResources().getDrawable(R.color.white));
            }
            else
            {
                holder.row.setBackground(getResources().getDrawable(R.color.gray));
            }

            // The listener is replaced on each bind so it captures this position's assid. The
            // detail fragment is added over this one in frame_container, not swapped in, and with
            // no back-stack entry; AssesmenSubFragment removes itself on the Back key, which shows
            // this list again.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fragment fragment = new AssesmenSubFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("assid", assid.get(position));
                    fragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.frame_container, fragment);
                    fragmentTransaction.commit();


                }
            });




            return vi;
        }


        /**
         * The constructor looks up only the four views that getView uses.
         */
        private class ViewHolder {


            TextView type;
            TextView date;
            TextView amount;
            TextView statustext;
            LinearLayout statusback;
            LinearLayout row;
            ImageView statusimage;

            ViewHolder(View v) {

                type = (TextView) v.findViewById(R.id.type);
                date = (TextView) v.findViewById(R.id.date);
                statustext = (TextView) v.findViewById(R.id.statustext);
                row=(LinearLayout)v.findViewById(R.id.Lin);


            }

        }


    }



}
