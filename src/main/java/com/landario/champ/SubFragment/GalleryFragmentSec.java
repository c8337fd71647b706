/*
 * Shows the photos of one gallery album in a grid. onCreateView reads the album name and path from
 * the arguments and the server settings from the "loginSaved" preferences, then queues a GET for
 * the album's images. Each successful response is cached in the "GalleryFragmentSec" preferences;
 * on failure the cached copy is replayed and a red snackbar is shown. setJSONData turns each image
 * path into a full URL in the Image list, which backs the grid adapter and is also passed to
 * ImagePagerActivity when a tile is tapped. Pressing Back replaces this fragment with
 * GalleryFragment.
 */
package com.landario.champ.SubFragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.ImagePagerActivity;
import com.landario.champ.MainFragments.GalleryFragment;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryFragmentSec extends Fragment {

    CoordinatorLayout coordinatorLayout;
    RotateLoading rotateLoading;
    GridView list;
    TextView hdrtxt;

    String serurl, serurlimage;
    String album, albumpath;
    /**
     * Full image URLs in server order; refilled by setJSONData and handed by reference to the
     * adapter and to the pager intent.
     */
    ArrayList<String> Image = new ArrayList<>();

    StringRequest jsonRequest;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_gallery, container, false);

        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        // The spinner runs while the request is pending; the success and error paths stop it.
        rotateLoading.start();
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        list = (GridView) view.findViewById(R.id.gridGallery);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Open the image list in the pager
                Intent i = new Intent(getActivity(), ImagePagerActivity.class);
                // passing array index
                i.putExtra("position", position);
                // The tapped grid position matches the index in Image because the adapter is built
                // from that same list; onepath and albumpath are sent as empty strings.
                i.putExtra("onepath", "");
                i.putExtra("albumpath", "");
                i.putStringArrayListExtra("filenamearr", Image);
                startActivity(i);
            }
        });

        //SharedPreferences
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sharedPreferences.getString("serurl", null);
        serurlimage = sharedPreferences.getString("serurlimage", null);
        String DbCnString = sharedPreferences.getString("DbCnString", null);

        Bundle bundle = getArguments();
        album = bundle.getString("album");
        // Only spaces are encoded as %20, and other characters stay as they are; the Bundle must
        // carry "album", otherwise replace is called on null.
        album = album.replace(" ", "%20");
        albumpath = bundle.getString("albumpath");

        final String clcd = sharedPreferences.getString("clcd", null);
        final String aycd = sharedPreferences.getString("aycd", null);

        // With clcd C1, aycd A5 and albumpath 12 this gives serurl +
        // "Eventgallery/C1/A5/12/0/0/0/detail"; the three zeros and "detail" are fixed path
        // segments.
        final String url = serurl + "Eventgallery/" + clcd + "/" + aycd + "/" + albumpath + "/0/0/" + 0 + "/" + "detail";
        Log.d("HttpResponse",url);
        jsonRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        rotateLoading.stop();
                        try {

                            // The raw response is stored before it is parsed, so even a payload
                            // that fails in setJSONData replaces the earlier cached copy; commit
                            // writes synchronously.
                            SharedPreferences spref = getActivity().getSharedPreferences("GalleryFragmentSec", Context.MODE_PRIVATE);
                            SharedPreferences.Editor shareeditor = spref.edit();
                            shareeditor.putString("data", json);
                            shareeditor.commit();
                            setJSONData(json);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    SharedPreferences spref = getActivity().getSharedPreferences("GalleryFragmentSec", Context.MODE_PRIVATE);

                    // The default "no" marks an empty cache; otherwise the last stored response is
                    // shown in place of fresh data.
                    String data = spref.getString("data", "no");
                    if (!data.equalsIgnoreCase("no")) {
                        setJSONData(data);
                    }

                    // The message depends on connectivity: "Something is wrong" when a connection
                    // exists, and "No internet connection" otherwise. Both are indefinite red
                    // snackbars, and either one also appears when cached data was shown.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                    }

                } catch (Exception e) {

                }

            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "GalleryFragmentSec");



        return view;
    }

    private void setJSONData(String json){
        try {
            // The header uses the raw album argument with its spaces intact, not the %20 form kept
            // in the album field.
            hdrtxt.setText(getArguments().getString("album"));
            ViewAnimator.animate(hdrtxt).translationX(-500.0f, 0.0f).decelerate().duration(900).start();

            JSONObject jobject = new JSONObject(json);

            Log.d("HttpResponse",json);

            // Expects {"arreventgal":[{"imgpath":…}]}; any missing key jumps to the catch below.
            JSONArray jsonarray = jobject.getJSONArray("arreventgal");
            Image.clear();
            for (int i = 0; i < jsonarray.length(); i++) {

                // With serurlimage "S" and imgpath "a/b.jpg" the entry is
                // "S:8082/mycampuz/a/b.jpg", so serurlimage must carry neither a port nor a
                // trailing slash.
                Image.add(serurlimage + ":8082/mycampuz/" + jsonarray.getJSONObject(i).getString("imgpath"));

            }
            // The adapter is attached through the grid's message queue, after the current layout
            // pass, and each call builds a fresh adapter over the same list.
            list.post(new Runnable() {
                public void run() {
                    list.setAdapter(new ImageAdapter(getActivity(), Image));
                }
            });


        } catch (Exception e) {
            // Any failure while parsing or building the list shows a short snackbar and leaves the
            // grid as it was.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Holds the same list reference that the fragment refills, so getCount follows its current
     * size.
     */
    private static class ImageAdapter extends BaseAdapter {

        private ArrayList<String> imageList = new ArrayList<>();
        private LayoutInflater inflater;
        Context context;
        protected ImageLoader imageLoader;
        private DisplayImageOptions options;

        ImageAdapter(Context context, ArrayList<String> imageList) {
            this.imageList = imageList;
            this.context = context;
            inflater = LayoutInflater.from(context);

            // Shows a placeholder while loading and no_media on failure, caches files on disk,
            // honours EXIF orientation and decodes to RGB_565, which uses 2 bytes per pixel
            // instead of 4.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.album_images)
                    .showImageOnFail(R.drawable.no_media)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            imageLoader = ImageLoader.getInstance();
            // ImageLoader.init keeps the first configuration and ignores later calls, so only the
            // first adapter's settings take effect.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCache(new WeakMemoryCache()).build());

        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_sub_row, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // trim drops surrounding whitespace from the URL before loading.
            imageLoader.displayImage(imageList.get(position).trim(), holder.imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes to a percentage, for example 512 of 2048 gives
                    // Math.round(25.0) = 25.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's image and progress views so recycled rows can reach them directly.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus to receive key events, including Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each Back press once, and returning true
                // consumes it so the activity does not also act on it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, new GalleryFragment()).commit();
                    return true;
                }
                return false;
            }
        });
    }

}
