/*
 * Shows the detail rows of one assessment, chosen by the assid that AssesmenFragment puts in the
 * arguments bundle. onCreateView builds and queues a GET request from that id plus the
 * "loginSaved" preferences; onResponse hands the body to setJSONData, which fills five parallel
 * lists read by CustomAdapter. No response is cached here, so a failed request only shows a
 * snackbar. Each row's portion button opens PorsionDilog with that row's portion text. onResume
 * installs a Back-key handler that removes this fragment from the activity.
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

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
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

public class AssesmenSubFragment extends Fragment {
    /**
     * onCreateView reads this from the arguments bundle and puts it in the request URL, so the
     * fragment needs arguments set before it is shown.
     */
    String assid;

    /**
     * Parallel lists filled from dt, sunm, portion, status and astpnm. One position indexes all of
     * them, while getCount uses only Subject's size.
     */
    ArrayList<String> Dat=new ArrayList<String>();
    ArrayList<String> Subject=new ArrayList<String>();
    ArrayList<String> Portn=new ArrayList<String>();
    ArrayList<String> vivar=new ArrayList<String>();
    ArrayList<String> Status=new ArrayList<String>();


    CoordinatorLayout coordinatorLayout;

    public CustomAdapter adapter1;
    ListView list;
    StringRequest jsonRequest;
    RotateLoading rotateLoading;
    String serurl;
    TextView hdrtxt;
    private SwipeRefreshLayout swipeContainer;
    CardView cardview;

    public AssesmenSubFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view   = inflater.inflate(R.layout.fragment_assesmen_sub, container, false);

        rotateLoading=(RotateLoading)view.findViewById(R.id.rotateloading);
        rotateLoading.start();

        list=(ListView)view.findViewById(R.id.rating_list);

        cardview=(CardView)view.findViewById(R.id.cardview);

        coordinatorLayout=(CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Refresh queues the request built below again; the rows change only when onResponse
        // parses the new body. adapter1 is null until the first successful parse, and the
        // exception that raises ends in the empty catch, leaving the indicator for the listeners
        // to clear.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {

                try
                {


                    AppController.getInstance().addToRequestQueue(jsonRequest, "AssesmenSubFragment");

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


        hdrtxt=(TextView)view.findViewById(R.id.hdrtxt);
        // The key "assid" matches the one that AssesmenFragment's row click puts in the bundle.
        assid=getArguments().getString("assid");
        SharedPreferences preferences = getActivity().getSharedPreferences("loginSaved",Context.MODE_PRIVATE);
        serurl = preferences.getString("serurl", null);
        String stuid = preferences.getString("Stuid",null);
        String clcd = preferences.getString("clcd",null);
        String aycd=preferences.getString("aycd",null);
        String clid=preferences.getString("clid",null);
        String scid=preferences.getString("scid",null);
        String txtSchoolDb=preferences.getString("DbCnString",null);

        // Uses the same path layout as the list request, but the sixth segment carries the
        // selected assid instead of "0" and the last segment is "ASSD".
        String urlassessment = serurl + "StuSchedule/"+ clcd +"/"+aycd+"/"+stuid+"/"+clid+"/"+scid+"/"+assid+"/ASSD";
        Log.d("url",urlassessment);

        jsonRequest = new StringRequest(Request.Method.GET, urlassessment, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Both indicators are stopped before parsing, so neither stays on if the
                        // body turns out to be unparsable.
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                        try
                        {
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
                    // With no cached copy to fall back on, the error path only reports: a
                    // server-side problem when the device is connected, missing internet
                    // otherwise. The indefinite snackbar stays until it is dismissed.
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
                // IMMEDIATE lets Volley dispatch this request before lower-priority ones waiting
                // in the same queue.
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, "AssesmenSubFragment");


        return view;
    }

    /**
     * Expects {"GetSchedulesResult":[...]} with every field present in each element. A missing
     * field makes getString throw; the lists then hold the rows read so far, and a snackbar is
     * shown instead of a new adapter.
     */
    private void setJSONData(String respnce)
    {
        try {

            hdrtxt.setText("Assesment Table");

            // Moves the header from -500 to 0 on X and the card from 1000 to 0 dp on Y over 900
            // ms, replaying on every successful parse.
            ViewAnimator
                    .animate(hdrtxt)
                    .translationX(-500,0)
                    .andAnimate(cardview)
                    .dp()
                    .translationY(1000,0)
                    .decelerate()
                    .duration(900)
                    .start();

            Log.d("HttpResponse", respnce);

            JSONObject jsonResponse = new JSONObject(respnce);

            JSONArray mArray = jsonResponse.getJSONArray("GetSchedulesResult");
            Dat.clear();
            Subject.clear();
            Portn.clear();
            Status.clear();
            vivar.clear();
            // An empty array leaves all five lists empty, so the new adapter shows no rows.
            for (int i = 0; i < mArray.length(); i++) {

                Dat.add(mArray.getJSONObject(i).getString("dt"));

                Subject.add(mArray.getJSONObject(i).getString("sunm"));

                Portn.add(mArray.getJSONObject(i).getString("portion"));

                Status.add(mArray.getJSONObject(i).getString("status"));

                vivar.add(mArray.getJSONObject(i).getString("astpnm"));



            }

            // setAdapter is posted to the ListView so it runs on the UI thread after the current
            // pass. The adapter reads the lists live rather than from a copy.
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
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout,
                            "Something went wrong Try again later !!!",
                            Snackbar.LENGTH_LONG);


            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus, or it receives no key
        // events and the listener below never runs.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-up of Back is acted on, so one press removes the fragment once; the
                // down event returns false and passes on. Removing this fragment shows the list
                // fragment it was added over, because that add put nothing on the back stack.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    // handle back button
                    Fragment fragment = AssesmenSubFragment.this;
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    return true;

                }

                return false;

            }
        } );
    }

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
            // Row count follows Subject, and getView reads the other four lists at the same
            // position.
            return Subject.size();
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
            // Every row is disabled for list selection; the only interactive part is the portion
            // button's own click listener.
            return false;
        }


        @Override
        public View getView(final int position, View vi, ViewGroup parent) {


            // A fresh row is inflated on every call and the recycled view passed in is ignored, so
            // the holder and tag are rebuilt each time.
            View rowView = inflater.inflate(R.layout.assesmentsub_sub_row, null);
            ViewHolder holder = new ViewHolder(rowView);
            rowView.setTag(holder);



            holder.type.setText(Subject.get(position));
            holder.date.setText("Date " + Dat.get(position));
            holder.vivar.setText(vivar.get(position));

            // Trimmed, case-insensitive match: " done " shows a green "C", and anything else shows
            // a red "P".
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

            // Rows alternate white and gray, starting with white at position 0.
            if(position % 2 == 0)
            {
                holder.bar.setBackground(getResources().getDrawable(R.color.white));
            }

            else
            {
                holder.bar.setBackground(getResources().getDrawable(R.color.gray));
            }

            // The dark-blue background marks rows whose trimmed portion has at least two
            // characters, and no reset branch is needed because each row is freshly inflated. The
            // click check below tests the untrimmed length, so " " or "A" stays unmarked yet still
            // opens the dialog; only an empty string shows the snackbar.
            if(Portn.get(position).trim().length()>1) {

                holder.portion.setBackground(getResources().getDrawable(R.drawable.button_darkblue));
            }

            holder.portion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(Portn.get(position).length()<1){

                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout,
                                        "portion not yet decided !!!",
                                        Snackbar.LENGTH_LONG);


                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    }
                    else{


                        // Only the portion text is passed, under the key "Portn".
                        final Bundle bundle = new Bundle();
                        bundle.putString("Portn",Portn.get(position));


                        FragmentManager fragmentManager = getFragmentManager();
                        PorsionDilog portionDialog = new PorsionDilog();
                        // The dialog is given this fragment as its target and is shown under the
                        // tag "Standard" in the fragment manager.
                        portionDialog.setTargetFragment(AssesmenSubFragment.this, 0);
                        portionDialog.setArguments(bundle);
                        portionDialog.setStyle(android.app.DialogFragment.STYLE_NO_TITLE, 0);
                        portionDialog.show(fragmentManager, "Standard");

                    }


                }
            });


            return rowView;
        }

        private class ViewHolder {


            TextView type;
            TextView date;
            TextView statustext;
            LinearLayout portion;
            LinearLayout bar;
            TextView vivar;


            /**
             * Looks up the six row views once, right after getView inflates the row.
             */
            ViewHolder(View v) {

                type = (TextView) v.findViewById(R.id.type);
                date = (TextView) v.findViewById(R.id.date);
                statustext = (TextView) v.findViewById(R.id.statustext);
                portion = (LinearLayout) v.findViewById(R.id.portion);
                bar = (LinearLayout) v.findViewById(R.id.bar);
                vivar=(TextView)v.findViewById(R.id.vivar);

            }

        }


    }

}
