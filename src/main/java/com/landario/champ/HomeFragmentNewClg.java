/*
 * Builds the college home screen from values saved in loginSaved: the student's name, class and
 * photo, a notification-count badge, and social buttons shown only when their links are set. The
 * cover picture is stored as Base64 text in the "coverimage1" preferences. onCreateView decodes it
 * from there, and onActivityResult replaces it after the image picker returns. The profile photo
 * is fetched off the main thread by AsyncGettingBitmapFromUrl. Each tile tap goes to the host
 * activity through the Communicator captured in onAttach, and the host switches screens by the
 * numeric code.
 */
package com.landario.champ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.Util.Communicator;
import com.readystatesoftware.viewbadger.BadgeView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

/**
 * College home dashboard: the college counterpart of HomeFragmentNew. Shows the student's name,
 * class, photo and cover image, and hands each tile tap to the host through Communicator.respond
 * with the codes NavigationActivityClg.selectionNavigation handles.
 */
public class HomeFragmentNewClg extends Fragment implements View.OnClickListener {
    private static final String TAG = "HomeFragmentNewClg";
    /**
     * The clickable tiles, each routed by onClick to one screen code.
     */
    LinearLayout link1, link2, link3, link4, link6, link7, link8, link9, link10, link12, link13,
            link14, link15, link16;
    CoordinatorLayout coordinatorLayout;
    CircleImageView user_profile_photo;
    NestedScrollView Nsv;
    TextView user_profile_name, section_class, counter;
    /**
     * serurlimage is the scheme-and-host form of the server address written at launch, and photo
     * is the file name joined onto it.
     */
    String serurlimage, photo, Facebook_Link, Youtube_Link;
    BadgeView badge;
    ImageView profile_layout;
    FloatingActionButton facebook, ytube;
    CollapsingToolbarLayout toolbar_layout;
    /**
     * The host activity, which receives the tile codes.
     */
    Communicator comm;

