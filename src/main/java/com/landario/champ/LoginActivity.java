/*
 * Runs the sign-in screen: it fetches the academic years from the server address saved under
 * "serurl" in the "loginSaved" preferences, fills the spinner with them, and signs in through two
 * chained GET calls. attemptLogin checks the ID, username and password fields, asks Getcldb for
 * the institution's settings for that ID and year, and stores them. Task then calls Login with the
 * username, password and the database string that Getcldb returned. setJSONData reads the
 * CheckloginResult array: one valid entry is saved and opens the navigation screen chosen by
 * Ins_Type, and several entries open the MoreChil dialog. The callbacks share state through the
 * activity's fields, chiefly yearId, Ins_Type, pDialog and the parallel lists.
 */
package com.landario.champ;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity  {
    private static final String TAG =LoginActivity.class.getSimpleName() ;

    /**
     * Institution type taken from the Getcldb reply. setJSONData opens NavigationActivityClg when
     * it equals "College" and NavigationActivity for any other value, so it must be set before
     * Task runs, which the call order in attemptLogin ensures.
     */
    String Ins_Type;
    TextView guest;
    /**
     * Base address read from preferences in onCreate. Each request URL is this string with a
     * method name appended directly and no separator added, e.g. base + "GetAcYear".
     */
    String serurl;
    RequestQueue mRequestQueue;
    StringRequest stringRequest;
    StringRequest jsonRequest;
    /**
     * The "loginSaved" preferences. They hold serurl and receive the typed credentials, the
     * Getcldb settings and the signed-in user's details.
     */
    SharedPreferences sp;
    /**
     * The "acadmicyear" preferences, rewritten with the chosen year's ID each time a spinner item
     * is selected.
     */
    SharedPreferences sp2;
    private View mProgressView;
    private View mLoginFormView;
    CoordinatorLayout coordinatorLayout;
    LinearLayout email_login_form;
    Spinner spinnerCustom;
    ImageView image;
    /**
     * ID of the selected academic year, sent as the last Getcldb path segment. It is set to the
     * first year once the list loads and then to each spinner choice.
     */
    String yearId;
    /**
     * Progress dialog created anew for each login attempt and dismissed by whichever callback ends
     * that attempt.
     */
    private ProgressDialog pDialog;
    TextView txtaca;
    /**
     * Parallel lists filled by LoadingAcYear: AyId.get(i) is the ID of the year shown as
     * AyName.get(i), so one spinner position indexes both.
     */
    ArrayList<String> AyId=new ArrayList<String>();
    ArrayList<String> AyName=new ArrayList<String>();
    TextView forgotpass;
    int arrposition=0;
    ArrayList<String> MOT=new ArrayList<String>();
    ArrayList<String> AdmNo=new ArrayList<String>();

    /**
     * Parallel lists holding one entry per CheckloginResult element at the same index. setJSONData
     * refills them and hands them on to the next screen or to the MoreChil dialog.
     */
    ArrayList<String> lgnmsg=new ArrayList<String>();
    ArrayList<String> name=new ArrayList<String>();
    ArrayList<String> cls=new ArrayList<String>();
    ArrayList<String> photo=new ArrayList<String>();
    private EditText mIdView;
    private EditText mUsernameView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        guest=(TextView)findViewById(R.id.guest);
        sp=getApplicationContext().getSharedPreferences("loginSaved",MODE_PRIVATE);
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        email_login_form=(LinearLayout)findViewById(R.id.email_login_form);
        spinnerCustom=(Spinner)findViewById(R.id.spinnerCustom);
        image=(ImageView)findViewById(R.id.image);
        txtaca=(TextView)findViewById(R.id.txtaca);

        forgotpass=(TextView)findViewById(R.id.forgotpass);

        // Opens the ForgotpassDlg fragment without a title bar.
        forgotpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotpassDlg forgotpassDlg = new ForgotpassDlg();
                forgotpassDlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                forgotpassDlg.show(getSupportFragmentManager(), "ForgotpassDlg");
            }
        });
        // Fades the logo from transparent to opaque with a bounce over 1000 ms.
        ViewAnimator.animate(image).alpha(0f, 1).duration(1000).bounceIn().interpolator(new BounceInterpolator()).start();

        mPasswordView = (EditText) findViewById(R.id.password);
        mUsernameView = (EditText) findViewById(R.id.username);
        mIdView=(EditText)findViewById(R.id.id);

        // The three fields share one rule: the keyboard's login action or IME_NULL (sent for the
        // Enter key) triggers attemptLogin and consumes the event. Other actions return false and
        // get the default handling.
        mIdView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mUsernameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });


        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        // Read before LoadingAcYear starts, because its background thread builds the GetAcYear URL
        // from this field.
        serurl=sp.getString("serurl",null);
        // Downloads the years on a background thread; the spinner stays empty until its
        // onPostExecute sets the adapter.
        new LoadingAcYear().execute();
        Button btn_login = (Button) findViewById(R.id.email_sign_in_button);
        btn_login.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                    // Clears the saved photomot and photofat values before each attempt started by
                    // the button. Attempts started from the keyboard skip this step.
                    SharedPreferences sp1 = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp1.edit();
                    editor.putString("photomot", "");
                    editor.putString("photofat", "");
                    editor.commit();

                    attemptLogin();

            }
        });

        guest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest entry bypasses sign-in and marks the intent with the GUESTLOGIN extra.
                Intent slide =new Intent(getApplicationContext(),GuestActivity.class);
                slide.putExtra("GUESTLOGIN","q");
                startActivity(slide);

            }
        });

        // Colours the year label blue when a touch starts on the spinner and black on an outside
        // touch. Returning false lets the spinner still handle the touch and open its list.
        spinnerCustom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    txtaca.setTextColor(getResources().getColor(R.color.material_blue300));
                }else{
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        txtaca.setTextColor(getResources().getColor(R.color.material_black));
                    }
                }
                return false;
            }
        });
        spinnerCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // position indexes AyId because the adapter shows AyName, which LoadingAcYear
                // fills in the same order.
                yearId= AyId.get(position);
                txtaca.setTextColor(getResources().getColor(R.color.material_black));
                Log.d(TAG, "onItemSelected: "+AyId.get(position));
                sp2 = getApplicationContext().getSharedPreferences("acadmicyear",MODE_PRIVATE);
                SharedPreferences.Editor en=sp2.edit();
                en.putString("acadmicyear", ""+AyId.get(position));
                en.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                txtaca.setTextColor(getResources().getColor(R.color.material_black));
            }
        });

    }
    /**
     * Validates the form and starts the first of the two sign-in requests. It stops at the first
     * bad field in the order ID, username, password, shows the error there and moves focus to it.
     */
    private void attemptLogin() {
        mPasswordView.setError(null);
        mUsernameView.setError(null);
        mIdView.setError(null);

        String password = mPasswordView.getText().toString();
        String username = mUsernameView.getText().toString();
        String id=mIdView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(id)) {
            mIdView.setError(getString(R.string.error_id_required));
            focusView = mIdView;
            cancel = true;
        }else if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.error_user_required));
            focusView = mUsernameView;
            cancel = true;
        }else if (!TextUtils.isEmpty(username) && !isPasswordValid(username)) {
            mUsernameView.setError(getString(R.string.error_invalid_password));
            focusView = mUsernameView;
            cancel = true;
        }else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_pass_required));
            focusView = mPasswordView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The dialog cannot be cancelled by the user. Every ending path (empty string, parse
            // error, Volley error, or Task's onPostExecute) dismisses it.
            pDialog =new ProgressDialog(LoginActivity.this);

            pDialog.setMessage("Attempting login...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            // The typed credentials are saved before any network call, so they stay stored even
            // when sign-in fails.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("username", username);
            editor.putString("password", password);
            editor.putString("id", id);
            editor.commit();

            // Example: ID "12" with yearId "5" requests serurl + "Getcldb/12/5". The ID is
            // inserted without encoding.
            String loginurl=serurl+"Getcldb/"+id+"/"+yearId;
            Log.d("url",serurl+"Getcldb/"+id+"/"+yearId);
            StringRequest req =new StringRequest(Request.Method.GET,loginurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("homeppagre",""+response);
                        // The settings sit under GetcldbstrResult. A missing key makes getString
                        // throw, which lands in the parse-error branch below.
                        JSONObject object = jsonObject.getJSONObject("GetcldbstrResult");

                        // This local AyName is the server's year-name string. Inside this method
                        // it hides the AyName list field.
                        String AyName=object.getString("AyName");
                        String ClNm=object.getString("ClNm");
                        String Attendance_Type = object.getString("Attendance_Type");
                        String Facebook_Link = object.getString("Facebook_Link");
                        String Youtube_Link = object.getString("Youtube_Link");
                        String DbCnString = object.getString("DbCnString");
                        String LibraryDB = object.getString("LibraryDB");
                        String MasClId = object.getString("MasClId");

                        Ins_Type= object.getString("Ins_Type");

                        Log.d("Facebook_Link", "Facebook_Link: "+Facebook_Link);

                        // An empty DbCnString ends the attempt here, because Login needs it as a
                        // path segment.
                        if(DbCnString.equalsIgnoreCase("") && DbCnString.length() <= 1 ){
                            pDialog.dismiss();
                            Snackbar snackbar = Snackbar
                                    .make(coordinatorLayout, "DBSTRING NOT AVAILABLE!!!",Snackbar.LENGTH_SHORT);
                            View view = snackbar.getView();
                            TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
                            textview.setTextColor(Color.WHITE);
                            snackbar.show();
                        }else{

                            // Makes the string fit in one URL path segment: spaces become %20 and
                            // slashes become dashes, so "a b/c" becomes "a%20b-c". The converted
                            // form is the one both stored and sent.
                            String getDbstring = DbCnString.replace(" ", "%20").replace("/", "-");

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("AyName", AyName);
                            editor.putString("ClNm", ClNm);
                            editor.putString("AttendanceType", Attendance_Type);
                            editor.putString("Facebook_Link", Facebook_Link);
                            editor.putString("Youtube_Link", Youtube_Link);
                            editor.putString("DbCnString", getDbstring);
                            editor.putString("Ins_Type", Ins_Type);
                            editor.putString("LibraryDB", LibraryDB);
                            editor.putString("MasClId", MasClId);

                            editor.commit();
                           // Task receives the username, password and converted string as
                           // params[0], params[1] and params[2].
                           new Task().execute(username, password,getDbstring);

                        }


                    }catch (Exception ex){
                        ex.printStackTrace();
                        pDialog.dismiss();
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "DBSTRING PARSE ERROR!!!",Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
                        textview.setTextColor(Color.WHITE);
                        snackbar.show();
                        pDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                    Snackbar snackbar = null;

                    // Picks a message from the Volley error type. NoConnectionError is tested
                    // before NetworkError, its parent class, so it gets the connection message
                    // rather than "No Signal".
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        snackbar = Snackbar
                                .make(coordinatorLayout, "No Internet Connection !!!", Snackbar.LENGTH_INDEFINITE);

                    }else if(error instanceof AuthFailureError) {
                        snackbar = Snackbar
                                .make(coordinatorLayout, "Unauthorized Access !!!", Snackbar.LENGTH_INDEFINITE);

                    }else if(error instanceof ServerError) {
                        snackbar = Snackbar
                                .make(coordinatorLayout, "Unable To Connect To Server !!!", Snackbar.LENGTH_INDEFINITE);

                    }else if(error instanceof NetworkError) {
                        snackbar = Snackbar
                                .make(coordinatorLayout, "No Signal !!!", Snackbar.LENGTH_INDEFINITE);

                    }else{
                        snackbar = Snackbar
                                .make(coordinatorLayout, "Unable to process request. Please contact administrator !!!", Snackbar.LENGTH_INDEFINITE);
                    }
                    View view = snackbar.getView();
                    TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
                    textview.setTextColor(Color.YELLOW);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }) {
                // IMMEDIATE priority lets Volley's queue dispatch this request ahead of
                // lower-priority requests waiting with it.
                @Override
                public Priority getPriority() {
                    return Priority.IMMEDIATE;
                }
            };
            AppController.getInstance().addToRequestQueue(req, TAG);
        }
    }

    /**
     * Second sign-in step: sends the Login request off the UI thread and passes a non-empty reply
     * to setJSONData. It reads serurl, pDialog and coordinatorLayout from the enclosing activity.
     */
    class Task extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is closed before parsing, so it is hidden whatever the outcome
            // below.
            pDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray array = jsonObject.getJSONArray("CheckloginResult");
                // An empty CheckloginResult array means nothing matched the credentials. A
                // non-empty reply is parsed a second time by setJSONData.
                if (array.length() != 0) {
                   setJSONData(result);
                  Log.d("resultt",result+"  /n   "+array.toString());
                }else{
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "Credential Validation Error !!!",Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
                    textview.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }catch (Exception ex){
                // No reply (doInBackground returned null) or not the sign-in JSON.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                View view = snackbar.getView();
                view.setBackgroundColor(Color.RED);
                TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
                textview.setTextColor(Color.WHITE);
                snackbar.show();
            }

        }


        @Override
        protected String doInBackground(String... params) {
            // The mobile and password are encoded as path segments; the database string comes
            // in the path form the server reads already.
            String urls = serurl+"Login/"+Uri.encode(params[0])+"/"+Uri.encode(params[1])+"/"+params[2];
            // the full URL carries the password, so only its base is logged
            Log.i("url",serurl+"Login/");
            // The whole reply is read line by line and rejoined with "\n". A failed connection, an
            // HTTP error status or a read error returns null.
            try {
                URL url = new URL(urls);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder buffer = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                is.close();
                String result = buffer.toString();
                // The raw reply is kept under "data" in the "MoreThenOne" preferences before being
                // returned, so it is stored even if parsing later fails.
                SharedPreferences pref1 =getApplicationContext().getSharedPreferences("MoreThenOne", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = pref1.edit();
                editor1.putString("data", result);
                editor1.commit();
                return result;
            } catch (Exception e) {
                return null;
            }

        }
    }
    /**
     * Parses the Login reply into the six parallel lists and routes on their size. One entry signs
     * in directly, more than one lets the user choose, and an empty array does nothing here; Task
     * only calls this with a non-empty array.
     */
    public void setJSONData(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            Log.d("HttpResponse", result);
            JSONArray array = jsonObject.getJSONArray("CheckloginResult");
            // Clearing first keeps the lists from growing across repeated attempts, so their size
            // equals the array length.
            lgnmsg.clear();
            name.clear();
            cls.clear();
            photo.clear();
            MOT.clear();
            AdmNo.clear();

            for (int i = 0; i < array.length(); i++) {
                // Each element must have all six keys. A missing key throws, the catch below shows
                // the generic error, and the lists are left partly filled.
                lgnmsg.add( array.getJSONObject(i).getString("lgnmsg").toString());
                name.add( array.getJSONObject(i).getString("name").toString());
                cls.add( array.getJSONObject(i).getString("cls").toString());
                MOT.add( array.getJSONObject(i).getString("MOT").toString());
                photo.add( array.getJSONObject(i).getString("photo").toString());
                AdmNo.add(array.getJSONObject(i).getString("AdmNo").toString());

            }

            Log.d("lgnmsgsize", String.valueOf(lgnmsg.size()));

            if(lgnmsg.size() == 1){
                // A single entry is valid only when lgnmsg is neither empty nor "0". That value is
                // saved as Stuid.
                if (!lgnmsg.get(0).equals("") && !lgnmsg.get(0).equals("0")) {
                    pDialog.dismiss();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("Stuid", lgnmsg.get(0));
                    editor.putString("name", name.get(0));
                    editor.putString("cls", cls.get(0));
                    try {
                        editor.putString("MOT", MOT.get(0));
                    } catch (Exception ex) {
                    }
                    editor.putString("photo", photo.get(0));
                    editor.putString("AdmNo", AdmNo.get(0));
                    // login is set to "Successful" together with the user's details, and all are
                    // committed before the next screen starts.
                    editor.putString("login", "Successful");
                    editor.commit();

                    Log.d("Ins_Type", String.valueOf(Ins_Type));

                    // Example: Ins_Type "College" opens NavigationActivityClg, and any other value
                    // opens NavigationActivity. Both receive the lgnmsg list as an extra.
                    if(Ins_Type.toString().equals("College")){
                        Log.d("Ins_Type1", String.valueOf(Ins_Type));
                        Intent slide =new Intent(getApplicationContext(),NavigationActivityClg.class);
                        slide.putExtra("lgnmsg",lgnmsg);
                        startActivity(slide);
                    }else{
                        Log.d("Ins_Type2", String.valueOf(Ins_Type));
                        Intent slide =new Intent(getApplicationContext(),NavigationActivity.class);
                        slide.putExtra("lgnmsg",lgnmsg);
                        startActivity(slide);
                    }

                } else {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "Invalid credentials...", Snackbar.LENGTH_INDEFINITE);
                    View view = snackbar.getView();
                    view.setBackgroundColor(Color.RED);
                    TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
                    textview.setTextColor(Color.WHITE);
                    snackbar.show();
                }

            }else if (lgnmsg.size() > 1){
                pDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("lgnmsg", lgnmsg);
                bundle.putStringArrayList("name", name);
                bundle.putStringArrayList("cls", cls);
                bundle.putStringArrayList("photo", photo);
                bundle.putStringArrayList("AdmNo", AdmNo);
                bundle.putStringArrayList("MOT", MOT);

                FragmentManager manager=getSupportFragmentManager();
                MoreChil moreChil=new MoreChil();
                moreChil.setStyle(DialogFragment.STYLE_NO_TITLE,0);
                moreChil.setArguments(bundle);
                moreChil.show(manager,"MoreChil");

            }


        }catch (Exception ex){
            // Any failure while parsing or routing the reply ends here, including a missing key or
            // a null Ins_Type.
            pDialog.dismiss();
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
            View view = snackbar.getView();
            view.setBackgroundColor(Color.RED);
            TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
            textview.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Returns true only for a string of exactly 10 characters. attemptLogin passes the username to
     * it.
     */
    private boolean isPasswordValid(String password) {
        return password.length() ==10;
    }

    /**
     * The only dialog ID that onCreateDialog and onPrepareDialog handle.
     */
    private static final int DIALOG_LOGIN = 1;

    /**
     * Back shows the exit confirmation instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
showDialog(DIALOG_LOGIN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_LOGIN) {
            LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
            View v = inflater.inflate(R.layout.dilogbox_custom, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setView(v);
            dialog = builder.create();
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before each showing of the reused dialog, so the button listeners are attached here
        // on every showing.
        if (id == DIALOG_LOGIN) {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            // Installs the dialog's content before its buttons are looked up.
            alertDialog.create();

            Button btn_login = (Button) alertDialog.findViewById(R.id.btn_login);
            Button btn_cancel = (Button) alertDialog.findViewById(R.id.btn_cancel);

            // btn_login closes the dialog and finishes the activity; btn_cancel only closes the
            // dialog.
            btn_login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                   finish();
                }
            });

            btn_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Finishes the screen whenever it pauses, for example when a navigation or guest screen
     * starts. It is then not kept behind that screen, and a later visit creates it again and
     * reloads the years.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    /**
     * First network step: downloads the academic years off the UI thread and fills AyId and
     * AyName. The result code 1 or 0 tells onPostExecute whether the list can be shown.
     */
    private class LoadingAcYear extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // Result 0 covers any download or parse failure and shows the credential message.
                // Result 1 with an empty list shows the no-year message.
                if (result==1) {
                    if(!AyName.isEmpty()) {
                        // The adapter is given the AyName list itself, so its rows line up with
                        // the AyId entries.
                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(LoginActivity.this,AyName);
                        spinnerCustom.setAdapter(adapter);
                        // Preselects the first year, so a login made without touching the spinner
                        // still sends a year.
                        yearId = AyId.get(0);
                    }else{
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Academic Year is NOT Available !!!",Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
                        textview.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }else{
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "Credential Validation Error !!!",Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
                    textview.setTextColor(Color.YELLOW);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }catch (Exception ex){}
        }


        @Override
        protected Integer doInBackground(String... params) {
            String urls = serurl+"GetAcYear";
            Log.i("url",urls);
            try {
                URL url = new URL(urls);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder buffer = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                is.close();
                String result = buffer.toString();

                // The years sit in the GetAcYearResult array. Each element must have AyId and
                // AyName, or the method returns 0.
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray=jsonObject.getJSONArray("GetAcYearResult");
                Log.i("url",result);
                // The lists are cleared and refilled on the background thread; onPostExecute reads
                // them afterwards on the UI thread.
                AyId.clear();
                AyName.clear();

                for (int j = 0; j < jsonArray.length(); j++) {
                    AyId.add(jsonArray.getJSONObject(j).getString("AyId").toString());
                    AyName.add(jsonArray.getJSONObject(j).getString("AyName").toString());

                }
                return 1;
            }catch (Exception ex){
                return 0;
            }
        }
    }


    /**
     * Spinner adapter over a list of year names, with each item's ID equal to its position.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private ArrayList<String> years;
        private LayoutInflater inflater=null;

        public CustomSpinnerAdapter(Context context,ArrayList<String> years) {
            this.years=years;
            activity = context;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount(){
            return years.size();
        }

        public Object getItem(int i){
            return years.get(i);
        }

        public long getItemId(int i){
            return i;
        }

        /**
         * Builds a new black TextView for every drop-down row, with 16-pixel padding on each side
         * and 15sp text.
         */
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            TextView txt = new TextView(LoginActivity.this);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(years.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }
        /**
         * Inflates a fresh custom_login_spinner row for the closed spinner on every call, without
         * reusing convertView, and sets its text to the year name.
         */
        public View getView(final int i, View convertView, ViewGroup parent) {

            View rowView = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView txt=(TextView)rowView.findViewById(R.id.txt);
            txt.setText(years.get(i));
            txt.setTextColor(Color.parseColor("#000000"));

            Log.d(TAG, "getView: "+years.get(i));
            return rowView;
        }

    }
}
