/*
 * Loads the school's album list with one Volley GET when the view is created, saves the raw reply,
 * and fills three parallel lists that ImageAdapter reads by index. A failed request replays the
 * last saved reply, if there is one, and then shows a red snackbar that stays until dismissed. A
 * tap on a grid cell uses the same index to hand that album's name and id to the next screen. Both
 * listeners stop the spinner started in onCreateView.
 */
package com.landario.champ.guestdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The guest's album list: a grid of the school's event albums (cover picture and name). A tap
 * opens that album's pictures (GuestGalleryFragment) in frame_container2; Back returns to the
 * guest menu. Guests have no student ids saved, so the albums are asked for by the school's
 * DB string only: GET serurl + "Eventalbums/" + DbCnString.
 */
public class GuestFGalleryFragment extends Fragment {
    /**
     * Serves both as the Volley request tag and as the name of the SharedPreferences file that
     * keeps the last good reply under "data".
     */
    private static final String TAG = "GuestFGalleryFragment";
    GridView list;
    RotateLoading rotateLoading;
    /**
     * Parallel lists, one index per album: name (abnm), id (abid) and cover picture URL.
     */
    ArrayList<String> albumNames = new ArrayList<String>();
    ArrayList<String> albumIds = new ArrayList<String>();
    ArrayList<String> coverUrls = new ArrayList<String>();
    StringRequest jsonRequest;
    CoordinatorLayout coordinatorLayout;
    /**
     * Both are read from loginSaved in onCreateView; serurlimage is only the prefix of each cover
     * URL, with the port and folder added in setJSONData.
     */
    String serurl, serurlimage;
    TextView hdrtxt;
    ImageView imagerelax;

