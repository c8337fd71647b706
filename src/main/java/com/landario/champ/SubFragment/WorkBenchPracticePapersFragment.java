/*
 * Shows the student's worksheet list. onCreateView builds a GET URL from values saved in the
 * "loginSaved" preferences and queues it through AppController. A successful body is cached in the
 * "WorkBenchFragment" preferences and then passed to setJSONData; on an error the cached body is
 * replayed if one exists. setJSONData refills the parallel lists and attaches a new CustomAdapter,
 * whose rows open each file's URL in an external viewer. Pull-to-refresh re-queues the same
 * request, and a back key press swaps this fragment for HomeFragmentNew, while downloadMethod and
 * enqueueDownload resolve a file path through a second request and hand it to DownloadManager.
 */
package com.landario.champ.SubFragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkBenchPracticePapersFragment extends Fragment {
    String stringA;
    String stringB;
    String stringC;
    String DbCnString;
    CardView cardview;
    RotateLoading rotateLoading;
    CoordinatorLayout coordinatorLayout;
    /**
     * Holds the element count of the last parsed array; setJSONData uses it to choose between the
     * list and the placeholder image.
     */
    int arrlength;
    ListView list;
    public CustomAdapter adapter1;
    StringRequest stringRequest;
    RequestQueue mRequestQueue;
    StringRequest jsonRequest;
    public static final String TAG = "MyTag";
    /**
     * DocName, DocType, DocId, DownloadUrl and DocDate are parallel lists that share one
     * index per worksheet. They are filled together in setJSONData and must stay the same length,
     * since getView reads all of them by position.
     */
    ArrayList<String> DocName = new ArrayList<String>();
    ArrayList<String> DocType = new ArrayList<String>();
    ArrayList<String> DocId = new ArrayList<String>();
    ArrayList<String> DownloadUrl = new ArrayList<String>();
    ArrayList<String> Downloadtype = new ArrayList<String>();
    ArrayList<String> DocDate = new ArrayList<String>();
    private ProgressDialog pDialog;
    /**
     * Holds the URL built by the most recent row click.
     */
    String doclink = "";
    private SwipeRefreshLayout swipeContainer;
    String serurl, serfile, serurlimage;
    private DownloadManager downloadManager;
    /**
     * Holds the id that DownloadManager.enqueue returned for the most recent download.
     */
    private long downloadID;
    boolean status = false;
    TextView hdrtxt;
    ImageView imagerelax;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requests both storage permissions together if either one is missing. The result is delivered
     * later to the activity with request code 1; this method does not wait, so onCreateView
     * carries on whether or not the user grants them.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED || permission1 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View V = inflater.inflate(R.layout.workbench_practicepapers_fragment, container,
                false);
        verifyStoragePermissions(getActivity());
        // enqueueDownload needs this manager, so it must be set before any download is queued.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        rotateLoading = (RotateLoading) V.findViewById(R.id.rotateloading);
        // The spinner keeps running until one of the request handlers stops it.
        rotateLoading.start();
        cardview = (CardView) V.findViewById(R.id.cardview);
        coordinatorLayout = (CoordinatorLayout) V.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) V.findViewById(R.id.swipeContainer);
        imagerelax = (ImageView) V.findViewById(R.id.imagerelax);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try {
                    // adapter1 stays null until setJSONData has run once. Until then
                    // notifyDataSetChanged throws, the empty catch swallows it, and the response
                    // handlers clear the refresh indicator instead.
                    AppController.getInstance().addToRequestQueue(jsonRequest, "WorkBenchFragment");
                    adapter1.notifyDataSetChanged();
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

        list = (ListView) V.findViewById(R.id.rating_list);
        hdrtxt = (TextView) V.findViewById(R.id.hdrtxt);

        SharedPreferences preferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);

        // Any key that is missing comes back as null, and string concatenation turns it into the
        // text "null" in the URL.
        serurl = preferences.getString("serurl", null);
        serurlimage = preferences.getString("serurlimage", null);
        String Stuid = preferences.getString("Stuid", null);
        String clcd = preferences.getString("clcd", null);
        String aycd = preferences.getString("aycd", null);
        String clid = preferences.getString("clid", null);
        String crid = preferences.getString("crid", null);

        // For example, with clcd "5", aycd "2", Stuid "17", clid "3" and crid "1", the path ends
        // in worksheets/5/2/17/3/1.
        String url = serurl + "worksheets/" + clcd + "/" + aycd + "/" + Stuid + "/" + clid + "/" + crid;
        Log.i("url", url);

        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);
                        Log.i("url", response);
                        try {
                            // Cache the response for offline use
                            SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("WorkBenchFragment", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPreferences1.edit();
                            edit.putString("data", response);
                            edit.commit();
                            setJSONData(response);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeContainer.setRefreshing(false);
                try {
                    // Fall back to the cached response
                    SharedPreferences prefs = getActivity().getSharedPreferences("WorkBenchFragment", Context.MODE_PRIVATE);
                    // The default "no" marks that nothing is cached. It is compared ignoring case.
                    String data1 = prefs.getString("data", "no");

                    if (!data1.equalsIgnoreCase("no")) {
                        setJSONData(data1);
                    }

                    // Both branches show the same grey Snackbar and stop the spinner, so "Data not
                    // found" appears even right after cached data has been shown.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Data not found", Snackbar.LENGTH_SHORT);

                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.GRAY);

                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);

                        snackbar.show();

                        rotateLoading.stop();

                    } else {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Data not found", Snackbar.LENGTH_SHORT);

                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.GRAY);

                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);

                        snackbar.show();

                        rotateLoading.stop();

                    }

                } catch (Exception e) {

                }

            }
        }) {
            // IMMEDIATE makes Volley dispatch this request ahead of lower-priority requests
            // waiting in the same queue.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "WorkBenchFragment");

        return V;
    }

    /**
     * Reads the fragment's parallel lists directly, so it shows whatever they hold when a row is
     * drawn. The row count comes from DocId.
     */
    private class CustomAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater inflater = null;

        public CustomAdapter(FragmentActivity activity) {
            this.context = activity;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return DocId.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row's data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * No whole row can be clicked or selected; only the download icon's own listener responds.
         */
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View rowView;


            // A new row is inflated only when there is no recycled view. Otherwise the holder
            // saved in the tag is reused, which avoids repeated findViewById calls.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.frgpactpaper_row, null);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            holder.name.setText(DocName.get(position).toString());
            holder.date.setText(DocDate.get(position).toString());


            // The type is trimmed and compared ignoring case, so " PDF " gets the pdf icon. Any
            // other value, including an empty one, falls through to the generic icon.
            if (DocType.get(position).trim().equalsIgnoreCase("docx")) {
                holder.image.setImageResource(R.drawable.wordnw);
            } else if (DocType.get(position).trim().equalsIgnoreCase("pdf")) {
                holder.image.setImageResource(R.drawable.pdfnw);
            } else if (DocType.get(position).trim().equalsIgnoreCase("jpeg") || DocType.get(position).trim().equalsIgnoreCase("jpg") || DocType.get(position).trim().equalsIgnoreCase("png")) {
                holder.image.setImageResource(R.drawable.gallery);
            } else {
                holder.image.setImageResource(R.drawable.randnw);
            }

            // Alternates the row stripes: even positions get white, odd positions get gray.
            int colorPos = position % 2;


            if (colorPos == 0) {
                holder.bar.setBackground(getResources().getDrawable(R.color.white));
            } else {
                holder.bar.setBackground(getResources().getDrawable(R.color.gray));
            }


            // The listener is set again on every bind, so a recycled row always uses its current
            // position.
            holder.download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Open the document in an external viewer
                    doclink = serurlimage + ":8082/mycampuz/" + (DownloadUrl.get(position).toString());
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(doclink ));
                    try {
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No app found to open this file", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            return rowView;
        }

        private class ViewHolder {

            ImageView download;
            TextView name;
            TextView date;
            ImageView image;
            LinearLayout bar;

            ViewHolder(View row) {
                download = (ImageView) row.findViewById(R.id.download);
                name = (TextView) row.findViewById(R.id.details);
                image = (ImageView) row.findViewById(R.id.image);
                date = (TextView) row.findViewById(R.id.type);
                bar = (LinearLayout) row.findViewById(R.id.bar);
            }
        }

    }

    /**
     * Expects an object with an "arrworksheet" array whose elements each carry fnm, rid, ftype,
     * fpath and crdt. A missing key or malformed JSON jumps to the catch, which shows the error
     * Snackbar.
     */
    private void setJSONData(String data) {

        try {
            hdrtxt.setText("Worksheets");
            // The header slides in from 500 px to the left over 900 ms on every parse, refreshes
            // included.
            ViewAnimator.animate(hdrtxt).translationX(-500, 0).decelerate().duration(900).start();
            JSONObject jsonobject = new JSONObject(data);
            JSONArray jArray = jsonobject.getJSONArray("arrworksheet");

            Log.i("HttpResponse", jArray.toString());
            arrlength = jArray.length();

            // The lists are cleared before refilling, so a refresh or a replayed cache replaces
            // the rows instead of appending to them.
            DocName.clear();
            DocId.clear();
            DocType.clear();
            DownloadUrl.clear();
            DocDate.clear();
            for (int i = 0; i < jArray.length(); i++) {

                DocName.add(jArray.getJSONObject(i).getString("fnm").toString());
                DocId.add(jArray.getJSONObject(i).getString("rid").toString());
                DocType.add(jArray.getJSONObject(i).getString("ftype").toString());
                DownloadUrl.add(jArray.getJSONObject(i).getString("fpath").toString());
                DocDate.add(jArray.getJSONObject(i).getString("crdt").toString());


            }

            // A new adapter is created on every parse. When the array is empty it is never
            // attached.
            adapter1 = new CustomAdapter(getActivity());

            // An empty array shows the placeholder image and hides the list; a later non-empty
            // response shows the list again.
            if (arrlength == 0) {

                imagerelax.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);

            } else {
                imagerelax.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // setAdapter is posted to run on a later pass of the UI thread's message queue,
                // not inline.
                list.post(new Runnable() {
                    public void run() {
                        list.setAdapter(adapter1);
                    }
                });

            }
        } catch (Exception e) {
            Log.d("exp", e.getMessage());
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);

            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            snackbar.show();
        }


    }

    /**
     * Each call creates a new Volley queue. The response must be JSON with a "GetPracpaperDResult"
     * string, and its backslashes are turned into forward slashes, so "docs\\a.pdf" becomes
     * "docs/a.pdf" before enqueueDownload runs. Network errors and parse failures are silently
     * ignored.
     */
    private void downloadMethod(final String url, final String fileType, final String fileName) {
        mRequestQueue = Volley.newRequestQueue(getActivity());
        stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.d("HttpResponse1111", response);
                            JSONObject jsonobject = new JSONObject(response);
                            String filePath = jsonobject.getString("GetPracpaperDResult").replace("\\", "/");

                            enqueueDownload(filePath, fileType, fileName);

                        } catch (Exception ex) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        // This tag lets onStop cancel the request.
        stringRequest.setTag(TAG);
        mRequestQueue.add(stringRequest);
    }

    private void enqueueDownload(String filePath, String fileType, String fileName) {

        Log.d("HttpResponse11", serurlimage+ filePath);
         // The full URL is serurlimage followed by the path. It is trimmed before parsing, so a
         // trailing space from the server does not reach the Uri.
         String durl = serurlimage + filePath;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(durl.trim()));

        // The system notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // fileType is appended right after the name, so it must include the dot. For example,
            // "paper1" and ".pdf" give Documents/mychamp/paper1.pdf.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, "/mychamp/" + fileName + fileType);
        } else {
            request.setDestinationInExternalPublicDir("/mychamp", fileName + fileType);//save path
        }
        request.allowScanningByMediaScanner();
        downloadID = downloadManager.enqueue(request);

    }

    /**
     * Only requests in mRequestQueue tagged TAG are cancelled, which means those made by
     * downloadMethod. jsonRequest lives in AppController's queue and is not cancelled here.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused, or it never receives the back key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key release is acted on; the press returns false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // handle back button
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(WorkBenchPracticePapersFragment.this).commit();

                    // Removal and replacement are two separate commits. Returning true consumes
                    // the back event, so the activity's default back handling does not run as
                    // well.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container, new HomeFragmentNew())
                            .commit();

                    return true;

                }

                return false;
            }
        });
    }

}
