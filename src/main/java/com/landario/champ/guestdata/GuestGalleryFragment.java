/*
 * Shows one album's pictures as a grid. onCreateView reads the base URLs and DbCnString from the
 * "loginSaved" preferences, builds the album URL from the fragment arguments, and queues one
 * Volley request through the AppController queue. A good reply goes to setJSONData, which fills
 * the shared Image list and puts a new CustomAdapter on the grid. A failed reply replays that
 * album's cached copy, if there is one, and shows a red Snackbar. Image is read by the parser, by
 * every grid cell and by the pager intent, and Back swaps in a new GuestFGalleryFragment.
 */
package com.landario.champ.guestdata;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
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
import com.landario.champ.ImagePagerActivity;
import com.landario.champ.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one album's pictures as a grid. The picture list is fetched from the server, and the last
 * good reply of each album is cached so it can be shown again when a later fetch of it fails.
 */
public class GuestGalleryFragment extends Fragment {
    /**
     * Null until setJSONData first succeeds, and replaced by a new instance on every later
     * successful parse.
     */
    public CustomAdapter adapter1;
    GridView list;
    /**
     * serurl starts the album request URL, and serurlimage is put in front of every picture path
     * from the reply.
     */
    String serurl, serurlimage;
    RotateLoading rotateLoading;
    /**
     * Built once in onCreateView and queued again unchanged on each swipe refresh, so a refresh
     * always asks for the same album URL.
     */
    StringRequest jsonRequest;
    ArrayList<String> pathalbum = new ArrayList<>();
    /**
     * Absolute picture URLs in the order the server sent them. The adapter's count and cells read
     * this list directly, and it is passed whole to the pager as "filenamearr".
     */
    ArrayList<String> Image = new ArrayList<>();
    CoordinatorLayout coordinatorLayout;
    TextView hdrtxt;
    private SwipeRefreshLayout swipeContainer;
    /**
     * album keeps its spaces escaped as %20 for the URL. albumpath is used unescaped, both in the
     * URL and as the suffix of the per-album cache key.
     */
    String album, albumpath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sub_gallery, container,
                false);

        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        // The spinner is stopped in the success listener and in both error branches.
        rotateLoading.start();

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // A pull queues the same request again and turns the refresh indicator off at once,
        // without waiting for the reply. The reply then redraws the grid through setJSONData.
        // Exceptions thrown here are swallowed.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                try {
                    AppController.getInstance().addToRequestQueue(jsonRequest, "GalleryFragmentSec");
                    adapter1.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                } catch (Exception a) {

                }


            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        list = (GridView) view.findViewById(R.id.gridGallery);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);

        // GuestMobileFragment writes DbCnString into this same "loginSaved" store after a guest
        // login, already escaped for use in a URL path.
        SharedPreferences perf = getActivity().getSharedPreferences(
                "loginSaved", Context.MODE_PRIVATE);
        serurl = perf.getString("serurl", null);
        serurlimage = perf.getString("serurlimage", null);
        String dbCnString = perf.getString("DbCnString", null);

        album = getArguments().getString("album");
        // Only spaces are escaped, so "Sports Day" becomes "Sports%20Day". The header in
        // setJSONData reads the argument again, so the title keeps its spaces.
        album = album.replace(" ", "%20");
        albumpath = getArguments().getString("albumpath");


        // With base B, album "Sports%20Day" and albumpath "12", the URL is B +
        // "Eventpics/Sports%20Day/12/" + the stored DbCnString.
        String url = serurl + "Eventpics/" + album + "/" + albumpath + "/" + dbCnString;
        Log.d("HttpResponse", url);

        // By default Volley calls both listeners on the main thread, so they can change views
        // directly.
        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // The indicators are stopped before parsing, so they stop even when the
                        // reply turns out to be unusable.
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);
                        try {

                            // The raw reply is stored before it is parsed, so even an unparseable
                            // reply replaces the cache. The cache is kept per album, and the error
                            // path below reads that same album's copy back.
                            SharedPreferences.Editor preferences = getActivity().getSharedPreferences("GalleryFragmentSec", getActivity().MODE_PRIVATE).edit();
                            preferences.putString("data" + albumpath, response);
                            preferences.commit();


                            setJSONData(response);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Fall back to the last cached response, if any
                            SharedPreferences perf = getActivity().getSharedPreferences("GalleryFragmentSec", Context.MODE_PRIVATE);

                            // "no" is the default for a missing cache entry. The check ignores
                            // case, so a cached reply that is literally "no" in any case is also
                            // skipped.
                            String data = perf.getString("data" + albumpath, "no");
                            if (!data.equalsIgnoreCase("no")) {
                                setJSONData(data);
                            }


                            // Connectivity only picks the Snackbar text. Cached pictures, if any
                            // were applied above, stay on screen in both cases.
                            if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                                // An indefinite Snackbar stays until it is dismissed or another
                                // Snackbar replaces it.
                                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(Color.RED);
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                snackbar.show();

                                rotateLoading.stop();
                                swipeContainer.setRefreshing(false);

                            } else {
                                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(Color.RED);
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                snackbar.show();

                                rotateLoading.stop();
                                swipeContainer.setRefreshing(false);
                            }
                        } catch (Exception d) {


                        }


                    }
                }) {

            // Volley takes higher-priority requests from its queue first, so IMMEDIATE puts this
            // fetch ahead of lower-priority requests that are waiting.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

        };

        // This is the first fetch. Later fetches of this album come only from swipe refresh.
        AppController.getInstance().addToRequestQueue(jsonRequest, "GalleryFragmentSec");


        return view;

    }

    /**
     * Expects a reply shaped like {"EventpicsResult": [path, ...]}. It is called with fresh
     * replies and with cached ones, so a cached reply takes the same path as a live one.
     */
    private void setJSONData(String data) {

        try {

            // Uses the raw argument, not the %20-escaped album field, so the header shows normal
            // spaces.
            hdrtxt.setText(getArguments().getString("album"));

            // The header slides in from 500 px to the left over 900 ms each time data is applied.
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            JSONObject jsonObject = new JSONObject(data);

            Log.d("HttpResponse", data);


            // If the key is missing or is not an array, this throws before Image is cleared, so
            // the grid keeps its previous pictures and only the short Snackbar appears.
            JSONArray jsonArray = jsonObject.getJSONArray("EventpicsResult");

            Image.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Backslashes become forward slashes before the image base is put in front. With
                // base B, the path "pics\a.jpg" becomes B + "pics/a.jpg".
                Image.add(serurlimage + jsonArray.getString(i).replace("\\", "/"));
            }
            // A new adapter is made on every parse instead of notifying the old one. It reads
            // Image directly, so it needs no copy of the data.
            adapter1 = new CustomAdapter(getActivity());

            // setAdapter is posted to the grid's message queue, so it runs on the UI thread after
            // this method returns.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });
        } catch (Exception f) {


            // A short Snackbar with white text on the default background, unlike the red
            // indefinite ones in the error listener.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);

            View sbView1 = snackbar.getView();
            TextView textView1 = (TextView) sbView1.findViewById(R.id.snackbar_text);
            textView1.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // gets Back. This is set up again on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Back is acted on. Returning true for it keeps the host from
                // handling that release as well.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        GuestFGalleryFragment albums = new GuestFGalleryFragment();

                        // Replaces the contents of frame_container2 with a new album list. The
                        // transaction is not added to the back stack.
                        ft.replace(R.id.frame_container2, albums);
                        ft.commit();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Each cell shows its picture and opens the full pager starting at its own position.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        CustomAdapter(FragmentActivity mainActivity) {

            inflater = (LayoutInflater) mainActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            // Read live, so the grid shows however many URLs Image holds when it lays out or is
            // notified.
            return Image.size();

        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Every cell reports itself disabled, so the GridView's own item click and selection do
         * not fire. Taps reach the listener on each cell's inner layout instead.
         */
        public boolean isEnabled(int position) {
            return false;
        }


        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;

            // Recycled cells reuse their ViewHolder from the tag, so findViewById runs once per
            // inflated row and not on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_sub_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }


            // The album list (GuestFGalleryFragment) has set up the image loader already.
            ImageLoader.getInstance().displayImage(Image.get(position).trim(), holder.imageView);
            // The listener is set again on every bind so it captures this position. A recycled
            // cell would otherwise open the picture it showed before.
            holder.lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("onepath", "");
                    intent.putExtra("albumpath", "");
                    // The pager gets the whole URL list and the tapped index, so it can open at
                    // that picture and swipe to the others.
                    intent.putStringArrayListExtra("filenamearr", Image);
                    startActivity(intent);


                }
            });


            return convertView;
        }

        /**
         * Keeps the two child views looked up once per inflated cell.
         */
        private class ViewHolder {

            ImageView imageView;
            RelativeLayout lin;

            ViewHolder(View convertView) {
                imageView = (ImageView) convertView
                        .findViewById(R.id.imageView);
                lin = (RelativeLayout) convertView
                        .findViewById(R.id.lin);
            }

        }

    }


}
