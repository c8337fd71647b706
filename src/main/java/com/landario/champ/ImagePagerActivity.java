/*
 * Shows a swipeable full-screen run of images whose URLs come from the launching intent, opened at
 * a given index. onCreate reads the URL list and start index, makes sure the shared image loader
 * singleton is set up, and builds one set of display options. Only then does it attach the inner
 * adapter, because the adapter reads the images, imageLoader and options fields of the activity.
 * Each page inflates its own view and starts an asynchronous load into its ImageView, with a
 * progress bar shown until that load ends.
 */
package com.landario.champ;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Full-screen pager over the album pictures passed in "filenamearr" (absolute URLs), opened at
 * "position". The callers' "onepath" and "albumpath" extras are always empty and not read.
 */
public class ImagePagerActivity extends AppCompatActivity {

    ViewPager pager;
    ArrayList<String> images;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // A missing extra becomes an empty list, so getCount returns 0 instead of throwing and the
        // pager shows no pages.
        images = getIntent().getStringArrayListExtra("filenamearr");
        if (images == null) {
            images = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);

        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is only initialised here when no earlier
        // screen has done it.
        if (!imageLoader.isInited()) {
            // Same configuration as the gallery grid, for the case the pager is the first user.
            imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCache(new WeakMemoryCache()).build());
        }
        // Failed loads show the no_media drawable. RGB_565 uses 2 bytes per pixel instead of 4,
        // which halves bitmap memory. Disk caching lets a page swiped back into view load again
        // without a new download.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.no_media)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        pager = (ViewPager) findViewById(R.id.imagepager);
        pager.setAdapter(new ImageAdapter());
        // This comes after setAdapter, because ViewPager ignores the requested page while it has
        // no adapter.
        pager.setCurrentItem(position);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object returned by instantiateItem is the page view itself, so a plain
            // identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(ImagePagerActivity.this)
                    .inflate(R.layout.item_pager_image, container, false);
            ImageView imageView = (ImageView) page.findViewById(R.id.pagerimage);
            final ProgressBar loading = (ProgressBar) page.findViewById(R.id.pagerloading);

            // The URL is trimmed so that surrounding whitespace in the list does not break the
            // load. Each listener captures only its own page's progress bar, so loads on
            // neighbouring pages do not affect each other.
            imageLoader.displayImage(images.get(position).trim(), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loading.setVisibility(View.GONE);
                }
            });

            // PagerAdapter expects the page to be added to the container before it is returned as
            // the key.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view, so the cast is safe and removing it undoes the addView
            // made in instantiateItem.
            container.removeView((View) object);
        }
    }
}
