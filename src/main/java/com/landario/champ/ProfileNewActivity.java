/*
 * Shows and edits a student's profile. On creation it reads the login preferences, shows cached
 * photos and starts two independent loads: a Volley GET for the profile JSON and an AsyncTask GET
 * for the three ID-card photos. When a load fails, its last response cached in shared preferences
 * is shown instead. The collapsing app bar fades the toolbar title and header block through
 * onOffsetChanged. The edit button swaps in a form filled by a second profile fetch, and saving
 * posts that form as JSON from a background task before reloading the profile. Photo buttons open
 * ImagePickerActivity with request codes that onActivityResult turns into a cached base64 string
 * and an upload, using the fields photoRequest and nametype, which must be set before the upload
 * task runs.
 */
package com.landario.champ;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.mindorks.paracamera.Camera;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The activity is itself the app-bar offset listener, the date-picker callback and the spinner
 * selection listener, so it passes `this` when registering in onCreate, bindActivity and the date
 * row's click handler.
 */
public class ProfileNewActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {
    /**
     * Form values shared between callbacks and the save task. dd and yy hold the day and year text
     * cut from the server's date of birth. mm holds the zero-based month as a decimal string ("2"
     * for March). selectedDate and dobselected carry the date sent on save. area keeps the
     * server's value from the last edit fetch, so a save posts it back unchanged.
     */
    String dd, mm, yy, selectedDate, dobselected,rollno,bloodgroup,house,area,city,pincode,name,fathername,mothername,aadharno,adharname,dob,clcd,DbCnString,address,Ins_Type,stuemailid,fatheremail,motheremail,bloodGroupFromServer,stumobileno,mobilenofat,mobilenomot,email;
    EditText nametxt,addresstxt,citytxt,pincodetxt,fathernametxt,mothernametxt,studentemailidtxt,fatemailedittxt,motemailedittxt,areatxt,studentmobnotxt, mobilenofattxt,mobilenomottxt,adharnmtxt,adharnotxt,bloodgrouptxt;
    TextView user_profile_name,section_class,txtname,txtdob,txtbldgrp,txt6,txt7,txtfather,txt9,txt10,txtmother,txt12,txt13,txtaddress,txtcity,txt16,txtpincode
            ,txtadnm,txtadno,fabedit,changeimage,changeimagefat,changeimagemot,dobtxt,rollnoProfileEdit,fatemiltxt,motemailtxt;
    CoordinatorLayout coordinatorLayout;
    private static final String TAG = "ProfileNewActivity";
    /**
     * Fractions of the app bar's total scroll range. From 0.9 collapsed the toolbar title fades
     * in; from 0.3 collapsed the header title block fades out.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * clicked becomes 1 when the date row is tapped and is reset to 0 only in onDateSet's other
     * branch, so after the first pick every later save uses selectedDate. photoRequest records
     * which picker (4, 6 or 7) produced the photo being uploaded.
     */
    int clicked,photoRequest;
    /**
     * These track the current visibility so each fade runs once per threshold crossing instead of
     * on every offset event.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;
    private Toolbar mToolbar;
    private TextView mTitle;
    private LinearLayout mTitleContainer;
    private AppBarLayout mAppBarLayout;
    CircleImageView fatherimage,motherimage;
    ImageView bacimage;
    Spinner spinner;
    List<String> categories;
    StringRequest jsonRequest;
    CircleImageView primg;
    /**
     * Parallel month tables: index i gives the two-digit number and the three-letter abbreviation
     * of the same month, with index 0 for January, matching the zero-based months of the date
     * picker.
     */
    String[] monthhadcodedata = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11","12"};
    String[] monthhadcodedata2 = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV","DEC"};
    LinearLayout date;
    String serurl,stuid,serurlimage,aycd;
    Button close;
    TextView submit;
    EditText editText;
    PopupWindow popupWindow;
    private static int RESULT_LOAD_IMG = 1;
    String imgDecodableString,nametype;
    Camera camera;
    /**
     * Photo strings from the ID-card response in array order; setJSONDataImg treats index 0 as the
     * student, 1 as the father and 2 as the mother.
     */
    ArrayList<String> PhotoImg=new ArrayList<String>();
    /**
     * imagechanged makes onDestroy start FlashScreen. It is set by any photo button tap, even if
     * the picker is then cancelled, and after every save attempt. imagecall is set by the photo
     * buttons and cleared when photos load or an upload finishes.
     */
    Boolean imagechanged=false,imagecall=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindActivity, because every findViewById there looks into
        // it.
        setContentView(R.layout.activity_profile_new);

        // The URLs built in loadProfile, loadPhotos and the save and upload tasks use these
        // values, so they must be read before those calls below.
        SharedPreferences preferences = getSharedPreferences("loginSaved", MODE_PRIVATE);
        serurl = preferences.getString("serurl",null);
        stuid = preferences.getString("Stuid",null);
        clcd = preferences.getString("clcd",null);
        aycd = preferences.getString("aycd",null);
        Ins_Type = preferences.getString("Ins_Type",null);
        DbCnString = preferences.getString("DbCnString",null);
        // Binds views and listeners; it must run before the listener registration and the loads
        // that follow, which use mAppBarLayout, mTitle and the bound views.
        bindActivity();

        mAppBarLayout.addOnOffsetChangedListener(this);
        // Duration 0 hides the toolbar title at once, matching mIsTheTitleVisible's initial false,
        // so the first crossing of the 0.9 threshold fades it in.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE);
        // Both requests are asynchronous and independent, and their results arrive later on the
        // main thread in either order.
        loadProfile();
        loadPhotos();