    public GuestFGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guest_fgallery, container, false);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        // Started before the request goes out; each of the two listeners stops it.
        rotateLoading.start();
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        imagerelax = (ImageView) rootView.findViewById(R.id.imagerelax);
        list = (GridView) rootView.findViewById(R.id.gridGallery);
        hdrtxt = (TextView) rootView.findViewById(R.id.hdrtxt);
        hdrtxt.setText("Gallery");
        ViewAnimator.animate(hdrtxt).translationX(-500f, 0).decelerate().duration(900).start();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The album's display name goes raw under "album" (GuestGalleryFragment encodes the
                // spaces itself) and its id under "albumpath".
                Fragment fragment = new GuestGalleryFragment();
                Bundle bundle = new Bundle();
                // The position indexes all three lists, which stay aligned because ImageAdapter's
                // count is albumNames.size().
                bundle.putString("album", albumNames.get(position));
                bundle.putString("albumpath", albumIds.get(position));
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container2, fragment, "GuestGalleryFragment");
                fragmentTransaction.commit();
            }
        });

        SharedPreferences perf = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = perf.getString("serurl", null);
        serurlimage = perf.getString("serurlimage", null);
        // Saved by the guest login already encoded for a path segment (spaces as %20, / as -).
        String dbCnString = perf.getString("DbCnString", null);

        // DbCnString is used as a path segment exactly as saved, with no further encoding here.
        String url = serurl + "Eventalbums/" + dbCnString;
        Log.d("HttpResponse", url);

        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                rotateLoading.stop();
                try {
                    // The reply is saved before parsing, so a later failed request can replay it.
                    // Any exception, such as getActivity() returning null once the fragment is
                    // detached, is caught and only printed.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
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
                    rotateLoading.stop();
                    // Fall back to the last cached response
                    SharedPreferences pref = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
                    // "no" marks the case where no reply has been saved yet.
                    String data = pref.getString("data", "no");
                    if (!data.equalsIgnoreCase("no")) {
                        // Saved albums are shown first; the snackbar below still appears, so the
                        // user knows the grid may be out of date.
                        setJSONData(data);
                    }

                    // If the device is online, the request reached no usable answer, so the
                    // message blames the server side rather than the connection.
                    String msg = CheckInternetConnection.getConnectivityStatusOnly(getActivity())
                            ? "Something is wrong try again..." : "No internet connection !!!";
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.RED);
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            public Priority getPriority() {
                // IMMEDIATE makes Volley take this request ahead of lower-priority ones waiting in
                // the same queue.
                return Priority.IMMEDIATE;
            }
        };
        // The tag lets Volley's cancelAll(TAG) match this request.
        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);
        return rootView;
    }

    /**
     * Parses {"EventalbumsResult":[{abnm, abid, docpath}, ...]} and rebuilds the grid. An empty
     * list shows the no-media picture instead of the grid.
     */
    private void setJSONData(String data) {
        try {
            JSONObject reader = new JSONObject(data);
            Log.d("HttpResponse", data);
            JSONArray albums = reader.getJSONArray("EventalbumsResult");

            // Clearing all three lists first keeps them aligned and stops a second reply from
            // appending duplicates.
            albumNames.clear();
            albumIds.clear();
            coverUrls.clear();
            // Each album adds one entry to every list in the same pass, so index i means the same
            // album in all three. A missing field throws here and jumps to the catch.
            for (int a = 0; a < albums.length(); a++) {
                JSONObject album = albums.getJSONObject(a);
                albumNames.add(album.getString("abnm"));
                albumIds.add(album.getString("abid"));
                // Backslashes become slashes and edges are trimmed: docpath "up\ab\c.jpg " gives
                // serurlimage + ":8082/mycampuz/up/ab/c.jpg".
                coverUrls.add(serurlimage + ":8082/mycampuz/" + album.getString("docpath").replace("\\", "/").trim());
            }

            // An empty EventalbumsResult array hides the grid and shows the no-media picture
            // instead.
            if (albumNames.isEmpty()) {
                imagerelax.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                imagerelax.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // A new adapter is built on each parse. It is posted to the grid's message queue,
                // so it is attached on a later pass of the main thread.
                final ImageAdapter adapter = new ImageAdapter(getActivity());
                list.post(new Runnable() {
                    public void run() {
                        list.setAdapter(adapter);
                    }
                });
            }
        } catch (Exception e) {
            // Any parse failure lands here; the grid and the picture keep whatever visibility they
            // had before.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!",
                    Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused, or it never receives the Back key event.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release acts, so one press replaces the screen once; the press
                // itself returns false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back to the guest menu, in the same container.
                    FragmentManager fm = getFragmentManager();
                    fm.beginTransaction()
                            .replace(R.id.frame_container2, new NanigationGuestFragment(), "NanigationGuestFragment")
                            .commit();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Holds the two child views of a recycled cell, so findViewById runs once per inflated row
     * rather than on every bind.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView album1;
    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private DisplayImageOptions options;
        private ImageLoader imageLoader;

        ImageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // While loading, the cell shows album_images, and no_media if loading fails. RGB_565
            // uses 2 bytes per pixel against 4 for ARGB_8888, so a 400×400 cover takes 320 000
            // bytes instead of 640 000.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.album_images)
                    .showImageOnFail(R.drawable.no_media)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            imageLoader = ImageLoader.getInstance();
            // ImageLoader is a process-wide singleton, so it is configured only the first time. A
            // WeakMemoryCache lets the garbage collector reclaim cached bitmaps.
            if (!imageLoader.isInited()) {
                imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .memoryCache(new WeakMemoryCache())
                        .build());
            }
        }

        public int getCount() {
            // albumNames sets the count; the other two lists always have the same size after
            // setJSONData.
            return albumNames.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when there is no recycled view; otherwise its holder
            // comes back from the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.guest_fgallery_row, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.album1 = (TextView) convertView.findViewById(R.id.album1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.album1.setText(albumNames.get(position));
            // The cover is fetched asynchronously into the cell, with the placeholder shown until
            // it arrives.
            imageLoader.displayImage(coverUrls.get(position), holder.imageView, options);
            return convertView;
        }
    }
}