    public HomeFragmentNewClg() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Communicator.
        comm = (Communicator) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_new_clg, container, false);
        toolbar_layout = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        Nsv = (NestedScrollView) view.findViewById(R.id.Nsv);
        // The ad strip lives in the host activity's layout and is shown on the home screen.
        LinearLayout ll_add_label = (LinearLayout) getActivity().findViewById(R.id.ll_add_label);
        if (ll_add_label != null) {
            ll_add_label.setVisibility(View.VISIBLE);
        }

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        link1 = (LinearLayout) view.findViewById(R.id.link1);
        link2 = (LinearLayout) view.findViewById(R.id.link2);
        link3 = (LinearLayout) view.findViewById(R.id.link3);
        link4 = (LinearLayout) view.findViewById(R.id.link4);
        link6 = (LinearLayout) view.findViewById(R.id.link6);
        link7 = (LinearLayout) view.findViewById(R.id.link7);
        link8 = (LinearLayout) view.findViewById(R.id.link8);
        link9 = (LinearLayout) view.findViewById(R.id.link9);
        link10 = (LinearLayout) view.findViewById(R.id.link10);
        link12 = (LinearLayout) view.findViewById(R.id.link12);
        link13 = (LinearLayout) view.findViewById(R.id.link13);
        link14 = (LinearLayout) view.findViewById(R.id.link14);
        link15 = (LinearLayout) view.findViewById(R.id.link15);
        link16 = (LinearLayout) view.findViewById(R.id.link16);
        link1.setOnClickListener(this);
        link2.setOnClickListener(this);
        link3.setOnClickListener(this);
        link4.setOnClickListener(this);
        link6.setOnClickListener(this);
        link7.setOnClickListener(this);
        link8.setOnClickListener(this);
        link9.setOnClickListener(this);
        link10.setOnClickListener(this);
        link12.setOnClickListener(this);
        link13.setOnClickListener(this);
        link14.setOnClickListener(this);
        link15.setOnClickListener(this);
        link16.setOnClickListener(this);

        facebook = (FloatingActionButton) view.findViewById(R.id.facebook);
        ytube = (FloatingActionButton) view.findViewById(R.id.ytube);

        profile_layout = (ImageView) view.findViewById(R.id.profile_layout);
        user_profile_photo = (CircleImageView) view.findViewById(R.id.user_profile_photo);
        user_profile_name = (TextView) view.findViewById(R.id.user_profile_name);
        section_class = (TextView) view.findViewById(R.id.section_class);
        counter = (TextView) view.findViewById(R.id.counter);

        // The badge is drawn attached to the counter view rather than being placed in the layout.
        badge = new BadgeView(getContext(), counter);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurlimage = sharedPreferences.getString("serurlimage", null);
        photo = sharedPreferences.getString("photo", null);
        Facebook_Link = sharedPreferences.getString("Facebook_Link", "");
        Youtube_Link = sharedPreferences.getString("Youtube_Link", "");
        if (Facebook_Link == null) {
            Facebook_Link = "";
        }
        if (Youtube_Link == null) {
            Youtube_Link = "";
        }

        // Each button is shown only when its link is set.
        facebook.setVisibility(Facebook_Link.trim().length() > 0 ? View.VISIBLE : View.GONE);
        ytube.setVisibility(Youtube_Link.trim().length() > 0 ? View.VISIBLE : View.GONE);

        // With no saved count, the badge shows "0".
        int notifCount = sharedPreferences.getInt("NotifiCount", 0);
        badge.setText(notifCount + "");
        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge.setBadgeMargin(3, 0);
        badge.setBadgeBackgroundColor(Color.parseColor("#4b8d00"));
        badge.setTextSize(15);
        badge.show();

        // Fills the name and class and starts the photo download; it needs serurlimage and photo,
        // read just above.
        setJSONData();

        // The cover picture is shared with the school home screen ("coverimage1").
        SharedPreferences coverPrefs = getActivity().getSharedPreferences("coverimage1", Context.MODE_PRIVATE);
        // "no" marks a cover that was never picked, which leaves the layout's own image in place.
        String imagechck = coverPrefs.getString("imgDecodableStringmain", "no");
        if (!imagechck.equalsIgnoreCase("no")) {
            try {
                // Undecodable Base64 throws and is only logged, and the layout's image stays.
                // Bytes that are not an image make decodeByteArray return null, which clears the
                // image view.
                byte[] decodedString = Base64.decode(imagechck, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                profile_layout.setImageBitmap(decodedByte);
            } catch (Exception e) {
                Log.d(TAG, "cover: " + e.getMessage());
            }
        }

        //Floating Button
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(), ImagePickerActivity.class);
                // 7:4 crop at 375x300; request code 2 is the one onActivityResult checks for.
                in.putExtra("setCustomRatioa", 7);
                in.putExtra("setCustomRatiob", 4);
                in.putExtra("width", 375);
                in.putExtra("hight", 300);
                startActivityForResult(in, 2);
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is trimmed again here because the saved value may carry spaces, which
                // only the visibility check above removed.
                Uri webpage = Uri.parse(Facebook_Link.trim());
                // A chooser lets the user pick which app opens the link.
                Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, webpage), "Open with");
                startActivity(intent);
            }
        });
        ytube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse(Youtube_Link.trim());
                Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, webpage), "Open with");
                startActivity(intent);
            }
        });

        // The scroll content slides up from 2000 below its place while the name and class fade in
        // over 900 ms, and the camera button slides in from 150 dp to the right.
        ViewAnimator
                .animate(Nsv)
                .translationY(2000, 0)
                .andAnimate(user_profile_name, section_class)
                .dp().fadeIn().duration(900)
                .andAnimate(fab)
                .dp().translationX(150, 0).decelerate()
                .start();
        return view;
    }

    /**
     * Reads no JSON: every value comes from loginSaved. A null photo or serurlimage turns into the
     * text null inside the photo URL.
     */
    private void setJSONData() {
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
            String cls = sharedPreferences.getString("cls", null);
            String name = sharedPreferences.getString("name", null);
            // For example host + ":8082/mycampuz/" + "a.jpg".
            String imgurl = serurlimage + ":8082/mycampuz/" + photo;

            user_profile_name.setText(name);
            section_class.setText(cls);

            // The download runs off the main thread, and the photo view keeps its placeholder
            // until a bitmap arrives.
            new AsyncGettingBitmapFromUrl().execute(imgurl);

        } catch (Exception ex) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            TextView texts = (TextView) view.findViewById(R.id.snackbar_text);
            texts.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Maps each tile to the screen code NavigationActivityClg.selectionNavigation understands.
     */
    public void onClick(View v) {
        // A view not listed below falls through without calling the host.
        switch (v.getId()) {
            case R.id.link1:
                comm.respond(14);   // ID card
                break;
            case R.id.link2:
                comm.respond(2);    // Notifications
                break;
            case R.id.link3:
                comm.respond(3);    // Gallery
                break;
            case R.id.link4:
                comm.respond(17);   // Attendance
                break;
            case R.id.link6:
                comm.respond(20);   // Diary / Assignment
                break;
            case R.id.link7:
                comm.respond(5);    // Documents
                break;
            case R.id.link8:
                comm.respond(8);    // Report card
                break;
            case R.id.link9:
                comm.respond(9);    // Fee
                break;
            case R.id.link10:
                comm.respond(10);   // Schedules
                break;
            case R.id.link12:
                comm.respond(12);   // Contact / Info
                break;
            case R.id.link13:
                comm.respond(15);   // Transport
                break;
            case R.id.link14:
                comm.respond(18);   // Library
                break;
            case R.id.link15:
                comm.respond(100);  // Fees by department
                break;
            case R.id.link16:
                comm.respond(1);    // Profile
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the request code and the presence of data are checked; resultCode is not read.
            // Any other result, including a cancelled pick with no data, shows the not-picked
            // snackbar.
            if (requestCode == 2 && data != null) {
                // If the extra is missing, cover is null, and compressing it throws, so the catch
                // shows "Something went wrong".
                Bitmap cover = data.getParcelableExtra("imageUri");
                // Saved before display, so the next onCreateView restores the same cover.
                BitMapToString(cover);
                profile_layout.setImageBitmap(cover);
            } else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "You haven't picked Image", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(Color.RED);
                TextView text = (TextView) view.findViewById(R.id.snackbar_text);
                text.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong", Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            view.setBackgroundColor(Color.RED);
            TextView text = (TextView) view.findViewById(R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    //image bitmap to string ....
    public void BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        SharedPreferences coverPrefs = getActivity().getSharedPreferences("coverimage1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = coverPrefs.edit();
        editor.putString("imgDecodableStringmain", temp);
        editor.commit();
    }

    /**
     * The download runs through HomeFragmentNew.downloadImage; the result arrives in onPostExecute
     * on the main thread.
     */
    private class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            return HomeFragmentNew.downloadImage(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap leaves the current photo in place.
            if (result != null) {
                user_profile_photo.setImageBitmap(result);
            }
        }
    }

}
