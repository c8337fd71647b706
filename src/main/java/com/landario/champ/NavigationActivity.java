/*
 * Hosts the main screen of a signed-in account: a navigation drawer, a toolbar dropdown menu, a
 * rotating ad banner, and a frame_container whose content fragment is swapped by
 * selectionNavigation. onCreate reads the saved values from the "loginSaved" preferences (server
 * base, account id, institution type, payment flag), starts the banner request in loaddata, wires
 * the dropdown and drawer, and loads the header photo on a background task. Drawer items, and
 * other screens calling the Communicator respond method, pass numeric codes to
 * selectionNavigation, which puts the matching fragment in the container. The dropdown blanks
 * per-screen cached "data" preferences before opening the child picker or the academic-year
 * picker. Back opens an exit confirmation built through onCreateDialog and onPrepareDialog.
 */
package com.landario.champ;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.navigation.NavigationView;
import com.orhanobut.dialogplus.DialogPlus;
import com.landario.champ.Library.Library_TabFragment;
import com.landario.champ.myclass.MyClassTabFragment;
import com.landario.champ.MainFragments.AttendanceFragment;
import com.landario.champ.MainFragments.AttendanceFragmentPer;
import com.landario.champ.MainFragments.FeeDetailsFragment;
import com.landario.champ.MainFragments.GalleryFragment;
import com.landario.champ.MainFragments.InfoFragment;
import com.landario.champ.MainFragments.NotificationFragment;
import com.landario.champ.MainFragments.ProfileFragment;
import com.landario.champ.MainFragments.ReportCardFragment;
import com.landario.champ.MainFragments.SchedulesFragment;
import com.landario.champ.MainFragments.TransportFragment;
import com.landario.champ.MainFragments.UniformFragment;
import com.landario.champ.SubFragment.IDCardFragmentNew;
import com.landario.champ.SubFragment.WorkBenchPracticePapersFragment;
import com.landario.champ.Util.Communicator;
import com.landario.champ.bus.BusTrackingFragment;
import com.landario.champ.dairynote.HistoryDairyNoteFragment;
import com.landario.champ.ClassRoomSch.HistoryClassRoomSchFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the drawer's item listener and as the Communicator that hosted fragments call with a
 * screen code. Both routes end in selectionNavigation, so a new screen needs only a new case
 * there.
 */
public class NavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Communicator {

    /**
     * serurl is the API base that endpoint names such as "GetAddlinks/" and "GetAcYear" are
     * appended to directly, so it must already end with whatever separator the server expects.
     * Ins_Type is read with a null default, but selectionNavigation(0) logs it and calls equals on
     * it, so it must be stored before the home screen is chosen.
     */
    String serurl, Ins_Type;
    private Context context;
    /**
     * Index of the next banner to show. After each rotation tick it points one past the banner on
     * screen. Before the first tick it is 0, so a banner tap at that moment reads index -1, which
     * the tap handler's catch absorbs.
     */
    int adIndex = 0;
    /**
     * Dialog id passed to showDialog by onBackPressed and matched in both onCreateDialog and
     * onPrepareDialog.
     */
    private static final int DIALOG_LOGIN = 1;
    /**
     * Created in loaddata and kept so onDestroy can cancel every request carrying TAG.
     */
    RequestQueue mRequestQueue;
    StringRequest stringRequest;
    /**
     * Used both as the log tag and as the Volley request tag that onDestroy cancels by.
     */
    public static final String TAG = "MyTag";
    /**
     * Handler and self-reposting task of the banner rotation. Both stay null until a banner
     * response parses, which is why onDestroy checks the handler first.
     */
    Handler m_handler;
    Runnable m_handlerTask;
    /**
     * paymentDone holds "done", "notDone" or "" when never written. id is appended to the banner
     * URL. serurlimage is the image host prefix that ":8082/mycampuz/" and a relative path are
     * appended to.
     */
    String paymentDone, id, serurlimage;
    /**
     * Full banner image URLs, filled in step with AdUrl so index k in both describes the same ad.
     */
    ArrayList<String> Image = new ArrayList<>();
    /**
     * Child-picker lists, cleared and refilled on each dropdown tap and passed to MoreChil as a
     * Bundle.
     */
    ArrayList<String> lgnmsg = new ArrayList<>();
    ArrayList<String> name1 = new ArrayList<>();
    ArrayList<String> cls = new ArrayList<>();
    ArrayList<String> photo = new ArrayList<>();
    ArrayList<String> AdmNo = new ArrayList<>();
    ArrayList<String> MOT = new ArrayList<>();
    /**
     * Academic-year ids and names, filled by LoadingAcYear on its worker thread and read in its
     * onPostExecute.
     */
    ArrayList<String> AyId = new ArrayList<>();
    ArrayList<String> AyName = new ArrayList<>();

