/*
 * Lets the user pick an academic year from lists passed in the fragment arguments, then signs them
 * in against that year's database. Tapping a row shows a progress dialog and sends a Volley GET to
 * Getcldb with the school id and year id. A non-empty DbCnString is saved with the year's name and
 * class name, and Task then calls Login with the stored username, password and that string.
 * setJSONData reads the login reply: one result stores the student and opens the navigation
 * screen, and several open MoreChil to choose a child. serurl, the year lists and pDialog are
 * shared across these steps, so onCreateView must run before any row is tapped.
 */
package com.landario.champ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog listing the academic years; picking one loads its database string and logs the user in.
 */
public class AcademicYear extends DialogFragment {

    private static final String TAG = "AcademicYear";
    /**
     * Base server URL from the loginSaved preferences; endpoint names are appended straight after
     * it, so the stored value must end with the path separator.
     */
    String serurl;
    /**
     * Created anew on each row tap and dismissed by the Volley callbacks or by Task.onPostExecute,
     * whichever ends the flow.
     */
    private ProgressDialog pDialog;
    CustomAdapter adapter;
    ListView list;
    /**
     * Parallel lists filled by setJSONData: index x in each list holds the matching field of entry
     * x of CheckloginResult.
     */
    ArrayList<String> lgnmsg = new ArrayList<>();
    ArrayList<String> name = new ArrayList<>();
    ArrayList<String> cls = new ArrayList<>();
    ArrayList<String> photo = new ArrayList<>();
    ArrayList<String> MOT = new ArrayList<>();
    ArrayList<String> AdmNo = new ArrayList<>();
    /**
     * Year ids and display names from the fragment arguments; both are read at the same row
     * position, so they must be the same length, and AyId sets the row count.
     */
    ArrayList<String> AyId, AyName;

