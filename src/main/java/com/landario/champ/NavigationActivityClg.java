/*
 * Main screen of the college variant of the app. It reads the server root, student id and image
 * host from the "loginSaved" preferences. It sets up a drawer whose items swap fragments into
 * frame_container through selectionNavigation; fragments can also ask for a screen through
 * respond. A Volley request fetches banner ads, and a Handler then rotates them every 9 seconds.
 * An AsyncTask loads the profile photo into both the drawer header and the toolbar image. A
 * dropdown popup offers about, sign out, profile, password change, academic year and sibling
 * switching, and back asks to quit through a managed dialog.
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
import com.landario.champ.FeeDetails.FeeDetailsFreagment_new;
import com.landario.champ.Library.Library_TabFragment;
import com.landario.champ.MainFragments.FeeDetailsFragment;
import com.landario.champ.MainFragments.GalleryFragment;
import com.landario.champ.MainFragments.InfoFragment;
import com.landario.champ.MainFragments.NotificationFragment;
import com.landario.champ.MainFragments.ProfileFragment;
import com.landario.champ.MainFragments.ReportCardFragment;
import com.landario.champ.MainFragments.SchedulesFragment;
import com.landario.champ.MainFragments.TransportFragment;
import com.landario.champ.MainFragments.WorkBenchFragment;
import com.landario.champ.SubFragment.IDCardFragmentNew;
import com.landario.champ.Util.Communicator;
import com.landario.champ.dairynote.DairyNoteTabFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationActivityClg extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Communicator {

    /**
     * Id passed to showDialog in onBackPressed and matched in onCreateDialog and onPrepareDialog;
     * it is the only dialog id this activity builds.
     */
    private static final int DIALOG_LOGIN = 1;
    /**
     * Attached to the banner request so that onDestroy can cancel it with cancelAll.
     */
    public static final String TAG = "MyTag";
    CircleImageView user_profile_photo;
    private Context context;
    CoordinatorLayout coordinatorLayout;
    /**
     * serurl has the API method name appended with no separator (serurl + "GetAcYear"), so it must
     * already end with one. serurlimage gets ":8082/mycampuz/" plus a relative path appended to
     * form image URLs.
     */
    String serurl, id, serurlimage, Ins_Type;
    PopupWindow popupWindow;
    /**
     * Filled in the same loop as AdUrl, so index i in both lists refers to the same banner.
     */
    ArrayList<String> Image = new ArrayList();
    /**
     * lgnmsg, name1, cls, photo, AdNo and MOT hold the sibling entries for the picker. They are
     * cleared and refilled on each tap of that menu item.
     */
    ArrayList<String> lgnmsg = new ArrayList<>();
    ArrayList<String> name1 = new ArrayList<>();
    ArrayList<String> cls = new ArrayList<>();
    ArrayList<String> photo = new ArrayList<>();
    ArrayList<String> AdmNo = new ArrayList<>();
    ArrayList<String> MOT = new ArrayList<>();
    /**
     * Filled on a background thread in LoadingAcYear.doInBackground and read on the main thread in
     * its onPostExecute.
     */
    ArrayList<String> AyId = new ArrayList<>();
    ArrayList<String> AyName = new ArrayList<>();
    ArrayList<String> AdUrl = new ArrayList<>();
    ArrayList<String> PhotoImg = new ArrayList<>();
    ImageView dropdoen, advicementlay;
    TextView name, classs;
    LinearLayout lin;
    CircleImageView imageView;
    String stimg;
    RequestQueue mRequestQueue;
    StringRequest stringRequest;
    /**
     * Index of the next banner to show. Once banner k is on screen it holds k+1, so the click
     * handler uses adIndex-1 to find the shown banner's link. Example: with 3 banners, after index
     * 2 is shown adIndex is 3 and a click opens AdUrl.get(2); the next tick wraps 3 back to 0.
     */
    int adIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_clg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        coordinatorLayout =  findViewById(R.id.coordinatorLayout);
        user_profile_photo = (CircleImageView) findViewById(R.id.user_profile_photo);
        advicementlay = (ImageView) findViewById(R.id.advicementlay);
        // This is the same "loginSaved" file read again further down for the drawer header.
        SharedPreferences shareddata = getSharedPreferences("loginSaved", MODE_PRIVATE);

        // Read before loaddata runs, because its URL is built from serurl and id, and its image
        // URLs from serurlimage.
        serurl = shareddata.getString("serurl", null);
        id = shareddata.getString("id", null);
        Ins_Type = shareddata.getString("Ins_Type", null);
        Log.d("Ins_Type", Ins_Type);
        serurlimage = shareddata.getString("serurlimage", null);

        // Only queues the request; the first banner appears when the reply arrives and the
        // rotation starts.
        loaddata();

        dropdoen = findViewById(R.id.dropdoen);

        advicementlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Before any banner has been shown, adIndex is 0 and get(-1) throws. The empty
                    // catch turns that, or any bad link, into a click that does nothing.
                    Log.d("Addurl",AdUrl.get(adIndex-1));
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdUrl.get(adIndex-1)));
                    startActivity(browserIntent);
                } catch (Exception e) {
                }
            }
        });

        dropdoen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.spinner_item, null);

                // The popup is built once and kept, so onKeyUp can show it again with the menu key
                // after the first tap.
                if(popupWindow == null) {
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }


                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // A background is set along with outside-touchable and focusable, so a tap outside
                // the popup or the back key dismisses it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                LinearLayout standard = (LinearLayout) popupView.findViewById(R.id.standard);
                LinearLayout profile = (LinearLayout) popupView.findViewById(R.id.profile);
                LinearLayout changepass = (LinearLayout) popupView.findViewById(R.id.changepass);
                LinearLayout morethenone = (LinearLayout) popupView.findViewById(R.id.morethenone);
                LinearLayout academicyear = (LinearLayout) popupView.findViewById(R.id.academicyear);
                LinearLayout aboutmychamp = popupView.findViewById(R.id.aboutmychamp);

                aboutmychamp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NavigationActivityClg.this, AboutMychamp.class);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });

                // Clears the saved sign-in, goes back to the login screen and finishes this
                // activity, so back will not return here.
                standard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the "login" entry is blanked; the other values in loginSaved stay
                        // as they were.
                        getApplicationContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE).edit().putString("login", "").apply();
                        Intent login = new Intent(NavigationActivityClg.this, LoginActivity_noayddl.class);
                        startActivity(login);
                        popupWindow.dismiss();
                        finish();
                    }
                });

                profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NavigationActivityClg.this, ProfileNewActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
                        popupWindow.dismiss();
                    }
                });

                changepass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        ChangePasswordDil changePasswordDil = new ChangePasswordDil();
                        changePasswordDil.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        changePasswordDil.show(fragmentManager, "ChangePasswordDil");
                        popupWindow.dismiss();
                    }
                });

                academicyear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Blanks the "data" entry in each screen's preferences file before
                            // another academic year is picked.
                            getApplicationContext().getSharedPreferences("IDCardFragmentNew", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("ProfileFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("NotificationFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("GalleryFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("WorkBenchFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("TimeTableFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("AttendanceClgFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("ReportCardFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("FeeDetailsFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("HolidayFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("CalanderFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("PTMFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();

                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("acadmicyear", Context.MODE_PRIVATE);
                            // When no year is saved, the login screen is started, but the method
                            // does not return and still runs LoadingAcYear below.
                            if (sharedPreferences.getString("acadmicyear", null) == null) {
                                Intent login = new Intent(NavigationActivityClg.this, LoginActivity_noayddl.class);
                                startActivity(login);
                            }
                            // Fetches the year list off the main thread; its onPostExecute opens
                            // the AcademicYear dialog.
                            new LoadingAcYear().execute();
                        } catch (Exception e) {
                        }
                        // Runs after the try, so the popup closes even when a step above threw.
                        popupWindow.dismiss();
                    }
                });

                morethenone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Same clearing as the year change, but the file list differs. This
                            // one includes AssesmenFragment and leaves NotificationFragment and
                            // TimeTableFragment untouched.
                            getApplicationContext().getSharedPreferences("IDCardFragmentNew", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("ProfileFragment", Context.MODE_PRIVATE).edit().putString("data", "").apply();
                            getApplicationContext().getSharedPreferences("GalleryFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("WorkBenchFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("AttendanceClgFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("ReportCardFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("FeeDetailsFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("HolidayFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("CalanderFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("AssesmenFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();
                            getApplicationContext().getSharedPreferences("PTMFragment", Context.MODE_PRIVATE).edit().putString("data","").apply();

                            SharedPreferences sharedPreferenc1 = getApplicationContext().getSharedPreferences("MoreThenOne", Context.MODE_PRIVATE);
                            // Holds the raw JSON reply saved under "MoreThenOne"/"data". When it
                            // is absent, the login screen is started and the code still goes on to
                            // parse it.
                            String more = sharedPreferenc1.getString("data", null);
                            if (more == null ) {
                                Intent login = new Intent(NavigationActivityClg.this, LoginActivity_noayddl.class);
                                startActivity(login);
                            }
                            // Expects an object with a "CheckloginResult" array. Each entry needs
                            // stuid, username, cls, dcpath, MOT, admno, clid, scid and crid.
                            JSONObject jObject = new JSONObject(more);
                            JSONArray jArray = jObject.getJSONArray("CheckloginResult");

                            lgnmsg.clear();
                            name1.clear();
                            cls.clear();
                            photo.clear();
                            MOT.clear();
                            AdmNo.clear();

                            ArrayList<String> clid = new ArrayList<>(), scid = new ArrayList<>(), crid = new ArrayList<>();
                            // All the lists are filled in one pass, so index i in each refers to
                            // the same entry; the picker relies on that alignment. A missing key
                            // in any entry throws and aborts the whole picker.
                            for (int i = 0; i < jArray.length(); i++) {
                                lgnmsg.add(jArray.getJSONObject(i).getString("stuid").toString());
                                name1.add(jArray.getJSONObject(i).getString("username").toString());
                                cls.add(jArray.getJSONObject(i).getString("cls").toString());
                                photo.add(jArray.getJSONObject(i).getString("dcpath").toString());
                                MOT.add(jArray.getJSONObject(i).getString("MOT").toString());
                                AdmNo.add(jArray.getJSONObject(i).getString("admno").toString());
                                clid.add(jArray.getJSONObject(i).getString("clid"));
                                scid.add(jArray.getJSONObject(i).getString("scid"));
                                crid.add(jArray.getJSONObject(i).getString("crid"));
                            }

                            // The aligned lists are passed to MoreChil as arguments under these
                            // keys; note that name1 goes under "name".
                            Bundle b = new Bundle();
                            b.putStringArrayList("lgnmsg", lgnmsg);
                            b.putStringArrayList("name", name1);
                            b.putStringArrayList("cls", cls);
                            b.putStringArrayList("photo", photo);
                            b.putStringArrayList("MOT", MOT);
                            b.putStringArrayList("AdmNo", AdmNo);
                            b.putStringArrayList("clid", clid);
                            b.putStringArrayList("scid", scid);
                            b.putStringArrayList("crid", crid);

                            FragmentManager fragmentManager = getSupportFragmentManager();
                            MoreChil moreChil = new MoreChil();
                            moreChil.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                            moreChil.setArguments(b);
                            moreChil.show(fragmentManager, "MoreChil");

                        } catch (Exception e) {

                        }
                        popupWindow.dismiss();
                    }
                });

                // Anchored right below the dropdoen icon with no offset.
                popupWindow.showAsDropDown(dropdoen,0,0);
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu button to the drawer; syncState sets its icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on a first create. After recreation the fragment manager restores its fragments
        // itself, and case 0 uses add, so running it again would stack a second home fragment.
        if(savedInstanceState==null) {
            selectionNavigation(0);
        }

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // With the default "", the photo URL ends at the folder path.
        String sphoto = sharedPreferences.getString("photo", "");
        // The header is inflated and added in code, so the header views below are looked up in
        // this view, not in the activity.
        View headerview = LayoutInflater.from(this)
                .inflate(R.layout.nav_header_navigation, null);
        navigationView.addHeaderView(headerview);
        lin = (LinearLayout) headerview.findViewById(R.id.lin);
        imageView = (CircleImageView) headerview.findViewById(R.id.imageView);
        name = (TextView) headerview.findViewById(R.id.name);
        classs = (TextView) headerview.findViewById(R.id.classs);
        name.setText(sharedPreferences.getString("name", "Guest"));
        classs.setText(sharedPreferences.getString("cls", ""));
        // For a server root S and a saved photo path p, this gives S + ":8082/mycampuz/" + p, the
        // same form loaddata uses for banner images.
        stimg = serurlimage+":8082/mycampuz/"+sphoto;
        Log.i("imgurl", stimg);

        try {
            // new URL only checks the string's form. A MalformedURLException skips the download,
            // and the photo views keep their layout image.
            new URL(stimg);
            new AsyncGettingBitmapFromUrl().execute(stimg);
            Log.i("test", "test");
        } catch (MalformedURLException e) {
            System.out.println("The URL is not valid.");
            System.out.println(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }


        // Tapping the header opens the profile screen and closes the drawer if it is open.
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NavigationActivityClg.this, ProfileNewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.push_out_to_bottom);
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });
    }

    /**
     * Requests serurl + "GetAddlinks/" + id on a new Volley queue. On reply it refills AdUrl and
     * Image and starts the rotation. Errors and bad JSON are ignored, so the banner view just
     * stays as laid out.
     */
    private void loaddata() {
        String url = serurl + "GetAddlinks" + "/" + id;
        Log.d("checkdscard", url);
        mRequestQueue = Volley.newRequestQueue(NavigationActivityClg.this);
        stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("checkdscard12", response);
                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("GetAddlinksResult");
                            Image.clear();
                            AdUrl.clear();

                            for (int i = 0; i < jArray.length(); i++) {
                                // Backslashes in the server's paths become forward slashes, so
                                // links and image paths work as URL paths.
                                AdUrl.add(jArray.getJSONObject(i).getString("Adlink").replace("\\", "/"));
                                Image.add(serurlimage+":8082/mycampuz/"+jArray.getJSONObject(i).getString("Imgpath").replace("\\", "/"));
                            }

                            Log.d("checkdscard", "" + Image);

                            // Volley delivers replies on the main thread, so this Handler, and
                            // every banner update it runs, is on that thread too. A new Handler
                            // and task are made on each reply.
                            m_handler = new Handler();
                            m_handlerTask = new Runnable() {
                                @Override
                                public void run() {

                                    // Only equality is checked, so the index wraps to 0 right
                                    // after the last banner. With 3 banners the order is 0, 1, 2,
                                    // 0, and so on.
                                    if (adIndex == Image.size()) {
                                        adIndex = 0;
                                    }
                                    try {
                                        // Glide loads the image into the banner view, which then
                                        // slides from 300 down to 0 on the Y axis over 1000 ms.
                                        // Failures are swallowed, and the index still advances.
                                        Glide.with(getApplicationContext()).load(Image.get(adIndex).trim()).fitCenter().into(advicementlay);
                                        ViewAnimator.animate(advicementlay)
                                                .translationY(300, 0)
                                                .duration(1000)
                                                .start();
                                    } catch (Exception e) {
                                    }

                                    adIndex++;
                                    // The task reposts itself every 9000 ms; onDestroy removes it.
                                    m_handler.postDelayed(m_handlerTask, 9000);
                                }
                            };

                            // Run once directly, so the first banner shows at once instead of
                            // after 9 seconds.
                            m_handlerTask.run();


                        } catch (Exception e) {

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The tag lets onDestroy cancel this request with mRequestQueue.cancelAll(TAG).
        stringRequest.setTag(TAG);
        mRequestQueue.add(stringRequest);
    }

    /** Stops the banner rotation, and a banner request still on its way, with the activity. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mRequestQueue was created by loaddata in onCreate. m_handler is null if no banner reply
        // ever arrived, hence the check.
        mRequestQueue.cancelAll(TAG);
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    Handler m_handler;
    Runnable m_handlerTask ;

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it ask to quit.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showDialog(DIALOG_LOGIN);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            // Home restarts this activity with its own intent. The new instance has no saved
            // state, so it shows the home fragment again through selectionNavigation(0).
            case R.id.Home:
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;
            case R.id.idcard:
                // Each drawer item maps to a selectionNavigation code; for example, Assignment
                // maps to 20, the DairyNoteTabFragment case.
                selectionNavigation(14);
                break;
            case R.id.Notification:
                selectionNavigation(2);
                break;
            case R.id.Gallery:
                selectionNavigation(3);
                break;
            case R.id.Documents:
                selectionNavigation(5);
                break;
            case R.id.Contact:
                selectionNavigation(12);
                break;
            case R.id.Fee:
                selectionNavigation(9);
                break;
            case R.id.Assignment:
                selectionNavigation(20);
                break;
            case R.id.Attendance:
                selectionNavigation(17);
                break;
            case R.id.Schedules:
                selectionNavigation(10);
                break;
            case R.id.Report:
                selectionNavigation(8);
                break;
            // Any item not listed above restarts the activity the same way Home does.
            default:
                Intent intentdefuilt = getIntent();
                finish();
                startActivity(intentdefuilt);
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed for every item, including those that restart the activity.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Shows the screen for a numeric code. Case 0 uses add, because it fills the empty container
     * at first start; the other cases replace whatever is shown. A code with no case does nothing.
     * Codes 1, 15, 18 and 100 are not used by the drawer but can arrive through respond.
     */
    public void selectionNavigation(int position) {
        switch (position) {

            case 0:
                HomeFragmentNewClg fragmentclg=new HomeFragmentNewClg();
                getSupportFragmentManager().beginTransaction().add(R.id.frame_container,fragmentclg,"HomeFragmentNewClg").commit();
                break;

            case 14:
                IDCardFragmentNew idcfn=new IDCardFragmentNew();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,idcfn,"IDCardFragmentNew").commit();
                break;

            case 1:
                ProfileFragment stf=new ProfileFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,stf,"ProfileFragment").commit();
                break;

            case 2:
                NotificationFragment ntf=new NotificationFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,ntf,"NotificationFragment").commit();
                break;

            case 3:
                GalleryFragment gf=new GalleryFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,gf,"GalleryFragment").commit();
                break;

            case 5:
                WorkBenchFragment wbf=new WorkBenchFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,wbf,"WorkBenchFragment").commit();
                break;

            case 8:
                ReportCardFragment rcf=new ReportCardFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,rcf,"ReportCardFragment").commit();
                break;

            case 9:
                FeeDetailsFragment ffrf=new FeeDetailsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,ffrf,"FeeDetailsFragment").commit();
                break;

            case 10:
                SchedulesFragment scrf=new SchedulesFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,scrf,"SchedulesFragment").commit();
                break;

            case 12:
                InfoFragment infoFragment=new InfoFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,infoFragment,"InfoFragment").commit();
                break;

            case 15:
                TransportFragment trf=new TransportFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,trf,"TransportFragment").commit();
                break;


            case 17:
                AttendanceClgFragment acpf=new AttendanceClgFragment();
                // The tag string is what findFragmentByTag would need to find this fragment, and
                // it is spelled as written here.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,acpf,"AttendanceClgragment").commit();
                break;

            case 18:
                Log.d("HEllo", "Library");
                Library_TabFragment libf=new Library_TabFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,libf,"Library").commit();
                break;

            case 20:
                Log.d("HEllo", "Assignment");
                DairyNoteTabFragment dntf=new DairyNoteTabFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,dntf,"DairyNoteTabFragment").commit();
                break;

            case 100:
                FeeDetailsFreagment_new ffnew = new FeeDetailsFreagment_new();
                // This fee screen is tagged "AssignmentFragment", so a lookup by that tag finds
                // it.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, ffnew, "AssignmentFragment").commit();
                break;

        }


    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for any id other than DIALOG_LOGIN.
        AlertDialog dialog = null;
        if(id == DIALOG_LOGIN){
            LayoutInflater inflater = LayoutInflater.from(NavigationActivityClg.this);
            View view =  inflater.inflate(R.layout.dilogbox_custom, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivityClg.this);
            builder.setView(view);
            dialog = builder.create();
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // onPrepareDialog runs on every showDialog call, so the button listeners are attached
        // again each time the dialog opens.
        if(id == DIALOG_LOGIN){
            final AlertDialog alertDialog = (AlertDialog) dialog;
            // Installs the dialog's content before its buttons are looked up.
            alertDialog.create();
            // Both buttons come from the dilogbox_custom layout set in onCreateDialog.
            Button login = (Button) alertDialog.findViewById(R.id.btn_login);
            Button cancel = (Button) alertDialog.findViewById(R.id.btn_cancel);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming closes the dialog and ends the app's task: finishAffinity closes
                    // the activities below this one in the task, and finishAndRemoveTask also
                    // drops the task from recents.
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

    DialogPlus dialog11;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key closes an open drawer; otherwise it shows the dropdown popup again, once a
        // first tap has built it. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }else {
                if(popupWindow!=null) {
                    popupWindow.showAsDropDown(dropdoen,0,0);
                }
            }
            return true;
        }return super.onKeyUp(keyCode, event);
    }

    @Override
    public void respond(int data) {
        selectionNavigation(data);
    }



    /**
     * Returns null when getHttpConnection gives no stream or the data is not a decodable image. An
     * inSampleSize of 1 decodes at full size.
     */
    public static Bitmap downloadImage(String url) {
        Bitmap bitmap = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = 1;

        try {
            InputStream in = getHttpConnection(url);
            bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
            // no stream when the server did not answer 200
            if (in != null) {
                in.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("downloadImage" + e1.toString());
        }
        return bitmap;

    }

    /**
     * Returns null on a non-200 reply, or when connecting or the HttpURLConnection cast fails,
     * since the catch swallows those. Errors from building the URL or opening the connection are
     * thrown to the caller.
     */
    public static InputStream getHttpConnection(String urlString) throws IOException
    {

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
     * Downloads the photo off the main thread. The same bitmap then goes into both the drawer
     * header image and the toolbar photo, so a null result clears both.
     */
    private class AsyncGettingBitmapFromUrl extends AsyncTask<String , Void ,Bitmap> {


        @Override
        protected Bitmap doInBackground(String... params) {
            System.out.println("doInBackground");
            return downloadImage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // imageView is set in onCreate before this task is started, so it is present by the
            // time this runs on the main thread.
            imageView.setImageBitmap(bitmap);
            user_profile_photo.setImageBitmap(bitmap);
        }

    }

    /**
     * doInBackground returns 1 on success and 0 on failure. onPostExecute ignores that value and
     * opens the dialog with whatever AyId and AyName hold.
     */
    private class LoadingAcYear extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                Bundle b = new Bundle();
                b.putStringArrayList("AyId", AyId);
                b.putStringArrayList("AyName", AyName);

                FragmentManager fragmentManager = getSupportFragmentManager();
                AcademicYear academicYear = new AcademicYear();
                academicYear.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                academicYear.setArguments(b);
                academicYear.show(fragmentManager, "AcademicYear");
            } catch (Exception e) {

            }
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Plain GET to serurl + "GetAcYear"; no student id is added.
            String url1 = serurl + "GetAcYear";
            Log.i("url", url1);
            try {
                URL url = new URL(url1);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                // Reads the whole body line by line as UTF-8, adding each newline back; JSON
                // parsing does not depend on those newlines.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sbuild = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sbuild.append(line + "\n");
                }
                inputStream.close();
                String result = sbuild.toString();
                JSONObject jObject = new JSONObject(result);
                // Expects a "GetAcYearResult" array of objects with AyId and AyName.
                JSONArray jArray = jObject.getJSONArray("GetAcYearResult");
                Log.i("url", result);

                // Cleared only after the array is found, so a failed request or parse before this
                // point keeps the previous lists. A missing key partway through leaves the lists
                // partly filled.
                AyId.clear();
                AyName.clear();
                for (int i = 0; i < jArray.length(); i++) {
                    AyId.add(jArray.getJSONObject(i).getString("AyId").toString());
                    AyName.add(jArray.getJSONObject(i).getString("AyName").toString());
                }

            } catch (Exception e) {
                return 0;
            }
            return 1;
        }
    }
}