        // Restores the header cover image that BitMapToString saved as PNG base64; the default
        // "no" means none was saved.
        SharedPreferences prefs22 = getSharedPreferences("coverimage3", MODE_PRIVATE);
        String PrevState = prefs22.getString("imgDecodableString", "no");
        Log.d("checkdscard", PrevState);
        if (!PrevState.equalsIgnoreCase("no")) {
            // Base64.decode throws on text that isn't valid base64; the catch swallows it and
            // leaves the layout's default cover.
            try {
                byte[] ba1 = Base64.decode(PrevState, Base64.DEFAULT);
                Bitmap profilephoto = BitmapFactory.decodeByteArray(ba1, 0, ba1.length);
                bacimage.setImageBitmap(profilephoto);
            } catch (Exception e) {
                e.getMessage();

            }
        }
        // Shows the pressed drawable on touch down. Returning false leaves the event unconsumed,
        // so the click listener set in bindActivity still runs; setJSONData restores the normal
        // drawable later.
        fabedit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fabedit.setBackground(getResources().getDrawable(R.drawable.editprifileimgblue));
                }else if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
                    fabedit.setBackground(getResources().getDrawable(R.drawable.editprofileimg));

                }
                return false;
            }
        });


        // The institution type is read again here only to log which kind it is; both branches just
        // log.
        SharedPreferences preferences1 = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
        String Ins_Type1= preferences1.getString("Ins_Type", null);
        Log.d("Ins_Type@@@", String.valueOf(Ins_Type1));
        if(Ins_Type1.equals("College")){
            Log.d("Ins_Type1", Ins_Type1);
        }else{
            Log.d("Ins_Type2", Ins_Type1);
        }

    }

    /**
     * Builds the URL as serurl + "StuProfile/" + clcd + "/" + aycd + "/" + stuid and hands it to
     * profileUrl; any exception while building or queueing is only printed.
     */
    public void loadProfile(){
        try {
            String stuidurl = serurl + "StuProfile/" + clcd + "/" + aycd + "/" + stuid;
            Log.d("HttpResponseProfile- 1", stuidurl);
            profileUrl(stuidurl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a GET for the profile. On success the raw body is cached under ProfileFragment/data
     * before it is shown. On failure the cached copy, if any, is shown instead, so an offline
     * start still shows the last profile. jsonRequest is shared with loadProfileForEdit, which
     * overwrites it.
     */
    private void profileUrl(String url) {

        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The body is cached before parsing, so the cache holds the newest response
                    // even when setJSONData then fails on it.
                    SharedPreferences.Editor editor = getSharedPreferences("ProfileFragment", MODE_PRIVATE).edit();
                    editor.putString("data", response);
                    editor.apply();
                    Log.d(TAG, "onResponse:-p1 "+response);
                    setJSONData(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                try {
                    SharedPreferences prefs1 = getSharedPreferences("ProfileFragment", MODE_PRIVATE);
                    String PrevState = prefs1.getString("data", "no");
                    // The default "no" marks an empty cache; in that case only the snackbar
                    // appears.
                    if(!PrevState.equalsIgnoreCase("no")){
                        setJSONData(PrevState);
                    }
                    // The message depends on connectivity: with a connection a generic retry
                    // message is shown, otherwise a no-connection message. LENGTH_INDEFINITE keeps
                    // it on screen until it is dismissed or replaced.
                    if (CheckInternetConnection.getConnectivityStatusOnly(ProfileNewActivity.this)) {

                        final  Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    } else {

                        final  Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    }
                }catch (Exception e){

                }
            }
        }) {
            // IMMEDIATE lets Volley serve this request ahead of lower-priority requests waiting in
            // the same queue.
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.IMMEDIATE;
            }

        };
        // Sent through the app-wide Volley queue held by AppController, tagged with the same name
        // the edit fetch uses.
        AppController.getInstance().addToRequestQueue(jsonRequest, "ProfileFragment");
    }

    /**
     * Looks up every view, shows the cached student photo and wires the photo, edit, close and
     * save buttons. It also rereads some of the login preferences that onCreate has already read.
     */
    private void bindActivity() {
        mToolbar = findViewById(R.id.main_toolbar);
        mTitle = findViewById(R.id.main_textview_title);
        mTitleContainer = findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = findViewById(R.id.main_appbar);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        user_profile_name = findViewById(R.id.user_profile_name);
        section_class = findViewById(R.id.section_class);
        txtname = findViewById(R.id.i1);
        txtdob = findViewById(R.id.i2);
        txtbldgrp = findViewById(R.id.i3);
        txtfather = findViewById(R.id.i6);
        txtmother = findViewById(R.id.i9);
        txtaddress = findViewById(R.id.i12);
        txtcity = findViewById(R.id.i13);
        txtpincode = findViewById(R.id.i15);

        txtadnm = findViewById(R.id.iadnm);
        txtadno = findViewById(R.id.iadno);

        fabedit = findViewById(R.id.fabedit);
        primg = findViewById(R.id.user_profile_photo);

        fatherimage = findViewById(R.id.fatherimage);
        motherimage = findViewById(R.id.motherimage);
        bacimage = findViewById(R.id.header_cover_image);
        changeimage = findViewById(R.id.changeimage);
        changeimagefat = findViewById(R.id.changeimagefat);
        changeimagemot = findViewById(R.id.changeimagemot);

        SharedPreferences preferences = getSharedPreferences("loginSaved", MODE_PRIVATE);
        serurl = preferences.getString("serurl",null);
        stuid = preferences.getString("Stuid",null);
        Ins_Type = preferences.getString("Ins_Type",null);
        DbCnString = preferences.getString("DbCnString",null);
        // These are the cached base64 photos written by setJSONDataImg and onActivityResult. Only
        // the student's is decoded here, so the header shows a photo while the network loads run;
        // the parents' are only logged.
        String pro = preferences.getString("photopro","");
        String mot = preferences.getString("photomot","");
        String fat = preferences.getString("photofat","");
        Log.d(TAG, "bindActivity: "+fat+"/"+mot);
        byte[] ba1 = Base64.decode(pro, Base64.DEFAULT);
        try {
            // decodeByteArray returns null for bytes that aren't an image, and setting null just
            // leaves the view empty.
            Bitmap profilephoto = BitmapFactory.decodeByteArray(ba1, 0, ba1.length);
            primg.setImageBitmap(profilephoto);
            Log.d(TAG, "onCreate: 1");
        }catch (Exception e){

        }
        // Each photo button marks the images as changed, so onDestroy starts FlashScreen, and
        // opens the picker. The request code, 6 here for the father, decides in onActivityResult
        // where the result goes.
        changeimagefat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagechanged=imagecall=true;
                Intent intent = new Intent(ProfileNewActivity.this, ImagePickerActivity.class);
                // A crop ratio of 7:8 and an output size of 200 by 200 are passed under these
                // exact key strings, so renaming a key here changes what the picker receives.
                intent.putExtra("setCustomRatioa", 7);
                intent.putExtra("setCustomRatiob", 8);
                intent.putExtra("width", 200);
                intent.putExtra("hight", 200);
                startActivityForResult(intent, 6);
            }
        });
        // Same as the father button but with request code 7, which routes the result to the mother
        // photo.
        changeimagemot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagechanged=imagecall=true;
                Intent intent = new Intent(ProfileNewActivity.this, ImagePickerActivity.class);
                intent.putExtra("setCustomRatioa", 7);
                intent.putExtra("setCustomRatiob", 8);
                intent.putExtra("width", 200);
                intent.putExtra("hight", 200);
                startActivityForResult(intent, 7);
            }
        });
        // Request code 4 routes the result to the student photo, which is then uploaded with type
        // "student".
        changeimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagechanged=imagecall=true;
                Intent intent = new Intent(ProfileNewActivity.this, ImagePickerActivity.class);
                intent.putExtra("setCustomRatioa", 7);
                intent.putExtra("setCustomRatiob", 8);
                intent.putExtra("width", 200);
                intent.putExtra("hight", 200);
                startActivityForResult(intent, 4);
            }
        });

        nametxt=findViewById(R.id.nameProfileEdit);
        dobtxt = findViewById(R.id.dobProfileEdit);
        fathernametxt = findViewById(R.id.fathernameProfileEdit);
        adharnmtxt = findViewById(R.id.txtnmadhR);
        adharnotxt = findViewById(R.id.txtadharno);
        mothernametxt = findViewById(R.id.mothernameProfileEdit);
        addresstxt = findViewById(R.id.addressProfileEdit);
        citytxt = findViewById(R.id.cityProfileEdit);
        pincodetxt = findViewById(R.id.pincodeProfileEdit);

        submit = findViewById(R.id.saveProfileEdit);
        close = findViewById(R.id.closeProfileEdit);
        date = findViewById(R.id.dateProfileEdit);
        spinner = findViewById(R.id.spinnerProfileEdit);
        // The layout holds both the read-only profile and the edit form; the buttons below toggle
        // which one is visible instead of opening another screen.
        final View content_profile_edit = findViewById(R.id.content_profile_edit);
        final View content_profile_=findViewById(R.id.content_profile_);

        try {
            // Reads the Spinner's private mPopup field by reflection to cap the drop-down height
            // at 500 px. If the field is absent, inaccessible or not a ListPopupWindow, the catch
            // leaves the default height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            // Set popupWindow height to 500px
            popupWindow.setHeight(500);

        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        spinner.setOnItemSelectedListener(this);

        // Switching to edit mode triggers a fresh fetch, so the form shows the server's current
        // values rather than whatever was typed before.
        fabedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content_profile_.setVisibility(View.GONE);
                content_profile_edit.setVisibility(View.VISIBLE);
                loadProfileForEdit();
            }
        });
        // Closing only hides the form; typed values stay in the fields until the next edit fetch
        // overwrites them.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content_profile_.setVisibility(View.VISIBLE);
                content_profile_edit.setVisibility(View.GONE);
            }
        });
        // The form is hidden right after the save starts, not after it finishes. The result
        // arrives later as a toast or snackbar, followed by a profile reload.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
                Log.d(TAG, "Submit clicked");
                content_profile_.setVisibility(View.VISIBLE);
                content_profile_edit.setVisibility(View.GONE);
            }
        });

    }

    public static boolean isEmailValid(String email) {
        Log.d(TAG, "isEmailValid2: " + email);
        Pattern emailPattern = Pattern.compile("^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        boolean value = emailPattern.matcher(email).matches();
        Log.d(TAG, "isEmailValid3: " + value + "," + email);
        return value;
    }

    /**
     * Posts the edit form to serurl + "Updstuprofile"; the values themselves are read from the
     * views in the task's onPreExecute.
     */
    public void saveProfile() {
        String url = serurl + "Updstuprofile";
        Log.d("url", url);
        Log.d("ProfileNewActivity", "Submit clicked" + url);
        getServerDataUpdate(url);
    }

    /**
     * Runs the save as a local AsyncTask. onPreExecute copies the form into fields on the main
     * thread, doInBackground builds the JSON and posts it, and onPostExecute receives 1 for HTTP
     * 200 or 0 for any other status or any exception.
     */
    private void getServerDataUpdate(final String url) {


        class getServerData extends AsyncTask<Void, Integer, Integer> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.d(TAG, "Background entered");
                // Views may only be touched on the main thread, which is why the values are copied
                // here rather than in doInBackground.
                name=nametxt.getText().toString();
                Log.d(TAG,"doInBackground: Nametext "+ name);
                fathername=fathernametxt.getText().toString();
                mothername=mothernametxt.getText().toString();
                adharname=adharnmtxt.getText().toString();
                aadharno=adharnotxt.getText().toString();
                // The first spinner entry is the server's blood group, so an untouched spinner
                // posts the value already stored.
                bloodgroup=String.valueOf(spinner.getSelectedItem());
                // A date chosen in the picker wins; otherwise the date parsed from the server is
                // rebuilt as year-MMM-day. When neither applies, dobselected keeps its earlier
                // value, which is null if it was never set.
                if(clicked==1){
                    dobselected=selectedDate;

                }else if (mm != null) {
                    // A local name: the field keeps the month number for the next save.
                    String mm = monthhadcodedata2[Integer.parseInt(ProfileNewActivity.this.mm)];
                    // Worked example: the server dob "05 MAR 2010" left mm as "2", so the
                    // abbreviation is MAR; the loop finds it at index 2 and builds "2010-MAR-05".
                    // The match always succeeds because the name came from the same table.
                    for (int i = 0; i <= 11; i++) {

                        if (mm.equalsIgnoreCase(monthhadcodedata2[i].toString())) {
                            mm = monthhadcodedata2[i];
                            selectedDate = yy + "-" + mm + "-" + dd;
                        }
                    }
                    Log.d(TAG, "doInBackground: " + selectedDate);

                    dobselected=selectedDate;
                }
                address=addresstxt.getText().toString();
                city=citytxt.getText().toString();
                pincode=pincodetxt.getText().toString();

            }


            @Override
            protected Integer doInBackground(Void... voids) {

                try {

                    Log.d(TAG, "JSON clicked");
                    Log.d(TAG, name + " / " + house + " / " + bloodgroup + " / " + date + " / " + dobselected);


                    // Each %20 in the stored connection string becomes a space for the body; a
                    // string without %20 passes unchanged.
                    String DbCoString=DbCnString.replace("%20"," ");

                    // The body shape is {"jsonprofiledata": {...}}. The e-mail and phone keys are
                    // always sent empty, and area is the value from the last edit fetch.
                    JSONStringer userJson = new JSONStringer()
                            .object().key("jsonprofiledata")
                            .object()
                            .key("DBPath").value(DbCoString)
                            .key("FatEmail").value("")
                            .key("MotEmail").value("")
                            .key("address").value(address)
                            .key("area").value(area)
                            .key("bldgrp").value(bloodgroup)
                            .key("city").value(city)
                            .key("dob").value(dobselected)
                            .key("father").value(fathername)
                            .key("fatherno").value("")
                            .key("mother").value(mothername)
                            .key("motherno").value("")
                            .key("name").value(name)
                            .key("pincode").value(pincode)
                            .key("stuemail").value("")
                            .key("stuid").value(stuid)
                            .key("stumobileno").value("")
                            .key("Aadharname").value(adharname)
                            .key("AadharNo").value(aadharno)
                            .endObject()
                            .endObject();

                    Log.d("urldata", userJson.toString());
                    // trim drops stray whitespace around the base URL read from preferences.
                    HttpPost request = new HttpPost(url.trim());
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");
                    String statusCode = "no";
                    try {
                        // The entity is encoded as UTF-8, so names outside ASCII reach the server
                        // intact.
                        StringEntity se = new StringEntity(userJson.toString(), "UTF-8");
                        request.setEntity(se);
                        HttpResponse httpResponse = new DefaultHttpClient().execute(request);
                        statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                        Log.d("url-response", statusCode);
                        // The body is read only for logging; success is judged by the status code
                        // alone.
                        InputStream is = httpResponse.getEntity().getContent();
                        String data = convertInputStreamToString(is);
                        Log.d("url", data);
                        if (statusCode.equalsIgnoreCase("200")) {
                            return 1;
                        } else {
                            return 0;
                        }

                    } catch (Exception e) {

                        return 0;
                    }
                } catch (Exception e) {
                    return 0;

                }
            }

            /**
             * Runs on the main thread. Any result sets imagechanged, so leaving the screen
             * afterwards starts FlashScreen, and the read-only view is then refreshed from the
             * server.
             */
            @Override
            protected void onPostExecute(Integer x) {

                if (x == 0) {
                    Toast.makeText(ProfileNewActivity.this, "Not Saved", Toast.LENGTH_LONG).show();
                } else {

                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "Saved Succefully", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.RED);
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
                imagechanged=true;
                loadProfile();

            }
        }

        new getServerData().execute();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The ratio is how far the bar has collapsed. For example, with a range of 400 an offset
        // of -360 gives 0.9, so the title fades in and the header block is already hidden; -100
        // gives 0.25, so both are in the opposite state. Float division doesn't throw: a range of
        // 0 with offset 0 gives NaN, which fails both threshold checks, so the title stays hidden
        // and the block visible.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);

    }

    /**
     * Fades the toolbar title in once 90% collapsed and out below that; the flag keeps a fade from
     * restarting on every offset callback while the bar moves on one side of the threshold.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if (!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * The mirror image for the header title block: it fades out from 30% collapsed and back in
     * below that, again only when the threshold is crossed.
     */
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Animates the view's drawn alpha from 0 to 1 or from 1 to 0, and setFillAfter holds the end
     * state. The view's visibility property itself never changes, so a faded-out view still takes
     * layout space and receives touches.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Same fetch, caching and error handling as profileUrl, but it fills the edit form through
     * setJSONDataEdit. Both write the same cache key, so either one's response serves as the
     * other's offline fallback.
     */
    public void loadProfileForEdit() {
        String url = serurl + "StuProfile/" + clcd + "/" + aycd + "/" + stuid;
        Log.d(TAG, "DataSetFuc: "+url);
        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    SharedPreferences.Editor editor = getSharedPreferences("ProfileFragment", MODE_PRIVATE).edit();
                    editor.putString("data", response);
                    editor.apply();
                    setJSONDataEdit(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                try {
                    SharedPreferences prefs1 = getSharedPreferences("ProfileFragment", MODE_PRIVATE);
                    String PrevState = prefs1.getString("data", "no");
                    if(!PrevState.equalsIgnoreCase("no")){
                        setJSONDataEdit(PrevState);
                    }
                    if (CheckInternetConnection.getConnectivityStatusOnly(ProfileNewActivity.this)) {

                        final  Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    } else {

                        final  Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    }
                }catch (Exception e){

                }
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.IMMEDIATE;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "ProfileFragment");
        Log.d("url", url);

    }

    /**
     * Fills the edit form from GetProfileResult and prepares the blood-group spinner and the date
     * row. getString throws on a missing key, so a partial response fills the fields up to that
     * key before the snackbar appears.
     */
    private void setJSONDataEdit(String response) {
        try {
            JSONObject job = new JSONObject(response);
            job = job.getJSONObject("GetProfileResult");

            SharedPreferences preferences = getSharedPreferences("loginSaved", MODE_PRIVATE);
            String photo = preferences.getString("photo",null);

            nametxt.setText(job.getString("name").toString());
            addresstxt.setText(job.getString("address").toString());
            citytxt.setText(job.getString("city").toString());
            pincodetxt.setText(job.getString("pincode").toString());
            fathernametxt.setText(job.getString("father").toString());
            mothernametxt.setText(job.getString("mother").toString());
            adharnotxt.setText(job.getString("AadharNo").toString());
            adharnmtxt.setText(job.getString("Aadharname").toString());
            // optString yields an empty string when area is absent, unlike the getString calls
            // around it, which throw.
            area = job.optString("area");
            bloodGroupFromServer = job.getString("bldgrp").toString();

            // The server value goes first so the spinner starts on it; when it matches one of the
            // eight fixed groups it then appears twice in the list.
            categories = new ArrayList<String>();
            categories.add(bloodGroupFromServer);
            categories.add("O+");
            categories.add("O-");
            categories.add("A+");
            categories.add("A-");
            categories.add("B+");
            categories.add("B-");
            categories.add("AB+");
            categories.add("AB-");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // Date of birth is expected as "dd MMM yyyy"
            dobtxt.setText(job.getString("dob").toString());

            // Fixed offsets for "05 MAR 2010": characters 0-2 give dd "05", 3-6 give "MAR" and
            // 7-11 give yy "2010". A shorter string makes subSequence throw, and the catch shows
            // the snackbar.
            dd = (String) dobtxt.getText().toString().subSequence(0, 2);
            yy = (String) dobtxt.getText().toString().subSequence(7, 11);

            // Converts the abbreviation into the zero-based month the picker expects: MAR is index
            // 2, monthhadcodedata gives "03", and minus 1 gives "2".
            for (int i = 0; i <= 11; i++) {

                if(dobtxt.getText().toString().substring(3, 6).equalsIgnoreCase(monthhadcodedata2[i].toString())) {
                    mm = monthhadcodedata[i];
                    mm = String.valueOf(Integer.parseInt(mm) - 1);


                    // The date row only gets this listener when a month matched; if none matched
                    // it keeps whatever listener it had.
                    date.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Set before the dialog opens, so onDateSet and the save task take the
                            // picked date from now on.
                            clicked=1;

                            // whichone 1 travels in the dialog's arguments and is read back in
                            // onDateSet to recognise this picker's result.
                            Bundle bundle = new Bundle();
                            bundle.putInt("whichone", 1);

                            Calendar calendar = Calendar.getInstance();

                            // The picker opens on the stored date: yy, the zero-based mm and dd
                            // parsed from the server string.
                            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ProfileNewActivity.this
                                    ,Integer.parseInt(yy), Integer.parseInt(mm), Integer.parseInt(dd));
                            datePickerDialog.setThemeDark(false);
                            datePickerDialog.vibrate(true);
                            datePickerDialog.dismissOnPause(true);
                            datePickerDialog.showYearPickerFirst(false);
                            datePickerDialog.setArguments(bundle);
                            datePickerDialog.setAccentColor(Color.parseColor("#125688"));
                            datePickerDialog.setTitle("Pick Date");
                            datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");

                        }
                    });

                }}

            Log.i("photo::", photo);




        } catch (Exception e) {
            // Any JSON, substring or number-parsing failure above ends here; fields already set
            // keep their new values.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    /**
     * Fills the read-only profile views from GetProfileResult, applies the server's edit
     * permissions and starts the profile photo download.
     */
    private void setJSONData(String response) {
        try {
            Log.d("setjson", response);
            JSONObject job = new JSONObject(response);

            job = job.getJSONObject("GetProfileResult");
            Log.d("setjson-1", response);

            SharedPreferences preferences = getSharedPreferences("loginSaved", MODE_PRIVATE);
            String photo = preferences.getString("photo",null);
            serurlimage = preferences.getString("serurlimage",null);


            // The photo URL is the image host stored as serurlimage, port 8082 and a fixed path,
            // followed by the file name stored under photo.
            String url= serurlimage+":8082/mycampuz/"+photo;


            mTitle.setText(job.getString("name").toString());
            user_profile_name.setText(job.getString("name").toString());
            section_class.setText(job.getString("class1").toString());
            txtname.setText(job.getString("name").toString());
            txtdob.setText(job.getString("dob").toString());
            txtbldgrp.setText(job.getString("bldgrp").toString());
            txtfather.setText(job.getString("father").toString());
            txtmother.setText(job.getString("mother").toString());
            // The address line joins address, area, city and pincode with commas, so values a, b,
            // c and d show as "a,b,c,d".
            txtaddress.setText(job.getString("address").toString()+","+job.getString("area").toString()+","+job.getString("city").toString()+","+job.getString("pincode").toString());
            txtcity.setText(job.getString("city").toString());
            txtpincode.setText(job.getString("pincode").toString());
            txtadnm.setText(job.getString("Aadharname").toString());
            txtadno.setText(job.getString("AadharNo").toString());
            String Editdetail = job.getString("edit_details").toString();
            String Editparentsphoto = job.getString("edit_parentsphoto").toString();
            String Editprofphoto = job.getString("edit_profphoto").toString();
            // Each permission flag hides its control only when it is N, in any case. Other values
            // leave the control as it was, so a control hidden earlier is not shown again by a
            // later response.
            if(Editdetail.equalsIgnoreCase("N")){
                fabedit.setVisibility(View.GONE);
            }
            if(Editparentsphoto.equalsIgnoreCase("N")){
                changeimagemot.setVisibility(View.GONE);
                changeimagefat.setVisibility(View.GONE);
            }if(Editprofphoto.equalsIgnoreCase("N")){
                changeimage.setVisibility(View.GONE);
            }

            Log.d("Name",user_profile_name.toString());
            // Resets the edit button to its normal drawable, undoing the pressed look set by the
            // touch listener.
            fabedit.setBackground(getResources().getDrawable(R.drawable.editprofileimg));
            // The download runs off the main thread. Its result replaces the student photo set
            // earlier from the cache or from Idcardinfo, and it may arrive before or after that
            // response.
            new AsyncGettingBitmapFromUrl().execute(url);

        } catch (Exception e) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong Try again later !!!123", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dispatched by request code: 4 is the student photo, 5 the cover image, 6 the
        // father and 7 the mother. A cancelled picker returns null data, which falls to the last
        // branch and shows the not-picked snackbar, as does any other request code.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Camera.REQUEST_TAKE_PHOTO) {
            Bitmap bitmap = camera.getCameraBitmap();
            if (bitmap != null) {
                primg.setImageBitmap(bitmap);
            } else {
                Toast.makeText(getApplicationContext(), "Picture not taken!", Toast.LENGTH_SHORT).show();
            }
        }
        try {
            // When an Image is picked
            if (requestCode == 4 && data != null) {
                // Get the Image from data
                Bitmap bitmap = data.getParcelableExtra("imageUri");

                // The student photo is cached under photopro through BitMapToStringMother, which
                // also overwrites imgDecodableStringM in coverimage3 as a side effect.
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("photopro", BitMapToStringMother(bitmap));
                editor.commit();

                // The upload task reads photoRequest and nametype later (nametype when its
                // background work starts), so both must be set before uploadPhoto.
                photoRequest=4;
                Log.d("hhhh", ""+photoRequest);
                nametype="student";
                // The photo is encoded again as JPEG quality 50 for the upload, which also stores
                // it under imgDecodableStringP.
                String decoded = BitMapToStringC(bitmap);
                primg.setImageBitmap(bitmap);
                uploadPhoto(decoded);


            }
            else if (requestCode == 5 && data != null) {
                // Get the Image from data
                Bitmap bitmap = data.getParcelableExtra("imageUri");

                // Code 5 is the cover image. It is stored as PNG base64 under imgDecodableString,
                // which onCreate restores, and it is not uploaded.
                Log.d("hhhh", ""+photoRequest);
                BitMapToString(bitmap);
                bacimage.setImageBitmap(bitmap);
            }else if (requestCode == 6 && data != null) {
                // Get the Image from data
                photoRequest=6;
                Bitmap bitmap = data.getParcelableExtra("imageUri");

                SharedPreferences preferences = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("photofat", BitMapToStringMother(bitmap));
                editor.commit();

                Log.d("hhhh", ""+photoRequest);
                nametype="father";
                // The father photo uses the same JPEG encoding, with the key imgDecodableStringF
                // and upload type "father".
                String decoded = BitMapToStringFather(bitmap);
                fatherimage.setImageBitmap(bitmap);
                uploadPhoto(decoded);


            }else if (requestCode == 7 && data != null) {
                // Get the Image from data
                photoRequest=7;
                Bitmap bitmap = data.getParcelableExtra("imageUri");

                SharedPreferences preferences = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("photomot", BitMapToStringMother(bitmap));
                editor.commit();

                Log.d("hhhh", ""+photoRequest);
                nametype="mother";
                // For the mother, the cached string and the uploaded string come from the same
                // helper, so both are JPEG at quality 50.
                String decoded = BitMapToStringMother(bitmap);
                motherimage.setImageBitmap(bitmap);
                uploadPhoto(decoded);


            } else {
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "You haven't picked Image", Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.RED);
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } catch (Exception e) {
            // Any failure while reading the extra, encoding or starting the upload shows this
            // generic snackbar; steps the branch already finished, such as the preference write,
            // stay done.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.RED);
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    /**
     * Encodes as PNG, where the quality argument is ignored because PNG is lossless. The base64
     * text is stored under coverimage3/imgDecodableString, and commit writes synchronously, so the
     * value is saved before the method returns.
     */
    public void BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        SharedPreferences.Editor editor = getSharedPreferences("coverimage3", MODE_PRIVATE).edit();
        editor.putString("imgDecodableString", temp);
        editor.commit();
    }

    /**
     * JPEG at quality 50 keeps the upload small. Base64.DEFAULT wraps the output with line breaks,
     * which JSONStringer escapes when the string is sent.
     */
    public String BitMapToStringC(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        SharedPreferences.Editor editor = getSharedPreferences("coverimage3", MODE_PRIVATE).edit();
        editor.putString("imgDecodableStringP", temp);
        editor.commit();

        return temp;
    }

    /**
     * Identical to BitMapToStringC except for the preference key, imgDecodableStringF.
     */
    public String BitMapToStringFather(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        SharedPreferences.Editor editor = getSharedPreferences("coverimage3", MODE_PRIVATE).edit();
        editor.putString("imgDecodableStringF", temp);
        editor.commit();

        return temp;
    }

    /**
     * Identical again, with the key imgDecodableStringM; onActivityResult also uses it for the
     * cached photopro, photofat and photomot strings in loginSaved.
     */
    public String BitMapToStringMother(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        SharedPreferences.Editor editor = getSharedPreferences("coverimage3", MODE_PRIVATE).edit();
        editor.putString("imgDecodableStringM", temp);
        editor.commit();

        return temp;
    }

    /**
     * Sends the base64 photo to serurl + "Updateprofile"; the photo type comes from the nametype
     * field, not from an argument.
     */
    public void uploadPhoto(String encodedPhoto){
        String updateurl = serurl + "Updateprofile";
        Log.d("url", updateurl);
        getServerData(updateurl,encodedPhoto);
    }
    private void loadPhotos(){
        // DbCnString goes into the path as stored, while the POST bodies replace each %20 with a
        // space.
        String url2 = serurl + "Idcardinfo/"+stuid+"/"+DbCnString;
        Log.d("HttpResponseProfile2", url2);
        new Task().execute(url2);
    }
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            Bundle bundle = view.getArguments();
            int which = bundle.getInt("whichone");
            if (which == 1) {
                // Example: day 5, month index 2 and year 2010 give the display text "5 MAR 2010",
                // with the day not zero-padded, and with clicked at 1 the selectedDate
                // "2010-MAR-5".
                dob=dayOfMonth+" "+monthhadcodedata2[monthOfYear]+" "+year;
                dobtxt.setText(dob);
                if(clicked==1){
                    selectedDate = year + "-" + monthhadcodedata2[monthOfYear]+ "-" + dayOfMonth;
                    Log.d(TAG, "onDateSet: " + selectedDate);
                }else{
                    // Otherwise the date is rebuilt as plain numbers from the parsed fields, e.g.
                    // "2010-2-5" for yy "2010", mm "2" and dd "05", and clicked is reset to 0.
                    selectedDate = Integer.parseInt(yy) + "-" + Integer.parseInt(mm) + "-" + Integer.parseInt(dd);
                    clicked = 0;
                    Log.d(TAG, "onDateSet: " + selectedDate);
                }

                Log.d("urlr", String.valueOf(which));
            }else{
                // Any other whichone value clears the date text.
                dobtxt.setText("");

            }


        } catch (Exception e) {}
        Bundle bundle = view.getArguments();
        Log.d("HttpResponsePROFILE", bundle.get("whichone")+"");


    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String item = adapterView.getItemAtPosition(i).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    /**
     * Fetches the ID-card photo JSON with a plain HttpURLConnection GET and caches the body under
     * IDCardFragment/data. It returns null on any failure, so onPostExecute falls back to the
     * cache.
     */
    class Task extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = params[0];
            InputStream isr = null;
            Log.i("url", "request" + result);

            try {
                URL url = new URL(result);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // getInputStream throws for error statuses (400 and above), so those end in the
                // catch below and return null.
                isr = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(isr, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with "\n"; JSON parsing ignores the added whitespace.
                    sb.append(line + "\n");
                }
                isr.close();
                String resul = sb.toString();
                SharedPreferences.Editor editor = getSharedPreferences("IDCardFragment", MODE_PRIVATE).edit();
                editor.putString("data", resul);
                editor.commit();
                return resul;

            } catch (Exception e) {

                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // The body is cached a second time here, the same value doInBackground has already
                // committed.
                SharedPreferences.Editor editor = getSharedPreferences("IDCardFragment", MODE_PRIVATE).edit();
                editor.putString("data", s);
                editor.commit();
                setJSONDataImg(s);
                // imagecall is cleared once photos are applied, whether from the network or from
                // the cache.
                imagecall=false;
            } else {
                try {
                    SharedPreferences prefs1 = getSharedPreferences("IDCardFragment", MODE_PRIVATE);
                    String PrevState = prefs1.getString("data", "no");
                    if (!PrevState.equalsIgnoreCase("no")) {
                        setJSONDataImg(PrevState);
                        imagecall=false;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Decodes the three base64 photos, then shows and caches each non-empty one under photopro,
     * photofat and photomot, which bindActivity reads on the next start. An empty photo string
     * skips that slot and keeps the current image.
     */
    private void setJSONDataImg(String result) {

        JSONObject jsonObject;


        try {
            jsonObject = new JSONObject(result);
            Log.d("HttpResponse3", result);

            JSONArray jsonArray = jsonObject.getJSONArray("IdcardinfoResult");
            // The list is cleared first so a second load doesn't append to the previous entries.
            PhotoImg.clear();
            for (int i = 0; i < jsonArray.length(); i++) {

                jsonObject = jsonArray.getJSONObject(i);
                PhotoImg.add(jsonObject.getString("Photo").toString());

            }
            // The array must hold at least three entries. With fewer, get throws and the outer
            // catch shows the snackbar after the earlier slots were already applied.
            if(!PhotoImg.get(0).equalsIgnoreCase("")) {
                byte[] ba1 = Base64.decode(PhotoImg.get(0), Base64.DEFAULT);
                try {
                    Bitmap profilephoto = BitmapFactory.decodeByteArray(ba1, 0, ba1.length);
                    primg.setImageBitmap(profilephoto);

                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("photopro", PhotoImg.get(0));
                    editor.commit();

                }catch (Exception e){}
            }
            if(!PhotoImg.get(1).equalsIgnoreCase("")) {
                byte[] ba2 = Base64.decode(PhotoImg.get(1), Base64.DEFAULT);
                try {
                    Bitmap profilephoto = BitmapFactory.decodeByteArray(ba2, 0, ba2.length);

                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("photofat", PhotoImg.get(1));
                    editor.commit();

                    fatherimage.setImageBitmap(profilephoto);
                    }catch (Exception e){}
                }
            // Mother slot: an empty string returns early, which has the same effect as the skipped
            // slots above because nothing follows.
            if(PhotoImg.get(2).equalsIgnoreCase("")){
                return;
            }
            byte[] ba3 = Base64.decode(PhotoImg.get(2), Base64.DEFAULT);
            try {
                Bitmap profilephoto = BitmapFactory.decodeByteArray(ba3, 0, ba3.length);

                SharedPreferences preferences = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("photomot", PhotoImg.get(2));
                editor.commit();
                motherimage.setImageBitmap(profilephoto);
            }catch (Exception e){}



        }catch (Exception e){
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }


    }

    /**
     * Decodes the uploaded base64 back into a bitmap after a successful upload. photoRequest picks
     * which cached string in coverimage3 is read and logged, and any value other than 4, 6 or 7
     * shows a not-picked toast.
     */
    private Bitmap decodeFromBase64ToBitmap(String encoding) {
        byte[] json = Base64.decode(encoding, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(json, 0, json.length);
        Bitmap.createScaledBitmap(bmp, 250, 350, true);
        SharedPreferences sharedPreferences = getSharedPreferences("coverimage3", MODE_PRIVATE);
        switch (photoRequest) {
            case 4:
                String PrevState = sharedPreferences.getString("imgDecodableStringC", "no");
                Log.d("checkdscard", PrevState);
                if (PrevState.equalsIgnoreCase("no")) {

                }
                Log.d("hhhh", ""+photoRequest);
                break;
            case 6:
                PrevState = sharedPreferences.getString("imgDecodableStringF", "no");
                Log.d("checkdscard", PrevState);
                if (PrevState.equalsIgnoreCase("no")) {

                }
                Log.d("hhhh", ""+photoRequest);
                break;
            case 7:
                PrevState = sharedPreferences.getString("imgDecodableStringM", "no");
                Log.d("checkdscard", PrevState);
                if (PrevState.equalsIgnoreCase("no")) {

                }
                Log.d("hhhh", ""+photoRequest);
                break;
            default:
                Toast.makeText(this, "not picked", Toast.LENGTH_LONG).show();

        }


        return bmp;
    }


    /**
     * Uploads one photo. The body carries the base64 image, the connection string with %20
     * replaced by spaces, nametype and the student id under jsonprofiledata. Only HTTP 200 counts
     * as success; any other status or exception gives 0, and no message is shown.
     */
    public void getServerData(final String url,final String urldata) {


        class getServerData extends AsyncTask<Void, Integer, Integer> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            @Override
            protected Integer doInBackground(Void... voids) {

                try {
                    String DbCoString = DbCnString.replace("%20", " ");
                    JSONStringer userJson = new JSONStringer()
                            .object().key("jsonprofiledata")
                            .object()
                            .key("photo").value(urldata)
                            .key("DBPath").value(DbCoString)
                            .key("type").value(nametype)
                            .key("stuid").value(stuid)
                            .endObject()
                            .endObject();

                    Log.d("url", userJson.toString());
                    HttpPost request = new HttpPost(url.trim());
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");
                    String statusCode = "no";
                    try {
                        StringEntity se = new StringEntity(userJson.toString());
                        request.setEntity(se);
                        HttpResponse httpResponse = new DefaultHttpClient().execute(request);
                        statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                        InputStream is = httpResponse.getEntity().getContent();
                        String data = convertInputStreamToString(is);
                        Log.d("url", data);
                        if (statusCode.equalsIgnoreCase("200")) {
                            return 1;
                        } else {
                            return 0;
                        }

                    } catch (Exception e) {

                        return 0;
                    }
                } catch (Exception e) {

                    return 0;

                }
            }

            @Override
            protected void onPostExecute(Integer x) {
                // imagecall is cleared whatever the outcome; only a successful upload runs the
                // decode step.
                imagecall = false;
                if (x == 0) {

                } else {
                    decodeFromBase64ToBitmap(urldata);
                }

            }
        }

        new getServerData().execute();
    }

    /**
     * Reads the whole stream with the platform default charset and joins lines without separators,
     * so a body of two lines "a" and "b" becomes "ab". The stream is closed before returning, and
     * readLine failures propagate as IOException.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Downloads the profile photo off the main thread and sets it on primg in onPostExecute; a
     * failed download passes null, which leaves the view empty.
     */
    private class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            System.out.println("doInBackground");
            return downloadImage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Set the bitmap into ImageView
            primg.setImageBitmap(result);


        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        try {
            if (imagechanged) {
                startActivity(new Intent(this, FlashScreen.class));

                imagechanged=false;
                imagecall=false;
            }
        }
        catch (Exception e){

        }

        super.onDestroy();
    }

    /**
     * inSampleSize 1 decodes at full resolution. The result is null when getHttpConnection yields
     * no stream, since decodeStream returns null for a null stream, or when an IOException such as
     * a malformed URL is caught here.
     */
    public static Bitmap downloadImage(String url) {
        Bitmap bitmap1 = null;
        InputStream stream = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = 1;

        try {
            stream = getHttpConnection(url);
            bitmap1 = BitmapFactory.decodeStream(stream,
                    null, bmOptions);
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("downloadImage"+ e1.toString());
        }
        return bitmap1;
    }

    // Makes HttpURLConnection and returns InputStream
    public static  InputStream getHttpConnection(String urlString)
            throws IOException {
        // Returns the body stream only for HTTP 200; other statuses and exceptions raised after
        // the connection is opened give null. new URL and openConnection sit outside the try, so a
        // malformed URL or a failure to open throws IOException to the caller.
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
            System.out.println("downloadImage"+ ex.toString());
        }
        return stream;
    }

}
