/*
 * Loads the saved student's transport routes for today from a web service and lists them, each row
 * with a status, a staff button and a map button. onCreateView reads the student id, sets up
 * swipe-to-refresh and starts the first load. getServerData runs an HTTP GET on an AsyncTask,
 * joins the body into one string and passes it to setJSONData on the main thread. setJSONData
 * refills six parallel lists that it shares with the inner adapter, then attaches a new adapter.
 * Row buttons open a staff dialog or, for status "S", swap in a tracking fragment.
 */
package com.landario.champ.SubFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class TodaysTransportFragment extends Fragment {
    /**
     * Parallel lists holding one route per index; only setJSONData writes them and CustomAdapter
     * reads them directly, with no copy of its own.
     */
    ArrayList<String> stuidarray=new ArrayList<String>();
    ArrayList<String> rtid=new ArrayList<String>();
    ArrayList<String> rtnm=new ArrayList<String>();
    ArrayList<String> vcno=new ArrayList<String>();
    ArrayList<String> rstatus=new ArrayList<String>();
    ArrayList<String> trid=new ArrayList<String>();
    String stuid;
    StringRequest jsonRequest;
    /**
     * Replaced by a new instance after each successful parse; the old one is only notified.
     */
    public CustomAdapter adapter1;
    ListView list;
    TextView hdrtxt;
    CardView cardview;
    RotateLoading rotateLoading;
    CoordinatorLayout coordinatorLayout;

    private SwipeRefreshLayout swipeContainer;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold every id looked up below (cardview, rotateloading,
        // coordinatorLayout, swipeContainer, rating_list, hdrtxt), since the fields are used
        // without null checks.
        View rootview = inflater.inflate(R.layout.fragment_notification, container, false);

        // If "Stuid" was never saved, stuid is null and the URL ends in the text "null".
        SharedPreferences pref=getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        stuid=pref.getString("Stuid",null);
        cardview=(CardView) rootview.findViewById(R.id.cardview);

        rotateLoading=(RotateLoading)rootview. findViewById(R.id.rotateloading);
        coordinatorLayout=(CoordinatorLayout)rootview.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) rootview.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // The swipe spinner is hidden at once; rotateLoading shows progress for the
                    // reload instead.
                    swipeContainer.setRefreshing(false);
                    String url="https://campus-api.example/mycapton/api/v1/mychamproute/"+stuid;

                    Log.d("url",url);
                    getServerData(url,1);

                }
                catch (Exception e){

                }

            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        list=(ListView)rootview.findViewById(R.id.rating_list);
        hdrtxt=(TextView)rootview.findViewById(R.id.hdrtxt);

        // Runs the first load each time the view is created; an exception while starting the task
        // is swallowed and the screen stays as inflated.
        try {
            String url="https://campus-api.example/mycapton/api/v1/mychamproute/"+stuid;

            Log.d("url",url);
            getServerData(url,1);

        }
        catch (Exception e){

        }




        return rootview;
    }
    /**
     * url must be the full address. The loading indicator starts in onPreExecute and stops in
     * onPostExecute, both on the main thread, so it spans exactly one request.
     */
    public  void  getServerData(String  url,int fid){
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    rotateLoading.start();

                }

                @Override
                protected String doInBackground(Void... params) {
                    InputStream inputStream = null;
                    // Stays "failed" on any network error or null body; new JSONArray("failed")
                    // then throws in setJSONData, which shows the error snackbar.
                    String result = "failed";
                    try {

                        HttpClient httpclient = new DefaultHttpClient();

                        // Blocking call, which is why it sits in doInBackground rather than on the
                        // main thread.
                        HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

                        // receive response as inputStream
                        inputStream = httpResponse.getEntity().getContent();

                        // convert inputstream to string
                        if (inputStream != null)
                            result = convertInputStreamToString(inputStream);

                    } catch (Exception e) {
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Logs the whole response body under the tag "url".
                    Log.d("url",result);
                    rotateLoading.stop();

                    setJSONData(result);

                }
            };
        // On current Android versions AsyncTasks share a serial executor, so quick repeated
        // refreshes queue one after another instead of overlapping.
        task.execute();
        }
    /**
     * Concatenates lines with no separator, so line breaks vanish: "[\n{...}\n]" becomes
     * "[{...}]", which JSON parsing still accepts. Uses the platform default charset, and the
     * stream is closed only if reading finishes without an exception.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
         result += line;

        inputStream.close();
        return result;

    }
    private void setJSONData(String data) {
        try {
            // The header and animation run before parsing, so they play even when the data turns
            // out to be bad.
            hdrtxt.setText("Trip Schedules");
            // Header slides in from 500 px left; after dp() the card rises from 1000 dp below;
            // both decelerate over 900 ms.
            ViewAnimator
                    .animate(hdrtxt)
                    .translationX(-500, 0)  // animate x position with pixels
                    .andAnimate(cardview)
                    .dp()
                    .translationY(1000, 0)
                    .decelerate()
                    .duration(900)
                    .start();
            // The body must be a top-level JSON array; for example,
            // [{"stuid":"7","rtid":"2","rtnm":"North","vcno":"12","rstatus":"S","trid":"40"}]
            // yields one row. A non-array body throws here, before the lists are cleared, so the
            // previous rows stay.
            JSONArray jsonArray=new JSONArray(data);
            // All six lists are cleared and refilled together so index k refers to the same route
            // in each; the adapter reads them by position, below trid's length.
            stuidarray.clear();
            rtid.clear();
            rtnm.clear();
            vcno.clear();
            rstatus.clear();
            trid.clear();
            // A missing key in any element throws out of the loop, leaving the lists partly filled
            // and unequal in length; the adapter is then not replaced, so the old one keeps
            // reading these lists, up to trid, the last one filled, once it is notified.
            for (int k=0;k<jsonArray.length();k++){
                // Each key is read through a fresh getJSONObject(k) call; all six keys must be
                // present for the element to be added fully.
                stuidarray.add(jsonArray.getJSONObject(k).getString("stuid"));
                rtid.add(jsonArray.getJSONObject(k).getString("rtid"));
                rtnm.add(jsonArray.getJSONObject(k).getString("rtnm"));
                vcno.add(jsonArray.getJSONObject(k).getString("vcno"));
                rstatus.add(jsonArray.getJSONObject(k).getString("rstatus"));
                trid.add(jsonArray.getJSONObject(k).getString("trid"));

            }
            // The old adapter is notified first so the list redraws against the refilled lists
            // until the posted setAdapter swaps in the new one.
            if (adapter1 != null) adapter1.notifyDataSetChanged();
            adapter1 = new CustomAdapter(getActivity());
            // setAdapter is posted to the ListView's message queue rather than called inline.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });


        }
        catch (Exception e){

            // On failure the current adapter re-reads the lists, which may be unchanged, emptied,
            // or partly refilled depending on where the exception was thrown.
            if (adapter1 != null) adapter1.notifyDataSetChanged();
            // Text colour is forced to white by looking up the snackbar's own text view.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

        }

    }
    /**
     * Adapter over the fragment's parallel lists, reading them by position; it keeps only the
     * context and inflater.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(FragmentActivity mainActivity) {
            context = mainActivity;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // Row count follows trid, the last list filled; the other lists are read at the same
            // position and are at least as long.
            return trid.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not route data; callers must use the lists.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Whole rows never take clicks; only the batch and map buttons inside each row react.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call rather than reusing convertView, so the holder
            // stored as the tag is never read back; with a null parent the root's layout params
            // come from the ListView defaults.
            View vi = inflater.inflate(R.layout.fragment_transport_row, null);
            ViewHolder holder = new ViewHolder(vi);
            vi.setTag(holder);
            holder.routeName.setText(rtnm.get(position));
            holder.vehicleNo.setText(vcno.get(position));
            // Case-insensitive status mapping: "P" shows "Trip not yet started" in default
            // colours; "S" shows "On Going" with green text and a green map button; any other
            // value keeps the layout's text.
            if (rstatus.get(position).equalsIgnoreCase("P"))
            holder.statustxt.setText("Trip not yet started");
            else if (rstatus.get(position).equalsIgnoreCase("S")) {
                holder.statustxt.setText("On Going");
                holder.statustxt.setTextColor(getResources().getColor(R.color.green));
                holder.mapBtn.setBackground(getResources().getDrawable(R.drawable.button_green));
            }
            // Alternating stripes: rows 0, 2, 4 are white and rows 1, 3 gray.
            if (position%2==0){
                holder.row.setBackground(getResources().getDrawable(R.color.white));
            }
            else {
                holder.row.setBackground(getResources().getDrawable(R.color.gray));

            }
            // Opens the staff dialog with route id, name, vehicle and status; this fragment is set
            // as its target so the dialog can call back to it.
            holder.batchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    bundle.putString("rtid",rtid.get(position));
                    bundle.putString("rtnm",rtnm.get(position));
                    bundle.putString("vcno",vcno.get(position));
                    bundle.putString("rstatus",rstatus.get(position));
                    FragmentManager fm = getFragmentManager();
                    TransportStaffDilog transportStaffDilog = new TransportStaffDilog();
                    transportStaffDilog.setTargetFragment(TodaysTransportFragment.this, 0);
                    transportStaffDilog.setArguments(bundle);
                    transportStaffDilog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    transportStaffDilog.show(fm, "TransportStaffDilog");

                }
            });
            // Always attached, but it acts only when the route's status is "S"; for "P" a tap does
            // nothing.
            holder.mapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rstatus.get(position).equalsIgnoreCase("S")) {
                        Fragment fragment = new TrackingFragment();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("trid", trid.get(position));
                        bundle.putString("rtid", rtid.get(position));
                        bundle.putString("rtnm", rtnm.get(position));
                        bundle.putString("vcno", vcno.get(position));
                        bundle.putString("rstatus", rstatus.get(position));
                        fragment.setArguments(bundle);
                        // Replaces whatever is in frame_container, and no back-stack entry is
                        // added here.
                        fragmentTransaction.replace(R.id.frame_container, fragment);
                        fragmentTransaction.commit();
                    }
                }
            });
            return vi;
        }
        /**
         * Caches the six row views; textName shows the route name and textDataTime the vehicle
         * number.
         */
        private class ViewHolder {
            TextView routeName;
            TextView vehicleNo;
            TextView statustxt;
            LinearLayout row;
            LinearLayout batchBtn;
            LinearLayout mapBtn;

            ViewHolder(View vi) {

                routeName = (TextView) vi.findViewById(R.id.textName);
                vehicleNo = (TextView) vi.findViewById(R.id.textDataTime);
                statustxt = (TextView) vi.findViewById(R.id.statustxt);
                batchBtn = (LinearLayout) vi.findViewById(R.id.batchBtn);
                mapBtn = (LinearLayout) vi.findViewById(R.id.mapBtn);
                row = (LinearLayout) vi.findViewById(R.id.row);
            }
        }

    }
}