    public AcademicYear() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.academic_year, container, false);
        SharedPreferences pref3 = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);

        serurl = pref3.getString("serurl", null);

        list = (ListView) view.findViewById(R.id.listView2);

        Bundle args = getArguments();

        // The arguments must be set with both lists before the dialog is shown.
        AyId = args.getStringArrayList("AyId");
        AyName = args.getStringArrayList("AyName");

        adapter = new CustomAdapter(getActivity());
        // The adapter is attached in a posted runnable, so it is set after onCreateView returns
        // rather than during inflation.
        list.post(new Runnable() {
            public void run() {
                list.setAdapter(adapter);
            }
        });

        return view;
    }

    /**
     * Parses the Login reply. Any exception, such as a missing key in an entry, dismisses the
     * dialog with no message; an empty CheckloginResult array matches neither branch and leaves
     * the dialog open.
     */
    public void setJSONData(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            Log.d("HttpResponse", data);

            JSONArray complete = obj.getJSONArray("CheckloginResult");
            // Cleared first so a second reply replaces the lists rather than extending them.
            lgnmsg.clear();
            name.clear();
            cls.clear();
            photo.clear();
            MOT.clear();
            AdmNo.clear();
            for (int x = 0; x < complete.length(); x++) {
                lgnmsg.add(complete.getJSONObject(x).getString("lgnmsg").toString());
                name.add(complete.getJSONObject(x).getString("name").toString());
                cls.add(complete.getJSONObject(x).getString("cls").toString());
                photo.add(complete.getJSONObject(x).getString("photo").toString());
                MOT.add(complete.getJSONObject(x).getString("MOT").toString());
                AdmNo.add(complete.getJSONObject(x).getString("AdmNo").toString());
            }

            if (lgnmsg.size() == 1) {
                // A single entry whose lgnmsg is empty or "0" is treated as a rejected login.
                if (lgnmsg.get(0).equals("") || lgnmsg.get(0).equals("0")) {
                    Toast.makeText(getActivity(), "Invalid credentials...", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {

                    SharedPreferences pref = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edt = pref.edit();
                    // The lgnmsg value of the single entry is stored as the student id.
                    edt.putString("Stuid", lgnmsg.get(0));
                    edt.putString("name", name.get(0));
                    edt.putString("cls", cls.get(0));
                    edt.putString("photo", photo.get(0));

                    edt.putString("login", "Successful");
                    // commit() writes synchronously, so the values are on disk before the next
                    // activity starts and reads them.
                    edt.commit();
                    // Only an Ins_Type of exactly "College" picks NavigationActivityClg; a missing
                    // value or anything else opens NavigationActivity.
                    Intent page = new Intent(getActivity(), "College".equals(pref.getString("Ins_Type", null)) ? NavigationActivityClg.class : NavigationActivity.class);
                    page.putExtra("lgnmsg", lgnmsg);
                    startActivity(page);
                    // Finishing the host activity removes it from the back stack once the
                    // navigation screen is open.
                    getActivity().finish();
                    dismiss();
                }
            } else if (lgnmsg.size() > 1) {
                Bundle args = new Bundle();
                args.putStringArrayList("lgnmsg", lgnmsg);
                args.putStringArrayList("name", name);
                args.putStringArrayList("cls", cls);
                args.putStringArrayList("photo", photo);
                args.putStringArrayList("MOT", MOT);
                args.putStringArrayList("AdmNo", AdmNo);

                FragmentManager fm = getFragmentManager();
                MoreChil moreChil = new MoreChil();
                moreChil.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                moreChil.setArguments(args);
                moreChil.show(fm, "MoreChil");
                dismiss();
            }

        } catch (Exception e) {
            dismiss();
        }
    }

    /**
     * Supplies one row per academic year; each row's own container handles the tap instead of the
     * ListView.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(FragmentActivity fragmentActivity) {
            context = fragmentActivity;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        private class ViewHolder {
            TextView title;

            LinearLayout container;

            ViewHolder(View v) {
                title = (TextView) v.findViewById(R.id.sname);
                container = (LinearLayout) v.findViewById(R.id.Lin);
            }
        }

        @Override
        public int getCount() {
            return AyId.size();
        }

        /**
         * Returns the position itself, not the year; the rows read AyId and AyName directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Disabling every item stops the ListView's own selection and click handling, leaving the
         * tap to the listener on the row container.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycles rows: a new row is inflated only when none is handed back, and its
            // ViewHolder is kept in the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.year_list, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            holder.title.setText(AyName.get(position).toString());

            // A fresh listener is set on each bind, so a recycled row acts on its current position
            // and not on the one it was first built for.
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    pDialog = new ProgressDialog(getActivity());
                    pDialog.setMessage("Loading Database...");
                    pDialog.setIndeterminate(false);
                    pDialog.setCancelable(false);
                    pDialog.show();

                    SharedPreferences pref3 = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);

                    String schoolId = pref3.getString("id", null);
                    final String username = pref3.getString("username", null);
                    final String password = pref3.getString("password", null);

                    Log.d("url",serurl + "Getcldb/" + schoolId + "/" + AyId.get(position));

                    // With school id 5 and year id 12, the requested path ends in Getcldb/5/12.
                    StringRequest postRequest = new StringRequest(Request.Method.GET, serurl + "Getcldb/" + schoolId + "/" + AyId.get(position),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        Log.d("homeppagre", "" + response);
                                        JSONObject complete = obj
                                                .getJSONObject("GetcldbstrResult");
                                        String ayname =  complete.getString("AyName");
                                        String clname =  complete.getString("ClNm");
                                        String dbString = complete.getString("DbCnString");

                                        // Only an empty DbCnString takes this branch; any other
                                        // value, even a single space, goes on to login.
                                        if (dbString.equalsIgnoreCase("") && dbString.length() <= 1) {
                                            pDialog.dismiss();
                                            dismiss();
                                            Log.d(TAG, "onResponse: DBSTRING NOT AVAILABLE!!!");
                                            Toast.makeText(getActivity(), "SELECTED YEAR FOR THIS USER STUDENT NOT AVAILABLE!!!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Spaces become %20 and slashes become dashes, so the
                                            // string stays one path segment in the Login URL; for
                                            // example "a b/c" becomes "a%20b-c".
                                            String temp = dbString.replace(" ", "%20");
                                            String dbCnString = temp.replace("/", "-");

                                            SharedPreferences pref5 = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor edt = pref5.edit();
                                            edt.putString("AyName", ayname);
                                            edt.putString("ClNm", clname);
                                            edt.putString("DbCnString", dbCnString);
                                            // The chosen year id is saved as aycd here and also in
                                            // the separate acadmicyear preferences file below.
                                            edt.putString("aycd", AyId.get(position));
                                            edt.commit();
                                            getActivity().getSharedPreferences("acadmicyear", Context.MODE_PRIVATE).edit().putString("acadmicyear", AyId.get(position)).commit();
                                            // Arguments go in the order doInBackground reads them:
                                            // username, password, database string.
                                            new Task().execute(username, password, dbCnString);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        pDialog.dismiss();
                                        dismiss();
                                        Toast.makeText(getActivity(), "DBSTRING PARSE ERROR!!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            },


                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    pDialog.dismiss();
                                    dismiss();
                                    // With a connection, a ServerError (the server answered with
                                    // an error status) is reported as permission denied, and any
                                    // other failure as the server being down.
                                    if (CheckInternetConnection
                                            .getConnectivityStatusOnly(getActivity())) {
                                        if (error instanceof ServerError) {
                                            Toast.makeText(getActivity(), "PERMISSION DENIED !!!",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), "SERVER DOWN !!!",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // no internet connection
                                        Toast.makeText(getActivity(), "No internet connection !!!",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }) {
                        // Volley's queue serves higher-priority requests first, so this request
                        // goes ahead of lower-priority ones waiting in the queue.
                        @Override
                        public Priority getPriority() {
                            return Priority.IMMEDIATE;
                        }

                    };

                    AppController.getInstance().addToRequestQueue(postRequest, "LoginActivity");
                }

            });

            return view;
        }


    }

    /**
     * Runs the Login call off the main thread and hands the reply text to setJSONData on the main
     * thread.
     */
    class Task extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The mobile and password are encoded as path segments; the database string comes
            // in the path form the server reads already.
            String url = serurl + "Login" + "/" + Uri.encode(arg0[0]) + "/" + Uri.encode(arg0[1]) + "/" + arg0[2];
            // The URL carries the credentials, so only its base is logged
            Log.i("url", "request" + serurl + "Login");
            // Any failure, including an error status that makes getInputStream throw, is swallowed
            // and ends in a null return.
            try {
                URL url1 = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream is = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String response = null;
                // Every line is read and rejoined with a newline after each one, so the whole body
                // reaches the JSON parser.
                while ((response = reader.readLine()) != null) {
                    sb.append(response + "\n");
                }
                is.close();
                response = sb.toString();
                // The child list saved at sign-in ("MoreThenOne") is kept: the shells read it in
                // the sign-in reply's keys, which this reply does not have.
                return response;
            } catch (Exception e) {
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog from the row tap is closed whether or not a reply came back.
            pDialog.dismiss();
            if (result != null) {
                setJSONData(result);
            } else {
                Toast.makeText(getActivity(),"Credential Validation Error !!!", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }
    }
}
