/*
 * Shows a student's transport leave history as a list, loaded on first display, on
 * swipe-to-refresh, and when the transport dialog reports back through its callback interface.
 * Each load reads the student id saved at login, runs an HTTP GET on an AsyncTask, and passes the
 * body to setJSONData. setJSONData fills three parallel lists, which the inner adapter reads by
 * position. The lists are shared state between parsing and rendering, so each index must hold one
 * record across all three.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.orhanobut.dialogplus.DialogPlus;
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

/**
 * Implementing the dialog's callback interface lets TransportDilog, which gets this fragment as
 * its target, ask for a reload through openGarEditDilogdata.
 */
public class LeaveTransportFragment extends Fragment implements TransportDilog.OpenGarEditDilogInterface {
    ListView list;
    StringRequest jsonRequest;
    public CustomAdapter adapter1;
    CoordinatorLayout coordinatorLayout;

    /**
     * Parallel lists with one entry per leave record at the same index: date, route name and
     * status.
     */
    ArrayList<String> trdt = new ArrayList<String>();
    ArrayList<String> rtnm = new ArrayList<String>();
    ArrayList<String> tnastatus = new ArrayList<String>();
    RotateLoading rotateLoading;
    private SwipeRefreshLayout swipeContainer;
    CardView cardview;
    TextView hdrtxt;
    ImageView appimage;
    TextView apptext;
/**
 * Read from preferences in onCreateView. If the key is missing it is null, and string
 * concatenation then puts the text "null" into the request URL.
 */
String stuid;
    LinearLayout applyButton;
    DialogPlus dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.leave_fragment, container, false);
        rotateLoading = v.findViewById(R.id.rotateloading);
        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // The swipe spinner is stopped at once; getServerData shows rotateLoading as
                    // the progress indicator instead.
                    swipeContainer.setRefreshing(false);
                    String URL = "https://school-portal.example/api/v1/leavehistory/"+stuid ;
                    Log.d("url",URL);
                    getServerData(URL, 1);
                }
                catch (Exception e){

                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        list = v.findViewById(R.id.rating_list);
        applyButton = v.findViewById(R.id.signature);
        cardview = v.findViewById(R.id.cardview);
        hdrtxt = v.findViewById(R.id.hdrtxt);
        apptext = v.findViewById(R.id.apptext);
        appimage = v.findViewById(R.id.appimage);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                TransportDilog leaveDialog = new TransportDilog();
                // The target fragment is the usual route by which a dialog reaches its caller,
                // here for the reload callback.
                leaveDialog.setTargetFragment(LeaveTransportFragment.this, 0);
                leaveDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                leaveDialog.show(fm, "Standard");
            }
        });
 // The id is read after the listeners are registered but before the first fetch, and the listeners
 // only use it when triggered.
 SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        stuid = sharedPreferences.getString("Stuid", null);
        try {
            String URL = "https://school-portal.example/api/v1/leavehistory/"+stuid ;
            Log.d("url",URL);
            getServerData(URL, 1);
        }
        catch (Exception e){

        }

        return v;
    }
    /**
     * onPreExecute starts the spinner on the main thread. doInBackground runs the GET off it, and
     * onPostExecute stops the spinner and hands the body to setJSONData back on the main thread.
     */
    public void getServerData(final String url, final int i) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                rotateLoading.start();
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Any exception or a null content stream leaves this sentinel. new
                // JSONArray("failed") then throws in setJSONData, so the user sees the error
                // snackbar.
                String returnValue = "failed";
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    if (inputStream != null) {
                        returnValue = convertInputStreamToString(inputStream);
                    }
                } catch (Exception e) {

                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(String returnValue) {
                Log.d("url", returnValue);
                rotateLoading.stop();
                setJSONData(returnValue);
            }
        };
        task.execute();
    }

    /**
     * Lines are appended without separators, so a body split as "[{" and "}]" becomes "[{}]". That
     * is harmless for JSON, where line breaks are only whitespace.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder result = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        inputStream.close();
        return result.toString();
    }

    /**
     * Expects a top-level JSON array of objects with string fields trdt, rtnm and tnastatus. The
     * header animation runs before parsing, so it plays even when parsing fails.
     */
    private void setJSONData(String s) {
            try {


                hdrtxt.setText("Leave");

                ViewAnimator.animate(hdrtxt)
                        .translationX(-500,0)
                        .andAnimate(cardview).dp()
                        .translationY(1000,0)
                        .decelerate()
                        .duration(900).start();

                JSONArray jsonArray = new JSONArray(s);
                // Clearing first makes each reload replace the list instead of appending to it.
                trdt.clear();
                rtnm.clear();
                tnastatus.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString throws JSONException when a key is missing, which skips building
                    // the adapter and lands in the snackbar branch.
                    trdt.add(jsonArray.getJSONObject(i).getString("trdt"));
                    rtnm.add(jsonArray.getJSONObject(i).getString("rtnm"));
                    tnastatus.add(jsonArray.getJSONObject(i).getString("tnastatus"));

                }

                // A new adapter is built on each load and posted to the list's message queue, so
                // it is attached on the UI thread.
                adapter1 = new CustomAdapter(getActivity());
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(adapter1);
                    }
                });

            } catch (Exception e) {

                // Reached for the "failed" sentinel, malformed JSON or a missing field.
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();

            }
        }



    /**
     * Reloads from the same URL as the first load, so changes made in the dialog appear in the
     * list.
     */
    @Override
    public void openGarEditDilogdata() {
        try {
            String URL = "https://school-portal.example/api/v1/leavehistory/"+stuid ;
            Log.d("url",URL);
            getServerData(URL, 1);
        }
        catch (Exception e){

        }
    }

    /**
     * Reads the fragment's lists directly rather than holding its own copy. Its row count is the
     * size of trdt.
     */
    private class CustomAdapter extends BaseAdapter {
        Context c;

        private LayoutInflater inflater = null;

        public CustomAdapter(FragmentActivity context) {
            c = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return trdt.size();
        }

        /**
         * Returns the position itself, not the record.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = inflater.inflate(R.layout.fragment_leavetransport_row, null);
            ViewHolder holder = new ViewHolder(rowView);
            rowView.setTag(holder);
            // Serial numbers are 1-based: position 0 shows "1".
            holder.slno.setText(String.valueOf(position + 1));
            holder.rtname.setText(rtnm.get(position));

            holder.date.setText(trdt.get(position));

            holder.status.setText(tnastatus.get(position));

            // Zebra striping: position 0 is white, position 1 gray, and so on alternately.
            if (position % 2 == 0) {
                holder.row.setBackground(getResources().getDrawable(R.color.white));
            }
            else {
                holder.row.setBackground(getResources().getDrawable(R.color.gray));
            }

            return rowView;
        }
        /**
         * Returning false for every row makes the rows non-selectable and non-clickable in the
         * ListView.
         */
        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }
        /**
         * Looks up a row's views once. The date goes into textName and the status into textClas.
         */
        private class ViewHolder {
            TextView date, status,rtname,slno;
            LinearLayout row;

            public ViewHolder(View view) {
                date = (TextView) view.findViewById(R.id.textName);
                status = (TextView) view.findViewById(R.id.textClas);
                rtname =  view.findViewById(R.id.rtname);
                slno =  view.findViewById(R.id.slno);
                row =  view.findViewById(R.id.row);

            }
        }

    }
}