    /**
     * Ad link targets, opened by a banner tap at the index of the banner currently shown.
     */
    ArrayList<String> AdUrl = new ArrayList<>();
    ArrayList<String> PhotoImg = new ArrayList<>();

    /**
     * advicementlay is the banner image that Glide loads into. dropdoen anchors the dropdown
     * popup.
     */
    ImageView advicementlay, dropdoen;
    CoordinatorLayout coordinatorLayout;
    /**
     * imageView sits in the drawer header and user_profile_photo in the main layout. The
     * downloaded profile bitmap is set on both.
     */
    CircleImageView imageView, user_profile_photo;
    /**
     * Built on the first dropdown tap and kept, so onKeyUp can show it again with the Menu key.
     * Before that first tap it is null and the Menu key leaves the dropdown closed.
     */
    PopupWindow popupWindow;

    TextView name, classs;
    LinearLayout lin;
    DialogPlus dialog11;

    /**
     * The steps run in order: preferences are read first because loaddata, the home-screen choice
     * and the header image URL all depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        user_profile_photo = findViewById(R.id.user_profile_photo);

        advicementlay = findViewById(R.id.advicementlay);

        // serurl, id and Ins_Type default to null, while paymentDone defaults to "" so the two
        // comparisons below never receive null.
        SharedPreferences shared = getSharedPreferences("loginSaved", MODE_PRIVATE);
        serurl = (shared.getString("serurl", null));
        paymentDone = (shared.getString("paymentDone", ""));
        id = (shared.getString("id", null));
        Ins_Type = (shared.getString("Ins_Type", null));
        // The comparison ignores case, so "DONE" also matches. When it matches, the fee screen
        // fills the container and the later home-screen step is skipped.
        if (paymentDone.equalsIgnoreCase("done")) {
            Log.d(TAG, "onCreate: paymentDone1 " + paymentDone);
            FeeDetailsFragment fragment = new FeeDetailsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, "FeeDetailsFragment")
                    .commit();
        }
        // The "notDone" branch only logs. That value is written when the Fee drawer item is
        // chosen.
        if (paymentDone.equalsIgnoreCase("notDone")) {
            Log.d(TAG, "onCreate: paymentDone2 " + paymentDone);
        }
        serurlimage = (shared.getString("serurlimage", null));

        // loaddata builds its request URL from serurl and id, so it must run after both are read.
        // Its response later prefixes images with serurlimage, which is set on the line above.
        loaddata();

        dropdoen = findViewById(R.id.dropdoen);

        // Opens the current ad's link with ACTION_VIEW. Any exception, such as no banner loaded
        // yet, an index outside AdUrl, or no app able to open the link, is swallowed, so the tap
        // just does nothing.
        advicementlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The ad rotation has already advanced the index past the banner on screen
                    Log.d("Addurl", AdUrl.get(adIndex - 1));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdUrl.get(adIndex - 1)));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        // Each tap inflates the dropdown layout and binds its six rows. The PopupWindow itself is
        // constructed only on the first tap.
        dropdoen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.spinner_item, null);
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // A PopupWindow dismisses on outside touches only when it has a background, hence
                // the empty drawable next to setOutsideTouchable.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                LinearLayout standard = popupView.findViewById(R.id.standard);
                LinearLayout profile = popupView.findViewById(R.id.profile);
                LinearLayout changepass = popupView.findViewById(R.id.changepass);
                LinearLayout morethenone = popupView.findViewById(R.id.morethenone);
                LinearLayout academicyear = popupView.findViewById(R.id.academicyear);
                LinearLayout aboutmychamp = popupView.findViewById(R.id.aboutmychamp);

                // Opens AboutMychamp and closes the dropdown behind it.
                aboutmychamp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NavigationActivity.this, AboutMychamp.class);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });

                standard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blanks the cached parent photos and the saved sign-in before returning to
                        // login, so the next account does not show the previous one's images and
                        // the next start opens the sign-in screen.
                        SharedPreferences shard1 = getApplicationContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                        shard1.edit().putString("photomot", "").apply();
                        shard1.edit().putString("photofat", "").apply();
                        shard1.edit().putString("login", "").apply();
                        Intent login = new Intent(NavigationActivity.this, LoginActivity_noayddl.class);
                        startActivity(login);
                        popupWindow.dismiss();
                        // Finishing this screen keeps Back on the login screen from returning to
                        // the signed-out account's home.
                        finish();
                    }
                });
                // Opens the profile screen with a slide-up transition, the same path the drawer
                // header tap takes.
                profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NavigationActivity.this, ProfileNewActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
                        popupWindow.dismiss();

                    }
                });
                // Shows the password-change dialog without a title bar, attached to this
                // activity's fragment manager.
                changepass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager fm = getSupportFragmentManager();
                        ChangePasswordDil changePasswordDil = new ChangePasswordDil();
                        changePasswordDil.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        changePasswordDil.show(fm, "ChangePasswordDil");
                        popupWindow.dismiss();

                    }
                });
                // Blanks the stored "data" entry of sixteen per-screen preference files, then
                // loads the academic-year list. The child picker below blanks the same sixteen
                // files, so the two lists must be kept in step.
                academicyear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            getApplicationContext().getSharedPreferences("IDCardFragmentNew", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("ProfileFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("NotificationFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("GalleryFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("WorkBenchFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("TimeTableFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("AttendanceFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("ReportCardFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("FeeDetailsFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("LeaveFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("UniformFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("HolidayFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("CalanderFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("AssesmenFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("PTMFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            // With no saved academic year, the login screen is started. The year
                            // request below still runs in that case, and its dialog opens on this
                            // activity.
                            String acadmicyear = getApplicationContext().getSharedPreferences("acadmicyear", Context.MODE_PRIVATE).getString("acadmicyear", null);
                            if (acadmicyear == null) {
                                Intent login = new Intent(NavigationActivity.this, LoginActivity_noayddl.class);
                                startActivity(login);
                            }
                            // Runs the GetAcYear request off the main thread. Its onPostExecute
                            // shows the AcademicYear picker.
                            new LoadingAcYear().execute();
                        } catch (Exception e) {
                        }
                        // Dismissal sits outside the try, so the dropdown closes even when a step
                        // above throws.
                        popupWindow.dismiss();
                    }
                });
                // Blanks the same per-screen caches as the academic-year row and also the parent
                // photos. It then rebuilds the child list from the stored sign-in response and
                // shows the MoreChil picker.
                morethenone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            getApplicationContext().getSharedPreferences("IDCardFragmentNew", Context.MODE_PRIVATE).edit().putString("data", "").apply();

                            getApplicationContext().getSharedPreferences("ProfileFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("NotificationFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("GalleryFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("WorkBenchFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("TimeTableFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("AttendanceFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("ReportCardFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("FeeDetailsFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("LeaveFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("UniformFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("HolidayFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("CalanderFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("AssesmenFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("PTMFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();

                            SharedPreferences shard1 = getApplicationContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);

                            shard1.edit().putString("photomot", "").apply();
                            shard1.edit().putString("photofat", "").apply();

                            // The "MoreThenOne" preference holds a sign-in response as JSON text.
                            // When it is missing, the login screen is started, the JSONObject
                            // parse of null then throws, and the catch skips the picker.
                            String more = getApplicationContext().getSharedPreferences("MoreThenOne", Context.MODE_PRIVATE).getString("data", null);
                            if (more == null) {
                                Intent login = new Intent(NavigationActivity.this, LoginActivity_noayddl.class);
                                startActivity(login);
                            }
                            Log.d(TAG, "onClick: 1 " + more);
                            JSONObject jsonObject = new JSONObject(more);

                            // Each element of "CheckloginResult" is one child. Its keys are read
                            // with getString, which throws when a key is absent.
                            JSONArray jsonArrayL = jsonObject.getJSONArray("CheckloginResult");
                            lgnmsg.clear();
                            name1.clear();
                            cls.clear();
                            photo.clear();
                            MOT.clear();
                            AdmNo.clear();
                            Log.d(TAG, "onClick: 2 " + jsonObject);
                            // clid, scid and crid are new lists on each tap, while the other six
                            // are fields cleared above. All nine end up the same length.
                            ArrayList<String> clid = new ArrayList<>(), scid = new ArrayList<>(), crid = new ArrayList<>();
                            // The lists are filled in step, so index k in each describes the
                            // same child; a missing key in any entry aborts the whole picker
                            // through the catch.
                            for (int i = 0; i < jsonArrayL.length(); i++) {
                                lgnmsg.add(jsonArrayL.getJSONObject(i).getString("stuid").toString());
                                name1.add(jsonArrayL.getJSONObject(i).getString("username").toString());
                                cls.add(jsonArrayL.getJSONObject(i).getString("cls").toString());
                                photo.add(jsonArrayL.getJSONObject(i).getString("dcpath").toString());
                                MOT.add(jsonArrayL.getJSONObject(i).getString("MOT").toString());
                                AdmNo.add(jsonArrayL.getJSONObject(i).getString("admno").toString());
                                clid.add(jsonArrayL.getJSONObject(i).getString("clid"));
                                scid.add(jsonArrayL.getJSONObject(i).getString("scid"));
                                crid.add(jsonArrayL.getJSONObject(i).getString("crid"));
                            }
                            // The lists go to MoreChil under these keys. The name list travels
                            // under "name" rather than its field name.
                            Bundle arg = new Bundle();
                            arg.putStringArrayList("lgnmsg", lgnmsg);
                            arg.putStringArrayList("name", name1);
                            arg.putStringArrayList("cls", cls);
                            arg.putStringArrayList("photo", photo);
                            arg.putStringArrayList("MOT", MOT);
                            arg.putStringArrayList("AdmNo", AdmNo);
                            arg.putStringArrayList("clid", clid);
                            arg.putStringArrayList("scid", scid);
                            arg.putStringArrayList("crid", crid);
                            Log.d(TAG, "onClick: 4 " + photo);
                            FragmentManager fm = getSupportFragmentManager();
                            MoreChil moreChil = new MoreChil();
                            moreChil.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                            moreChil.setArguments(arg);
                            moreChil.show(fm, "MoreChil");
                        } catch (Exception e) {

                        }
                        popupWindow.dismiss();
                    }
                });
                // Opens the popup directly below the dropdoen icon with no offset.
                popupWindow.showAsDropDown(dropdoen, 0, 0);
            }
        });


        // Links the toolbar's drawer icon to the drawer. syncState makes the icon match the
        // drawer's current open or closed state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item taps arrive in onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);


        // Only a fresh launch adds the home fragment; after recreation the fragment manager
        // restores the existing one, and adding another would stack a duplicate. A launch that
        // opened the fee screen above keeps it in view.
        if (savedInstanceState == null && !paymentDone.equalsIgnoreCase("done")) {
            selectionNavigation(0);
        }

        // The drawer header shows the saved name, or "Guest" when none is saved, and the saved
        // class, or an empty string.
        SharedPreferences shared1 = getApplicationContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String photo = shared1.getString("photo", "");
        Log.d(TAG, "onCreate: " + photo);
        // The header is inflated and added in code, so its views are looked up in headerview
        // rather than through findViewById on the activity.
        View headerview = LayoutInflater.from(this).inflate(R.layout.nav_header_navigation, null);
        navigationView.addHeaderView(headerview);
        lin = headerview.findViewById(R.id.lin);
        imageView = headerview.findViewById(R.id.imageView);
        name = headerview.findViewById(R.id.name);
        classs = headerview.findViewById(R.id.classs);
        name.setText(shared1.getString("name", "Guest"));
        classs.setText(shared1.getString("cls", ""));

        // For example, serurlimage "S" and photo "p.jpg" give "S:8082/mycampuz/p.jpg". With no
        // photo saved, the URL ends at the folder path.
        String imageurl = serurlimage + ":8082/mycampuz/" + photo;
        try {

            // The download runs on AsyncTask's worker thread, and the bitmap is set on both
            // profile views on the main thread.
            new AsyncGettingBitmapFromUrl().execute(imageurl);
        } catch (Exception e) {
        }
        // Opens the profile screen and closes the drawer if it is open, so the drawer is shut when
        // the user returns.
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NavigationActivity.this, ProfileNewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

    }


    /**
     * Requests serurl + "GetAddlinks/" + id and expects
     * {"GetAddlinksResult":[{"Adlink":..,"Imgpath":..}]}. It fills AdUrl and Image in step, then
     * starts the rotation. A network error or an unparsable body leaves both lists empty and no
     * rotation running.
     */
    private void loaddata() {
        String url = serurl + "GetAddlinks/" + id;
        Log.d("checkdscard", url);
        // A new queue is made per call and stored in the field that onDestroy cancels through.
        mRequestQueue = Volley.newRequestQueue(NavigationActivity.this);
        stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("checkdscard12", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArrayLogin = jsonObject.getJSONArray("GetAddlinksResult");
                    Image.clear();
                    AdUrl.clear();
                    for (int i = 0; i < jsonArrayLogin.length(); i++) {
                        // Each backslash in a path becomes a forward slash. For example, Imgpath
                        // "ads\b.jpg" becomes the image URL "S:8082/mycampuz/ads/b.jpg" when
                        // serurlimage is "S".
                        AdUrl.add(jsonArrayLogin.getJSONObject(i).getString("Adlink").replace("\\", "/"));
                        Image.add(serurlimage + ":8082/mycampuz/" + jsonArrayLogin.getJSONObject(i).getString("Imgpath").replace("\\", "/"));
                        Log.i("checkdscard1", serurlimage + jsonArrayLogin.getJSONObject(i).getString("Imgpath"));
                    }
                    // With an empty result array, getJSONObject(0) throws here. The rotation is
                    // then never started and the banner stays blank.
                    Log.i("checkdscard1", serurlimage + jsonArrayLogin.getJSONObject(0).getString("Imgpath"));
                    // Volley delivers responses on the main thread, so this Handler posts the
                    // rotation to the main looper, where view updates are allowed.
                    m_handler = new Handler();
                    // Rotates the ad banner every 9 seconds
                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            // Wraps before reading, so with 3 images the banner shows 0, 1, 2,
                            // then adIndex reaches 3, resets to 0 and starts over.
                            if (adIndex == Image.size()) {
                                adIndex = 0;
                            }

                            try {
                                // Glide loads through the application context, so the load is not
                                // tied to this activity's lifecycle. The banner then slides up
                                // into place from 300 pixels down over one second.
                                Glide.with(getApplicationContext()).load(Image.get(adIndex).trim()).fitCenter().into(advicementlay);
                                ViewAnimator.animate(advicementlay).translationY(300, 0).duration(1000).start();
                            } catch (Exception e) {
                            }
                            // The index advances even when the load above failed, so the next tick
                            // moves on to the following image.
                            adIndex++;
                            m_handler.postDelayed(m_handlerTask, 9000);

                        }

                    };
                    // The first call runs right away, so the first banner appears without waiting
                    // 9 seconds. Each run then schedules the next one.
                    m_handlerTask.run();
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        stringRequest.setTag(TAG);
        mRequestQueue.add(stringRequest);
    }

    /** Stops the banner rotation, and a banner request still on its way, with the activity. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestQueue.cancelAll(TAG);
        // m_handler exists only after a banner response has parsed, hence the null check before
        // removing the pending tick.
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    /**
     * An open drawer is closed first. Otherwise Back asks for confirmation through the
     * DIALOG_LOGIN dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showDialog(DIALOG_LOGIN);
        }
    }


    /**
     * Maps drawer items to selectionNavigation codes. Home and any unlisted item finish this
     * activity and start it again with its own intent, so the new instance starts with a null
     * saved state and adds the home fragment again.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // This local id shadows the account id field within this method.
        int id = item.getItemId();

        switch (id) {
            case R.id.Home:
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;
            case R.id.Notification:
                selectionNavigation(2);
                break;

            case R.id.Gallery:
                selectionNavigation(3);
                break;
            case R.id.DairyNote:
                selectionNavigation(4);
                break;
            case R.id.Documents:
                selectionNavigation(5);
                break;
            case R.id.idcard:
                selectionNavigation(14);
                break;
            case R.id.Attendance:
                selectionNavigation(7);
                break;
            case R.id.Report:
                selectionNavigation(8);
                break;
            case R.id.Fee:
                // Setting "notDone" before opening the fee screen keeps a later onCreate from
                // jumping straight to fees.
                SharedPreferences shard = getApplicationContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                shard.edit().putString("paymentDone", "notDone").apply();
                selectionNavigation(9);
                break;
            case R.id.Schedules:
                selectionNavigation(10);
                break;
            case R.id.Contact:
                selectionNavigation(12);
                break;

            default:
                Intent intent5 = getIntent();
                finish();
                startActivity(intent5);
                break;
        }

        // Runs after every branch, including the Home restart, so the drawer is shut on return.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Chooses the content fragment for a code. The drawer uses 2, 3, 4, 5, 7, 8, 9, 10, 12 and 14,
     * while other codes arrive through respond. Codes without a case change nothing.
     */
    public void selectionNavigation(int id) {
        switch (id) {
            // Code 0 uses add rather than replace, so it belongs on a fresh launch when the
            // container is still empty. Called later, it would place the home fragment over
            // whatever is shown.
            case 0:
                {
                    Log.d("Ins_Type",Ins_Type);


                    // The match is exact and case-sensitive. Any other value, including a
                    // differently cased "college", gets HomeFragmentNew.
                    if(Ins_Type.equals("College")){

                        HomeFragmentNewClg hfnc= new HomeFragmentNewClg();
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, hfnc, "HomeFragmentNewClg").commit();

                    }else{

                        HomeFragmentNew hfn = new HomeFragmentNew();
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, hfn, "HomeFragmentNew").commit();

                    }

                    break;
                }
            case 1:
                ProfileFragment fragment1 = new ProfileFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment1, "ProfileFragment").commit();
                break;
            case 14:
                IDCardFragmentNew fragment14 = new IDCardFragmentNew();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment14, "IDCardFragmentNew").commit();
                break;
            case 2:
                NotificationFragment fragment2 = new NotificationFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment2, "NotificationFragment").commit();
                break;

            case 4:
                HistoryDairyNoteFragment fragment31 = new HistoryDairyNoteFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment31, "DairyNoteTabFragment").commit();
                break;
            case 5:
                WorkBenchPracticePapersFragment fragment11 = new WorkBenchPracticePapersFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment11, "WorkBenchFragment").commit();
                break;
            case 21:
                HistoryClassRoomSchFragment fragment21 = new HistoryClassRoomSchFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment21, "ClassRoomFragment").commit();
                break;
            case 22:
                MyClassTabFragment fragment22 = new MyClassTabFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment22, "MyClassTabFragment").commit();
                break;
            // Codes 100 and 101 both open bus tracking.
            case 100:
            case 101:
                BusTrackingFragment fragment15 = new BusTrackingFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment15, "BusTrackingFragment").commit();

                break;

            // An "AttendanceType" of "Perwise", in any case, selects AttendanceFragmentPer. A
            // missing or different value selects AttendanceFragment.
            case 7:
                if (getSharedPreferences("loginSaved", MODE_PRIVATE).getString("AttendanceType", "").equalsIgnoreCase("Perwise")) {
                    AttendanceFragmentPer fragmentp = new AttendanceFragmentPer();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragmentp, "AttendanceFragmentPer").commit();
                } else {
                    AttendanceFragment fragment8 = new AttendanceFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment8, "AttendanceFragment").commit();
                }
                break;
            case 8:
                ReportCardFragment fragment9 = new ReportCardFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment9, "ReportCardFragment").commit();
                break;

            case 9:
                FeeDetailsFragment fragment3 = new FeeDetailsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment3, "FeeDetailsFragment").commit();
                break;
            case 11:
                UniformFragment fragment13 = new UniformFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment13, "UniformFragment").commit();

                break;
            case 104:
                Log.d("HEllo", "Library");
                Library_TabFragment fragment23 = new Library_TabFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment23, "LibraryFragment").commit();
                break;
            case 10:
                SchedulesFragment schedulesFragment = new SchedulesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, schedulesFragment, "SchedulesFragment").commit();
                break;

            case 3:
                GalleryFragment fragment4 = new GalleryFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment4, "GalleryFragment").commit();

                break;
            case 12:
                InfoFragment fragment25 = new InfoFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment25, "InfoFragment").commit();
                break;
            // This is the last case and needs no break. Control leaves the switch after the
            // commit.
            case 15:
                TransportFragment fragment26 = new TransportFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment26, "TransportFragment").commit();

        }

    }

    /**
     * With showDialog, the activity calls this once per id and keeps the dialog it returns.
     * onPrepareDialog then runs before each showing. Unknown ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LOGIN:
                LayoutInflater factory = LayoutInflater.from(this);
                // The custom layout supplies its own login and cancel buttons, which
                // onPrepareDialog binds. No builder buttons are set.
                final View view = factory.inflate(R.layout.dilogbox_custom, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);

                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Rebinds the two buttons each time the exit dialog is shown. Other ids fall through the
     * switch untouched.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {

            case DIALOG_LOGIN:

                final AlertDialog alertDialog = (AlertDialog) dialog;
                // Installs the dialog's content before its buttons are looked up.
                alertDialog.create();
                Button login = alertDialog.findViewById(R.id.btn_login);
                Button cancel = alertDialog.findViewById(R.id.btn_cancel);
                login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming closes this activity, then every activity below it in the
                        // task, and removes the task from the recent-apps list.
                        alertDialog.dismiss();
                        finish();
                        finishAffinity();
                        finishAndRemoveTask();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                    }
                });

        }

    }

    /**
     * The Menu key closes an open drawer, or else reopens the dropdown once it has been built. It
     * returns true in both cases, so the key is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (popupWindow != null)
                    popupWindow.showAsDropDown(dropdoen, 0, 0);
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    /**
     * Communicator callback through which hosted screens request another screen by the same codes
     * the drawer uses.
     */
    @Override
    public void respond(int position) {

        selectionNavigation(position);
    }

    /**
     * Downloads the profile photo on a worker thread and sets the result on the header and
     * main-layout image views.
     */
    private class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            System.out.println("doInBackground");
            // Expects exactly one argument, the image URL.
            return downloadImage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
            user_profile_photo.setImageBitmap(result);

        }
    }

    /**
     * Blocking download, so it must run off the main thread. It returns null when the server
     * answers anything but 200, because decodeStream receives a null stream, or when an
     * IOException occurs, including a malformed URL.
     */
    public static Bitmap downloadImage(String url) {

        Log.d("imaurl", url);
        Bitmap bitmap = null;
        InputStream stream = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes the image at full resolution.
        bmOptions.inSampleSize = 1;

        try {
            stream = getHttpConnection(url);
            bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
            // The stream is null when the response was not 200, so it is closed only when it was
            // opened.
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("downloadImage" + e1.toString());
        }
        return bitmap;
    }


    // Makes HttpURLConnection and returns InputStream
    public static InputStream getHttpConnection(String urlString) throws IOException {
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();

        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();

            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = httpConnection.getInputStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("downloadImage" + ex.toString());
        }
        return stream;
    }

    /**
     * Same download-and-show steps as AsyncGettingBitmapFromUrl, also writing to the two profile
     * image views.
     */
    private class AsyncGetadsBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            System.out.println("doInBackground");
            return downloadImage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
            user_profile_photo.setImageBitmap(result);

        }
    }

    /**
     * Fetches the academic-year list on a worker thread into AyId and AyName. onPostExecute then
     * shows the AcademicYear picker with those lists.
     */
    private class LoadingAcYear extends AsyncTask<String, Integer, Integer> {


        public LoadingAcYear() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The picker is shown whatever doInBackground returned. After a failure it gets the
            // lists as they were left: still holding earlier contents, empty, or partly filled.
            // Exceptions from showing, such as after the activity's state was saved, are
            // swallowed.
            try {
                Bundle arg = new Bundle();
                arg.putStringArrayList("AyId", AyId);
                arg.putStringArrayList("AyName", AyName);

                FragmentManager fm = getSupportFragmentManager();
                AcademicYear academicYear = new AcademicYear();
                academicYear.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                academicYear.setArguments(arg);
                academicYear.show(fm, "AcademicYear");
            } catch (Exception e) {
            }

        }

        @Override
        protected Integer doInBackground(String... strings) {
            String answer = "";

            String url1 = serurl + "GetAcYear";
            Log.i("url", url1);

            try {
                URL url = new URL(url1);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream is = urlConnection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"));
                String line = null;
                StringBuilder sb = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                is.close();
                answer = sb.toString();

                // Expects {"GetAcYearResult":[{"AyId":..,"AyName":..}]}. A missing key in any
                // entry ends the loop through the catch.
                JSONObject jsonObject1 = new JSONObject(answer);

                JSONArray jsonArrayAyr = jsonObject1.getJSONArray("GetAcYearResult");
                Log.i("url", answer);
                // The lists are cleared here, on the worker thread, and only once the response has
                // parsed. A failure earlier leaves the previous contents in place.
                AyId.clear();
                AyName.clear();
                for (int i = 0; i < jsonArrayAyr.length(); i++) {

                    AyId.add(jsonArrayAyr.getJSONObject(i).getString("AyId").toString());

                    AyName.add(jsonArrayAyr.getJSONObject(i).getString("AyName").toString());

                }
                // 1 signals a completed parse and 0 any failure. onPostExecute does not look at
                // the value.
                return 1;

            } catch (Exception e) {

                return 0;
            }
        }
    }

}
