/*
 * Shows a grid of photo albums fetched from the server and opens the chosen album in
 * GalleryFragmentSec. onCreateView reads the login values from the "loginSaved" preferences,
 * builds the Eventgallery request and queues it. A successful response is cached under "data" in
 * the "GalleryFragment" preferences and parsed by setJSONData; a failed request parses that cached
 * copy instead, if one exists. setJSONData fills three parallel lists that the click listener and
 * ImageAdapter both read by position. onResume makes the root view catch the back key and replace
 * this fragment with a home fragment chosen by Ins_Type.
 */
package com.landario.champ.MainFragments;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.SubFragment.GalleryFragmentSec;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryFragment extends Fragment {
    private static final String TAG = "GalleryFragment";
    GridView list;
    RotateLoading rotateLoading;
    /**
     * These three lists hold the album names, image URLs and album ids from the last parsed
     * response, kept in parallel: entry i of each list describes the same album, and both the
     * click listener and the adapter rely on that.
     */
    ArrayList<String> albumNames = new ArrayList<String>();
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<String> albumIds = new ArrayList<String>();
    StringRequest jsonRequest;
    CoordinatorLayout coordinatorLayout;
    /**
     * These are the server base URLs and the institution type, read from "loginSaved" in
     * onCreateView; setJSONData needs serurlimage later, and onResume needs Ins_Type.
     */
    String serurl, serurlimage, Ins_Type;
    TextView hdrtxt;
    ImageView imagerelax;
    /**
     * This is the album count from the last parsed response; zero switches the screen to the
     * empty-state image instead of the grid.
     */
    int arrlength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        rotateLoading = rootView.findViewById(R.id.rotateloading);
        // The spinner runs until the request finishes: onResponse stops it before parsing, and the
        // error listener stops it in both of its branches.
        rotateLoading.start();
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        imagerelax = rootView.findViewById(R.id.imagerelax);
        list = rootView.findViewById(R.id.gridGallery);
        hdrtxt = rootView.findViewById(R.id.hdrtxt);
        hdrtxt.setText("Gallery");
        // Slides the header in from 500 pixels to the left over 900 ms.
        ViewAnimator.animate(hdrtxt).translationX(-500f, 0).decelerate().duration(900).start();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // albumNames, albumIds and imageUrls share one index per album, so position picks
                // the same album's name and id; setJSONData fills all three in the same loop to
                // keep them aligned.
                Fragment fragment = new GalleryFragmentSec();
                FragmentTransaction fragmentTransaction =
                        getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("album", albumNames.get(position));
                // The album id from "abid" travels under the key "albumpath", not the image path
                // held in imageUrls.
                bundle.putString("albumpath", albumIds.get(position));
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame_container, fragment);
                fragmentTransaction.commit();
            }
        });
        // Any of these keys that was never saved yields null, which string concatenation then
        // turns into the text "null" inside the URL.
        SharedPreferences sharedprefereces = getActivity().getSharedPreferences
                ("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = sharedprefereces.getString("Ins_Type", null);
        serurl = sharedprefereces.getString("serurl", null);
        serurlimage = sharedprefereces.getString("serurlimage", null);
        String stuid = sharedprefereces.getString("Stuid", null);
        String clcd = sharedprefereces.getString("clcd", null);
        String aycd = sharedprefereces.getString("aycd", null);
        String clid = sharedprefereces.getString("clid", null);
        String scid = sharedprefereces.getString("scid", null);
        String crid = sharedprefereces.getString("crid", null);

        // The path segments follow a fixed order; for example, clcd "C1", aycd "A2", stuid "S3",
        // clid "L4", scid "K5" and crid "R6" give serurl + "Eventgallery/C1/A2/S3/L4/K5/R6/head".
        String url = serurl + "Eventgallery/" + clcd + "/" + aycd + "/" + stuid + "/" + clid + "" +
                "/" + scid + "/" + crid + "/head";
        Log.d("HttpResponse", url);
        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            public void onResponse(String response) {
                rotateLoading.stop();
                try {
                    // The raw response is stored before parsing, so it is cached even if
                    // setJSONData then fails on it; commit writes it synchronously.
                    SharedPreferences pref =
                            getActivity().getSharedPreferences("GalleryFragment", Context
                                    .MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("data", response); // Storing string
                    editor.commit(); // commit changes
                    setJSONData(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The cached copy is parsed first, so the grid shows the last saved albums even
                // though the request failed; the value "no", compared ignoring case, marks that
                // nothing is cached.
                try {
                    // Fall back to the last cached response
                    SharedPreferences pref =
                            getActivity().getSharedPreferences("GalleryFragment", Context
                                    .MODE_PRIVATE);
                    String data = pref.getString("data", "no");
                    if (!data.equalsIgnoreCase("no")) setJSONData(data);
                    // Both branches show the same grey "Data not found" snackbar with white text
                    // and stop the spinner, whether or not a connection is reported.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Data not found",
                                Snackbar.LENGTH_SHORT);
                        View sbarView = snackbar.getView();
                        sbarView.setBackgroundColor(Color.GRAY);
                        TextView textView = sbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Data not found",
                                Snackbar.LENGTH_SHORT);
                        View sbarView = snackbar.getView();
                        sbarView.setBackgroundColor(Color.GRAY);
                        TextView textView = sbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                    }
                } catch (Exception e) {

                }

            }
        }

        ) {
            // IMMEDIATE is Volley's highest priority, so this request is taken ahead of
            // lower-priority requests waiting in the same queue.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "GalleryFragment");
        return rootView;
    }

    /**
     * Parses a response shaped like {"arreventgal": [{"abnm", "abid", "docpath"}, ...]} into the
     * three lists, then shows either the grid or the empty-state image; both live and cached
     * responses come through here. Any parse error, including a key missing from a single album,
     * jumps to the snackbar: albums read before the error keep their list entries, and no adapter
     * is set.
     */
    private void setJSONData(String data) {
        try {
            JSONObject reader = new JSONObject(data);
            Log.d("HttpResponseGallery", data);
            JSONArray albums = reader.getJSONArray("arreventgal");
            Log.d(TAG, "setJSONData: " + albums.length());
            arrlength = albums.length();
            // Clearing first means a repeated call replaces the albums instead of appending to
            // them; the adapter holds these same list objects, so clearing also changes what an
            // existing grid shows.
            albumNames.clear();
            albumIds.clear();
            imageUrls.clear();
            for (int a = 0; a < albums.length(); a++) {

                albumNames.add(albums.getJSONObject(a).getString("abnm").toString());
                albumIds.add(albums.getJSONObject(a).getString("abid").toString());
                String docpath = albums.getJSONObject(a).getString("docpath").toString();
                // Each image URL is serurlimage, then the fixed ":8082/mycampuz/" segment, then
                // docpath; for docpath "a/b.jpg" the result is serurlimage +
                // ":8082/mycampuz/a/b.jpg".
                imageUrls.add(serurlimage + ":8082/mycampuz/" + docpath);
            }
            // For example, an empty "arreventgal" array gives arrlength 0, so the grid is hidden
            // and imagerelax is shown; two albums give a grid of two cells.
            if (arrlength == 0) {
                imagerelax.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                if (!albumIds.isEmpty()) {
                    // The adapter assignment is posted to the grid's message queue, so it runs on
                    // the UI thread after the current callback returns.
                    list.post(new Runnable() {
                        public void run() {
                            list.setAdapter(new ImageAdapter(getActivity(), albumNames, imageUrls));
                        }
                    });
                }

            }
        } catch (Exception e) {
            // Unlike the network error messages, this snackbar keeps its default background and
            // only recolours the text.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong Try again later !!!",
                            Snackbar.LENGTH_SHORT);
            View sbarView = snackbar.getView();
            TextView textView = sbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus to receive key events through its
        // OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // An Ins_Type of "College" sends back presses to HomeFragmentNewClg; any other value sends
        // them to HomeFragmentNew.
        if (Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Acting only on ACTION_UP makes one press replace the fragment once; the DOWN
                    // event falls through and returns false.
                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent
                            .KEYCODE_BACK)) {
                        Fragment fragment = new HomeFragmentNewClg();
                        FragmentManager fragmentManager =
                                getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment)
                                .commit();
                        // Returning true consumes the event, so the activity's own back handling
                        // does not run for this key-up.
                        return true;
                    }
                    return false;
                }
            });
        } else {
            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // This branch uses the same key rule as the College branch, and only the
                    // target fragment differs.
                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent
                            .KEYCODE_BACK)) {
                        Fragment fragment = new HomeFragmentNew();
                        FragmentManager fragmentManager =
                                getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment)
                                .commit();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Holds a row's child views in the row's tag so that getView can skip findViewById when a row
     * is reused; getView fills imageView, layouttext, album1 and lin.
     */
    static class ViewHolder {
        ImageView imageView;
        RelativeLayout lin;
        TextView album1;
        TextView date1;
        LinearLayout layouttext;
    }

    /**
     * A grid adapter that shows one album per cell: the album name over an image loaded
     * asynchronously by Universal Image Loader.
     */
    private static class ImageAdapter extends BaseAdapter {

        ArrayList<String> names, urls;
        Context context;
        protected ImageLoader imageLoader;
        private LayoutInflater inflater;
        private DisplayImageOptions options;

        ImageAdapter(Context local, ArrayList<String> albumNames, ArrayList<String> imageUrls) {
            names = albumNames;
            urls = imageUrls;
            context = local;
            inflater = LayoutInflater.from(local);
            // Cells show album_images while loading and no_media on failure; images are subsampled
            // by a power of two, cached on disk, rotated per EXIF and decoded as RGB_565, which
            // uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable
                    .album_images).showImageOnFail(R.drawable.no_media).imageScaleType
                    (ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            imageLoader = ImageLoader.getInstance();

            // Configures the shared ImageLoader singleton each time an adapter is built, with
            // loader threads below normal priority and a memory cache of weak references.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCache(new WeakMemoryCache())

                    .build());
        }

        public int getCount() {
            // The item count comes from names only; urls must be at least as long or getView
            // fails.
            return names.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            // The position doubles as the item id, so ids are not derived from the album ids.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no row is available for reuse, so one is inflated and its
            // holder attached as the tag; otherwise the tag holds the holder built when that row
            // was first made.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_row, parent, false);
                holder = new ViewHolder();

                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.layouttext = convertView.findViewById(R.id.layouttext);
                holder.album1 = convertView.findViewById(R.id.album1);
                holder.lin = convertView.findViewById(R.id.lin);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An alpha of 150 out of 255 leaves the text strip's background about 59% opaque.
            holder.layouttext.getBackground().setAlpha(150);
            holder.album1.setText(names.get(position));
            // URLs are trimmed before loading; because rows are reused, displayImage runs on every
            // bind so that a recycled ImageView gets this position's image.
            imageLoader.displayImage(urls.get(position).trim(), holder.imageView, options,
                    new SimpleImageLoadingListener() {

                    });
            return convertView;
        }
    }
}
