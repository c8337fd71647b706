/*
 * Signs a guest in with a school ID and a mobile number in three server steps. On creation, an
 * AsyncTask fetches the academic years from "GetAcYear", caches the raw reply and keeps the first
 * AyId in yearId. The sign-in button queues a Volley request to "Getcldb/<id>/<yearId>" and stores
 * the returned AyName, ClNm and an escaped DbCnString in "loginSaved". It then starts Task, which
 * calls "GLogin/<mobile>/<DbCnString>" on a background thread. If the reply's Name is longer than
 * four characters, the guardian details and the guest flag are saved and GuestMainFragment takes
 * over frame_container1.
 */
package com.landario.champ.guestdata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.landario.champ.AppController;
import com.landario.champ.LoginActivity;
import com.landario.champ.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestMobileFragment extends Fragment {
    EditText id, mobile;
    String serurl;
    /**
     * A new dialog is made on each valid tap and is dismissed by whichever Volley listener runs.
     */
    private ProgressDialog pDialog;
    String yearId;
    CoordinatorLayout coordinatorLayout;
    /**
     * The two lists are filled in step from the same array element, so index i in AyId and index i
     * in AyName describe the same year.
     */
    ArrayList<String> AyId = new ArrayList<>();
    ArrayList<String> AyName = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mobile, container,
                false);


        id = (EditText) view.findViewById(R.id.id);
        mobile = (EditText) view.findViewById(R.id.mobile);


        SharedPreferences perf = getActivity().getSharedPreferences(
                "loginSaved", Context.MODE_PRIVATE);
        serurl = perf.getString("serurl", null);

        // This runs while the screen is shown. Until it finishes, yearId is null, and a login
        // tapped before then sends "null" as the last segment of the URL.
        new LoadingAcYear1().execute();

        Button mLoginRootHome = (Button) view.findViewById(R.id.email_sign_in_button);
        mLoginRootHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String sId = id.getText().toString();
                final String sMobile = mobile.getText().toString();

                // Both fields need at least two characters. An empty field or a single character
                // shows the Toast instead.
                if (sId.length() > 1 && sMobile.length() > 1) {

                    pDialog = new ProgressDialog(getActivity());
                    pDialog.setMessage("Attempting login...");
                    pDialog.setIndeterminate(false);
                    // The dialog cannot be cancelled, so the screen is blocked until a listener
                    // dismisses it.
                    pDialog.setCancelable(false);
                    pDialog.show();

                    // With ID "S12" and yearId "7", this requests serurl + "Getcldb/S12/7". trim
                    // removes whitespace around the stored base.
                    String url = serurl.trim() + "Getcldb/" + sId + "/" + yearId;
                    Log.d("checker", url.trim());


                    StringRequest jsonRequest = new StringRequest(Request.Method.GET, url.trim(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    pDialog.dismiss();
                                    try {


                                        JSONObject jsonObject = new JSONObject(response);


                                        Log.d("homeppagre", "" + response);

                                        // Expects {"GetcldbstrResult": {"AyName", "ClNm",
                                        // "DbCnString"}}. Any missing key throws into the catch,
                                        // which shows the parse-error Toast.
                                        JSONObject jsonObject2 = jsonObject.getJSONObject("GetcldbstrResult");
                                        String AyName = jsonObject2.getString("AyName");
                                        String ClNm = jsonObject2.getString("ClNm");
                                        String DbCnString = jsonObject2.getString("DbCnString");


                                        // Taken for any non-empty DbCnString. Only an empty one
                                        // reaches the else branch.
                                        if (!DbCnString.equalsIgnoreCase("") || !(DbCnString.length() <= 1)) {

                                            // Spaces become %20 and slashes become dashes so the
                                            // value fits in one URL path segment, for example "a
                                            // b/c" becomes "a%20b-c". The escaped form is what
                                            // GuestGalleryFragment later puts into its URL.
                                            String splitem = DbCnString.replace(" ", "%20").replace("/", "-");

                                            SharedPreferences.Editor preferences = getActivity().getSharedPreferences("loginSaved", getActivity().MODE_PRIVATE).edit();
                                            preferences.putString("AyName", AyName);
                                            preferences.putString("ClNm", ClNm);
                                            preferences.putString("DbCnString", splitem);
                                            preferences.commit();


                                            // Arguments are in the order Task.doInBackground
                                            // expects them: mobile number first, then the escaped
                                            // connection string.
                                            new Task().execute(sMobile, splitem);
                                        } else {

                                            pDialog.dismiss();
                                            Toast.makeText(getActivity(), "DBSTRING NOT AVAILABLE!!!", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception d) {


                                        pDialog.dismiss();
                                        Toast.makeText(getActivity(), "DBSTRING PARSE ERROR!!!", Toast.LENGTH_SHORT).show();


                                    }


                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    pDialog.dismiss();
                                    try {


                                        // In Volley, NoConnectionError is a subclass of
                                        // NetworkError, so it has to be tested before the
                                        // NetworkError branch to get its own message. TimeoutError
                                        // shares that message.
                                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                                            Toast.makeText(getActivity(), "No Internet Connection !!!", Toast.LENGTH_SHORT).show();

                                        } else if (error instanceof AuthFailureError) {
                                            Toast.makeText(getActivity(), "Unauthorized Access !!!", Toast.LENGTH_SHORT).show();
                                        } else if (error instanceof ServerError) {
                                            Toast.makeText(getActivity(), "Unable To Connect To Server !!!", Toast.LENGTH_SHORT).show();
                                        } else if (error instanceof NetworkError) {
                                            Toast.makeText(getActivity(), "No Signal !!!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), "Unable to process request. Please contact administrator !!!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception r) {


                                    }


                                }
                            }) {

                        @Override
                        public Priority getPriority() {
                            return Priority.IMMEDIATE;
                        }

                    };

                    // Requests are queued with the tag "LoginActivity" on the app-wide queue.
                    AppController.getInstance().addToRequestQueue(jsonRequest, "LoginActivity");
                } else {

                    Toast.makeText(getActivity(), "School ID and Mobile No is required !!!", Toast.LENGTH_SHORT).show();

                }


            }
        });
        return view;

    }


    /**
     * doInBackground returns 1 when the years were fetched and parsed, or 0 on any exception.
     * onPostExecute then runs on the main thread with that result.
     */
    private class LoadingAcYear1 extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                if (result == 1) {


                    // The lists are filled in step, so a non-empty AyName means AyId has an
                    // element at index 0. The first year in server order is chosen.
                    if (!AyName.isEmpty()) {
                        yearId = AyId.get(0);

                    } else {
                        Toast.makeText(getActivity(), "Academic Year is NOT Available !!!", Toast.LENGTH_SHORT).show();

                    }

                } else {
                    // Any failure in doInBackground ends up here: connection, an HTTP error status
                    // that makes getInputStream throw, or bad JSON.
                    Toast.makeText(getActivity(), "Server Down !!!", Toast.LENGTH_SHORT).show();
                }


            } catch (Exception a) {

            }
        }

        @Override
        protected Integer doInBackground(String... arg0) {

            // Runs on a worker thread. It reads serurl, which onCreateView assigned before
            // starting the task.
            String sc = serurl + "GetAcYear";
            Log.i("url", sc);
            try {
                URL url = new URL(sc);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {

                    // readLine strips line endings, so each one is put back as "\n". For JSON the
                    // result parses the same.
                    sb.append(line + "\n");

                }
                inputStream.close();
                String data = sb.toString();

                // The raw reply is cached under "acadmicyear" before parsing, so an unparseable
                // reply is stored as well.
                SharedPreferences.Editor preferences = getActivity().getSharedPreferences("acadmicyear", getActivity().MODE_PRIVATE).edit();
                preferences.putString("acadmicyear", data);
                preferences.commit();

                JSONObject jsonObject = new JSONObject(data);

                JSONArray jsonArray = jsonObject.getJSONArray("GetAcYearResult");
                Log.i("url", data);

                // Both lists are cleared before they are filled, so running the task again does
                // not add duplicate years.
                AyId.clear();
                AyName.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    AyId.add(jsonArray.getJSONObject(i).getString("AyId").toString());
                    AyName.add(jsonArray.getJSONObject(i).getString("AyName").toString());

                }


                return 1;
            } catch (Exception e) {

                return 0;
            }
        }
    }


    /**
     * Takes (mobile, escaped connection string). doInBackground returns the raw GLogin reply, or
     * null on any failure, and onPostExecute parses it on the main thread.
     */
    class Task extends AsyncTask<String, Integer, String> {


        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);


            try {


                // A null result makes this constructor throw, which lands in the catch and shows
                // the generic Toast.
                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonObject1 = jsonObject.getJSONObject("GuestLoginResult");
                String Name = jsonObject1.getString("Name");


                // Only a Name of five or more characters counts as a match. An empty Name or one
                // of up to four characters shows the validation Toast.
                if (!(Name.length() <= 4)) {


                    SharedPreferences.Editor preferences = getActivity().getSharedPreferences("loginSaved", getActivity().MODE_PRIVATE).edit();
                    preferences.putString("FatName", jsonObject1.getString("FatName"));
                    preferences.putString("GdMobile", jsonObject1.getString("GdMobile"));
                    preferences.putString("GdName", jsonObject1.getString("GdName"));
                    preferences.putString("MotMobile", jsonObject1.getString("MotMobile"));
                    preferences.putString("MotName", jsonObject1.getString("MotName"));
                    preferences.putString("Name", jsonObject1.getString("Name"));
                    // GuestMainFragment's menu later overwrites this flag with "a" when the user
                    // switches to the standard login.
                    preferences.putString("GUESTLOGIN", "GUESTLOGIN");
                    preferences.commit();
                    GuestMainFragment guestMain = new GuestMainFragment();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    // Swaps the whole login form in frame_container1 for the guest home screen,
                    // without a back-stack entry.
                    fragmentTransaction.replace(R.id.frame_container1, guestMain, "GuestMainFragment");
                    fragmentTransaction.commit();

                } else {

                    Toast.makeText(getActivity(), "Credential Validation Error !!!", Toast.LENGTH_SHORT).show();

                }


            } catch (Exception re) {


                Toast.makeText(getActivity(), "Something is wrong try again...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {


            // Both values go into the path as given. Only the connection string was escaped
            // earlier, and the mobile number is inserted exactly as typed.
            String sc = serurl + "GLogin/" + arg0[0] + "/" + arg0[1];
            Log.i("url", sc);
            try {
                URL url = new URL(sc);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {

                    sb.append(line + "\n");

                }
                inputStream.close();
                String data = sb.toString();
                Log.i("url", data);

                // The raw reply is stored under "data" in "MoreThenOne" before it is checked, so a
                // failed login also replaces it.
                SharedPreferences.Editor preferences = getActivity().getSharedPreferences("MoreThenOne", getActivity().MODE_PRIVATE).edit();
                preferences.putString("data", data);
                preferences.commit();

                return data;
            } catch (Exception e) {
                return null;
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Same focus setup as the other guest screens. Here Back opens a new LoginActivity and
        // finishes this activity instead of swapping fragments.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
