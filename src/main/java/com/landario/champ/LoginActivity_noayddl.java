/*
 * Runs a two-step sign-in. attemptLogin checks the school code, username and password, saves them,
 * and sends a Volley GET to serurl plus "Getcldbnew/" and the code. That reply's settings are
 * written to shared preferences, and a non-empty "cldbstr" starts Task, which POSTs the
 * credentials as JSON to serurl plus "mychamplogin". setJSONData turns the reply's
 * "CheckloginResult" array into parallel lists. One entry opens a navigation activity chosen by
 * Ins_Type, and several entries open the MoreChil dialog. pDialog, created in attemptLogin, is
 * shared by every callback that ends an attempt.
 */
package com.landario.champ;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity_noayddl extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    RequestQueue mRequestQueue;
    StringRequest jsonRequest, stringRequest;
    private Context context;
    private ProgressDialog pDialog;
    /**
     * serurl is read once in onCreate and used as a raw prefix: both request paths are appended
     * with no separator, so any needed trailing slash must already be in the stored value.
     * Ins_Type is assigned in the first response and read in setJSONData, which only runs after
     * that assignment.
     */
    String yearId, serurl, Ins_Type;
    /**
     * sp is the "loginSaved" preferences file that most values go to; sp2 is bound to the separate
     * "acadmicyear" file only inside the first response handler.
     */
    SharedPreferences sp, sp2;
    CoordinatorLayout coordinatorLayout;
    // UI references.
    private EditText mUsernameView;
    private EditText mPasswordView;
    private EditText mIdView;
    private View mProgressView;
    private View mLoginFormView;
    LinearLayout email_login_form;
    Spinner spinnerCustom;
    ImageView image;
    TextView forgotpass, guest;
    PopupWindow popupWindow;
    ArrayList<String> AyId = new ArrayList<>();
   ArrayList<String> AyName = new ArrayList<>();
    int arrposition = 0;
    TextView txtaca;
    /**
     * Parallel lists filled by setJSONData: position i in each list comes from element i of the
     * "CheckloginResult" array, so all of them always have the same size after a successful parse;
     * lgnmsg holds the "stuid" values.
     */
    ArrayList<String> lgnmsg = new ArrayList<>();
    ArrayList<String> name = new ArrayList<>();
    ArrayList<String> cls = new ArrayList<>();
    ArrayList<String> photo = new ArrayList<>();
    ArrayList<String> AdmNo = new ArrayList<>();
    ArrayList<String> clid = new ArrayList<>();
    ArrayList<String> scid = new ArrayList<>();
    ArrayList<String> crid = new ArrayList<>();
    ArrayList<String> MOT = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        guest = findViewById(R.id.guest);
        sp = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
         coordinatorLayout = findViewById(R.id.coordinatorLayout);
        email_login_form = findViewById(R.id.email_login_form);
        image = findViewById(R.id.image);
        forgotpass = findViewById(R.id.forgotpass);
        // The visible work is done by the ForgotpassDlg fragment; popupWindow is built on the
        // first click, with the clicked view as its content, and the same instance is reconfigured
        // and dismissed on each later click.
        forgotpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(
                            view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // Closes the popup window when touch outside.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                FragmentManager fragmentManager = getSupportFragmentManager();
                ForgotpassDlg forgotpassDlg = new ForgotpassDlg();
                forgotpassDlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                forgotpassDlg.show(fragmentManager, "ForgotpassDlg");
                popupWindow.dismiss();
            }
        });
        // Fades the image from fully transparent to opaque over 1000 ms while the bounce
        // interpolator drives the entrance.
        ViewAnimator.animate(image)
                .alpha(0, 1)
                .duration(1000)
                .bounceIn()
                .interpolator(new BounceInterpolator())
                .start();
        mPasswordView =  findViewById(R.id.password);
        mUsernameView =  findViewById(R.id.username);
        mIdView = findViewById(R.id.id);
        // Submitting from the keyboard on any field starts the login.
        mIdView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // id is the editor action: a match on R.id.login, or IME_NULL as sent for the
                // Enter key, starts the login and consumes the event; any other action is left to
                // the default handling.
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

        // If "serurl" is missing this stays null, and string concatenation then puts the text
        // "null" in front of each request path; changes to the preference are not seen until the
        // activity is created again.
        serurl= sp.getString("serurl",null);

        ((Button) findViewById(R.id.email_sign_in_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blanks "photomot" and "photofat" in loginSaved on every button press, before
                // validation, so they are cleared even when attemptLogin then stops on an empty
                // field.
                SharedPreferences.Editor e2 = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE).edit();
                e2.putString("photomot", "");
                e2.putString("photofat","");
                e2.apply();
                attemptLogin();
            }
        });
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent guest = new Intent(getApplicationContext(),GuestActivity.class);
                // Starts GuestActivity with GUESTLOGIN set to "q"; because onPause calls finish,
                // opening it also closes this login screen.
                guest.putExtra("GUESTLOGIN","q");
                startActivity(guest);
            }
        });
    }
    /**
     * Validation is one else-if chain, so only the first failing field gets an error: with both
     * code and username empty, only mIdView is marked. A passing form is saved, and then the
     * asynchronous settings request is queued and the method returns at once.
     */
    private void attemptLogin() {
            // Reset errors.
            mPasswordView.setError(null);
            mUsernameView.setError(null);
            mIdView.setError(null);

            // Store values at the time of the login attempt.
            String password = mPasswordView.getText().toString();
            String username = mUsernameView.getText().toString();
            String sc_id = mIdView.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Check for a valid sc_id (School code).
            if (TextUtils.isEmpty(sc_id)) {
                mIdView.setError(getString(R.string.error_id_required));
                focusView = mIdView;
                cancel = true;
            }
            // Check for a valid username
            else if (TextUtils.isEmpty(username)) {
                mUsernameView.setError(getString(R.string.error_user_required));
                focusView = mUsernameView;
                cancel = true;
            }
            // Check for a valid username, if the user entered one.
            else if (!TextUtils.isEmpty(username) && !isPasswordValid(username)) {
                mUsernameView.setError(getString(R.string.error_invalid_password));
                focusView = mUsernameView;
                cancel = true;
            }
            // Check for a valid password, if the user entered one.
            else if (TextUtils.isEmpty(password)) {
                mPasswordView.setError(getString(R.string.error_pass_required));
                focusView = mPasswordView;
                cancel = true;
            }

            // Each branch that sets cancel also sets focusView, so focusView is never null when it
            // is used here.
            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                pDialog = new ProgressDialog(LoginActivity_noayddl.this);
                // The dialog cannot be cancelled by the user, so it closes only through code: the
                // GET error handler, the empty-cldbstr and parse-error branches, and Task's
                // onPostExecute each dismiss it.
                pDialog.setMessage("Attempting login...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();

                // The raw username, password and code are written before either request runs, so
                // they stay in loginSaved even when the server rejects them.
                SharedPreferences.Editor e = sp.edit();
                e.putString("username", username);
                e.putString("password", password);
                e.putString("id", sc_id);

                e.apply();

                // The code is appended as typed, with no URL encoding: code "S12" gives serurl
                // followed by "Getcldbnew/S12".
                String url = serurl+"Getcldbnew/" + sc_id.toString() ;
                Log.d("url",serurl+"Getcldbnew/" + sc_id.toString() );
                StringRequest DbcnRequest = new StringRequest(
                        Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects an object keyed "GetcldbstrnewResult"; getString throws if
                            // any of the keys read below is absent, and the catch then shows
                            // "DBSTRING PARSE ERROR".
                            JSONObject data = new JSONObject(response);
                            Log.d("homeppagre",response+"");
                            JSONObject jsonObject = data.getJSONObject("GetcldbstrnewResult");
                            String ayname = jsonObject.getString("ayname");
                            String clnm = jsonObject.getString("clnm");
                            String attendancetype = jsonObject.getString("attendancetype");
                            String Facebook_Link = jsonObject.getString("Facebook_Link");
                            String Youtube_Link = jsonObject.getString("Youtube_Link");
                            String dbstring = jsonObject.getString("cldbstr");
                            String Libdbstr = jsonObject.getString("LibraryDB");
                            String masclid = jsonObject.getString("masclid");
                            String clcd = jsonObject.getString("clcd");
                            String ayid = jsonObject.getString("ayid");
                            Ins_Type = jsonObject.getString("instype");
                            // The academic year id is saved under "acadmicyear" in its own file
                            // before the cldbstr check, so it is kept even when the login stops on
                            // an empty cldbstr.
                            sp2 = getApplicationContext().getSharedPreferences("acadmicyear", MODE_PRIVATE);
                            SharedPreferences.Editor e2 = sp2.edit();
                            e2.putString("acadmicyear",jsonObject.getString("ayid"));
                            e2.apply();
                            // Ins_Type goes to the "loginSav" file on every parsed reply, and is
                            // also copied into "loginSaved" only in the else branch below.
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("loginSav",MODE_PRIVATE).edit();
                                editor.putString("Ins_Type",Ins_Type);
                                editor.apply();
                            // True only for an empty cldbstr; a single space, for example, goes to
                            // the else branch and continues the login.
                            if(dbstring.equalsIgnoreCase("") && dbstring.length()<=1)
                            {
                                pDialog.dismiss();
                                Snackbar snackbar = Snackbar.make(coordinatorLayout,"DBSTRING NOT AVAILABLE!!!", Snackbar.LENGTH_SHORT);
                                View view = snackbar.getView();
                                TextView txtv = view.findViewById(R.id.snackbar_text);
                                txtv.setTextColor(Color.WHITE);
                                snackbar.show();
                            }
                            else
                            {
                                // Spaces become %20 and slashes become hyphens before saving: "a
                                // b/c" is stored as "a%20b-c".
                                String DbCnString = dbstring.replace(" ", "%20").replace("/", "-");
                                SharedPreferences.Editor e = sp.edit();
                                e.putString("AyName",ayname);
                                e.putString("ClNm",clnm);
                                e.putString("AttendanceType",attendancetype);
                                e.putString("Facebook_Link",Facebook_Link);
                                e.putString("Youtube_Link",Youtube_Link);
                                e.putString("DbCnString",DbCnString);
                                e.putString("Ins_Type",Ins_Type);
                                e.putString("LibraryDB",Libdbstr);
                                e.putString("MasClId",masclid);
                                e.putString("clcd",clcd);
                                e.putString("aycd",ayid);
                                e.apply();
                                // The argument order username, password, code must match
                                // strings[0], strings[1] and strings[2] in doInBackground.
                                new Task().execute(username,password,sc_id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(coordinatorLayout,"DBSTRING PARSE ERROR!!!", Snackbar.LENGTH_SHORT);
                            View view = snackbar.getView();
                            TextView txtv = view.findViewById(R.id.snackbar_text);
                            txtv.setTextColor(Color.WHITE);
                            snackbar.show();
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener()  {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Snackbar snackbar = null;
                        if (error instanceof TimeoutError||error instanceof NoConnectionError) {
                            snackbar = Snackbar.make(coordinatorLayout,"No Internet Connection !!!", Snackbar.LENGTH_INDEFINITE);

                        } else if (error instanceof AuthFailureError) {
                            snackbar = Snackbar.make(coordinatorLayout,"Unauthorized Access !!!", Snackbar.LENGTH_INDEFINITE);

                        } else if (error instanceof ServerError) {
                            snackbar = Snackbar.make(coordinatorLayout,"Unable To Connect To Server !!!", Snackbar.LENGTH_INDEFINITE);

                        } else if (error instanceof NetworkError) {
                            snackbar = Snackbar.make(coordinatorLayout,"No Signal !!!", Snackbar.LENGTH_INDEFINITE);

                        } else {
                            snackbar = Snackbar.make(coordinatorLayout,"Unable to process request. Please contact administrator !!!", Snackbar.LENGTH_INDEFINITE);

                        }

                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.YELLOW);
                        snackbar.setActionTextColor(Color.RED);
                        snackbar.show();

                    }
                }) {
                            @Override
                            public Request.Priority getPriority() {
                                return Request.Priority.IMMEDIATE;
                            }
                        };

                // Queued through AppController under this activity's tag; the response and error
                // listeners run later on the main thread.
                AppController.getInstance().addToRequestQueue(DbcnRequest, "LoginActivity_noayddl");
            }

    }



    /**
     * Called from onPostExecute only after the "CheckloginResult" array has been found non-empty,
     * so index 0 exists. The method fills the lists, saves the first entry's details, and then
     * branches on the entry count. Any missing key in any element throws into the catch and shows
     * "Something is wrong try again...".
     */
    public void setJSONData(String result) {
        try {
            JSONObject resultc = new JSONObject(result);
            Log.d("HttpResponseLogin", result);



            JSONArray jsonArray = resultc.getJSONArray("CheckloginResult");
            // Clearing first keeps a repeated attempt from appending to the entries of an earlier
            // reply.
            lgnmsg.clear();
            name.clear();
            cls.clear();
            photo.clear();
            MOT.clear();
            AdmNo.clear();
            clid.clear();
            scid.clear();
            crid.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                lgnmsg.add(jsonArray.getJSONObject(i).getString("stuid"));
                name.add(jsonArray.getJSONObject(i).getString("username"));
                cls.add(jsonArray.getJSONObject(i).getString("cls"));
                MOT.add(jsonArray.getJSONObject(i).getString("MOT"));
                photo.add(jsonArray.getJSONObject(i).getString("dcpath"));
                AdmNo.add(jsonArray.getJSONObject(i).getString("admno"));
                clid.add(jsonArray.getJSONObject(i).getString("clid"));
                scid.add(jsonArray.getJSONObject(i).getString("scid"));
                crid.add(jsonArray.getJSONObject(i).getString("crid"));
            }
            // The first entry's details are written to loginSaved whatever the entry count, and
            // even when its stuid is "" or "0" and the login is then rejected.
            SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE).edit();
            editor1.putString("AdmNo",jsonArray.getJSONObject(0).getString("admno"));
            editor1.putString("name",jsonArray.getJSONObject(0).getString("username"));
            editor1.putString("photo",jsonArray.getJSONObject(0).getString("dcpath"));
            editor1.putString("cls",jsonArray.getJSONObject(0).getString("cls"));
            editor1.putString("clid",jsonArray.getJSONObject(0).getString("clid"));
            editor1.putString("scid",jsonArray.getJSONObject(0).getString("scid"));
            editor1.putString("crid",jsonArray.getJSONObject(0).getString("crid"));
            Log.d("TAG", "setJSONData: "+jsonArray.getJSONObject(0).getString("admno"));
            editor1.apply();

            Log.d("HttpResponse", String.valueOf(lgnmsg));
            // One entry with stuid "" or "0" is shown as invalid credentials; any other single
            // stuid is a successful login. More than one entry goes to the chooser dialog, and
            // zero entries cannot reach this point.
            if (lgnmsg.size()==1){
                if (lgnmsg.get(0).equals("") || lgnmsg.get(0).equals("0")) {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "Invalid credentials...", Snackbar.LENGTH_INDEFINITE);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.RED);
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    pDialog.dismiss();

                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("Stuid", lgnmsg.get(0));
                    edit.putString("name",name.get(0));
                    edit.putString("cls",cls.get(0));
                    try {
                       edit.putString("MOT",MOT.get(0));
                    } catch (Exception e) {
                    }

                    edit.putString("photo",photo.get(0));
                    // "login" is set to "Successful" only on this single-entry path; the
                    // multi-entry path leaves it unchanged here.
                    edit.putString("login", "Successful");
                    edit.apply();
                    Log.d("Ins_Type", String.valueOf(Ins_Type));
                    // The match is exact and case-sensitive: "College" opens
                    // NavigationActivityClg, while any other value, including "college", opens
                    // NavigationActivity. lgnmsg goes along as a Serializable extra.
                    if(Ins_Type.toString().equals("College"))
                    {
                        Log.d("Ins_Type1", String.valueOf(Ins_Type));
                        Intent intent = new Intent(getApplicationContext(), NavigationActivityClg.class);
                        intent.putExtra("lgnmsg", lgnmsg);
                        startActivity(intent);
                    }
                    else
                    {
                        Log.d("Ins_Type2", String.valueOf(Ins_Type));
                        Intent intent = new Intent(getApplicationContext(), NavigationActivity.class);
                        intent.putExtra("lgnmsg", lgnmsg);
                        startActivity(intent);
                    }

                }
            }
            else if(lgnmsg.size()>1){
                // Index i across all these lists describes one entry; MoreChil receives them in a
                // Bundle under keys that match the list names.
                pDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("lgnmsg",lgnmsg);
                bundle.putStringArrayList("name",name);
                bundle.putStringArrayList("cls",cls);
                try {
                   bundle.putStringArrayList("MOT",MOT);
                } catch (Exception e) {
                }

                bundle.putStringArrayList("photo",photo);
                bundle.putStringArrayList("AdmNo",AdmNo);
                bundle.putStringArrayList("clid",clid);
                bundle.putStringArrayList("scid",scid);
                bundle.putStringArrayList("crid",crid);

                FragmentManager fragmentManager = getSupportFragmentManager();
                MoreChil morechil = new MoreChil();
                morechil.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                morechil.setArguments(bundle);
                morechil.show(fragmentManager, "MoreChil");

            }
        } catch (Exception e) {
            // Also reached when "CheckloginResult" is missing or not an array, or when an element
            // lacks a key.
            Log.e("HttpResponseLogin", String.valueOf(e));
            pDialog.dismiss();
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.RED);
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }



    /**
     * Applied to the username in attemptLogin: true only for exactly 10 characters, so
     * "abcdefghij" passes while 9 or 11 characters fail.
     */
    private boolean isPasswordValid(String password) {
        return password.length() == 10;
    }

    /**
     * Id of the managed dialog used by onBackPressed, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_LOGIN = 1;

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it shows the managed confirm dialog, whose ok
        // button then calls finish.
        showDialog(DIALOG_LOGIN);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity calls onCreateDialog once per id and keeps the dialog; any id other than
        // DIALOG_LOGIN returns null.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LOGIN:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated with a null parent, so the root's layout parameters are not applied;
                // the layout must supply btn_login and btn_cancel for onPrepareDialog.
                View view = inflater.inflate(R.layout.dilogbox_custom, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {
            case DIALOG_LOGIN:

                // Runs on every showing of the dialog, so the button listeners are set again each
                // time, always bound to this dialog instance.
                final AlertDialog alertDialog = (AlertDialog) dialog;
                // Installs the dialog's content before its buttons are looked up.
                alertDialog.create();
                Button ok = (Button) alertDialog.findViewById(R.id.btn_login);
                Button no = (Button) alertDialog.findViewById(R.id.btn_cancel);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();
                        // Confirming closes the dialog and finishes the activity; the cancel
                        // button only closes the dialog.
                        finish();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Any pause finishes the activity, including starting GuestActivity or a navigation
        // activity, or the app going to the background; a return then starts a fresh login screen.
        finish();
    }

    //custom spinner adapter
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * The context is used only to obtain the layout inflater; list rows are built with the
         * outer activity.
         */
        private final Context activity;
        private ArrayList<String> years;
        private LayoutInflater inflater=null;

        /**
         * Keeps the given list itself, so later changes to that list change what the spinner shows
         * after the adapter is notified.
         */
        public CustomSpinnerAdapter(Context context, ArrayList<String> years) {
            this.years = years;
            activity = context;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount()
        {
            return years.size();
        }

        public Object getItem(int i)
        {
            return years.get(i);
        }

        public long getItemId(int i)
        {
            // Positions double as ids, so ids are only stable while the list order stays the same.
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            TextView txt = new TextView(LoginActivity_noayddl.this);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(years.get(position));
            txt.setTextColor(Color.parseColor("#000000"));

            return txt;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            // Inflates custom_login_spinner with a null parent on every call and ignores the
            // recycled view; the layout must contain a TextView with id txt.
            View vi=inflater.inflate(R.layout.custom_login_spinner, null);
            TextView txt = vi.findViewById(R.id.txt);
            txt.setText(years.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            Log.d(TAG, "getView: "+years.get(i));
            return vi;
        }


    }



    /**
     * Second request: posts the credentials as JSON on a background thread, then hands the reply
     * to setJSONData on the main thread.
     */
    class Task extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
        /**
         * Builds a body such as {"username":"u","password":"p","scode":"S12"} with Gson, writes it
         * as UTF-8 and reads the whole reply. Any exception, including an HTTP status of 400 or
         * more thrown from getInputStream, returns null.
         */
        protected String doInBackground(String... strings) {
            JsonObject jsonParam = new JsonObject();
            jsonParam.addProperty("username", strings[0]);
            jsonParam.addProperty("password", strings[1]);
            jsonParam.addProperty("scode", strings[2]);

            HttpURLConnection conn;
            String json = null;
            String urlst = serurl+"mychamplogin";
            Log.i("url", urlst);
            try {
                URL url = new URL(urlst);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);

                BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonParam.toString());
                writer.flush();

                conn.connect();

                InputStream iStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(iStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine strips line endings, so each line gets "\n" added back; the JSON parser
                // later ignores this whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                iStream.close();

                json = sb.toString();
                // The raw reply is saved under "data" in "MoreThenOne" before it is parsed, so it
                // is stored even if it is not valid JSON.
                SharedPreferences.Editor e = getApplicationContext().getSharedPreferences("MoreThenOne", MODE_PRIVATE).edit();
                e.putString("data",json);
                e.apply();
            } catch (Exception e) {
                return null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {


            super.onPostExecute(s);

            // Dismissed before parsing, so the progress dialog closes whatever the reply turns out
            // to be.
            pDialog.dismiss();
            try {
                JSONObject mainJason = new JSONObject(s);

                JSONArray checkloginResult= mainJason.getJSONArray("CheckloginResult");


                // An empty array shows "Credential Validation Error"; a non-empty one is passed on
                // as the whole string, which setJSONData parses again.
                if(checkloginResult.length()!=0)
                {
                    setJSONData(s);
                    Log.d("resultt", s+"  /n   "+checkloginResult.toString());
                }
                else
                {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout,"Credential Validation Error !!!", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    TextView txtv = view.findViewById(R.id.snackbar_text);
                    txtv.setTextColor(Color.WHITE);
                    snackbar.show();
                }

            } catch (Exception e) {
                // No reply (doInBackground returned null) or not the sign-in JSON.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.RED);
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }

        }
    }

}
