/*
 * Shows a student's fee schedule and payment terms, and starts an online fee payment. onCreateView
 * reads the login preferences and fetches the fee structure with Volley, caching the raw JSON;
 * setJSONData then fills thirteen parallel lists that CustomAdapter reads by row position, and the
 * cached JSON is used when the request fails. A row's status button either opens a receipt PDF or
 * calls payClickFirstCalFun, whose AsyncTask posts a payment request, saves the reply in the
 * paymentDetails preferences and opens InitialScreenActivity. The Payment Terms toggle fetches
 * processing charges, which setJSONDataRateChart groups by serial number for SetStandardGroups and
 * ExpandListAdapter. onResume sends the back key to HomeFragmentNewClg when Ins_Type is College,
 * and to HomeFragmentNew otherwise.
 */
package com.landario.champ.MainFragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.Library.Pdfviewer_Activity;
import com.landario.champ.R;
import com.landario.champ.SubFragment.FeeDetailsDilog;
import com.landario.champ.payment.activity.InitialScreenActivity;
import com.victor.loading.rotate.RotateLoading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Keeps views, login-derived settings and parsed data in instance fields, so the Volley callbacks,
 * the AsyncTask, both adapters and the click listeners all read and write one shared state.
 */
public class FeeDetailsFragment extends Fragment {
    ListView list;
    LinearLayout LL1, LL2, displayView, feedeatilsLL, ratechartLL;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences sp1;
    ImageView imagerelax;
    StringRequest jsonRequest;
    SharedPreferences sp;
    RotateLoading rotateLoading;
    /**
     * serurl is the prefix of every API URL and liburl is the prefix of the receipt PDF URL; both
     * come from the loginSaved preferences, while acadmicyear comes from its own preferences file.
     */
    String acadmicyear, serurl,liburl;
    /**
     * tx1, tx3 and tx5 receive the Total, Paid and Balance values and tx2, tx4 and tx6 their
     * labels; payNow is relabelled as the link back from the terms view, and hdrtxt is the header
     * whose text switches between the two views.
     */
    TextView tx1, tx2, tx3, tx4, tx5, tx6, ratechart, payNow, hdrtxt,hdrtxtR;
    /**
     * Built by SetStandardGroups from paymentmode and EXdata, then handed to ExpAdapter for the
     * terms list.
     */
    private ArrayList<Group> ExpListItems;
    private ExpandListAdapter ExpAdapter;
    private static final String TAG = "FeeDetailsFragment";
    /**
     * Particular and the other per-row lists below are parallel: setJSONData clears them together
     * and appends one entry to each per fee row, so index i in any of them describes the row
     * CustomAdapter draws at position i.
     */
    ArrayList<String> Particular = new ArrayList<String>();

    public CustomAdapter adapter1;
    ArrayList<String> Amt = new ArrayList<String>();
    ArrayList<String> Duedt = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();

    String stuid, clcd;
    private SwipeRefreshLayout swipeContainer;
    ExpandableListView ExpandList;
    ArrayList<String> enablepay = new ArrayList<String>();
    ArrayList<String> cqdt = new ArrayList<String>();
    ArrayList<String> cqno = new ArrayList<String>();
    ArrayList<String> recdt = new ArrayList<String>();
    ArrayList<String> mor = new ArrayList<String>();
    ArrayList<String> depid = new ArrayList<String>();
    ArrayList<String> Insid = new ArrayList<String>();
    ArrayList<String> vhno = new ArrayList<String>();

    ArrayList<String> inid = new ArrayList<String>();


    /**
     * One entry per distinct serial number, in the same order as paymentmode; each entry's list 0
     * holds processing fees and list 1 the matching conditions, one string per charge row.
     */
    ArrayList<ArrayList<ArrayList<String>>> EXdata = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Distinct non-zero slno values from the charges response; being a HashSet, it drops repeats
     * and does not keep the order the rows arrived in.
     */
    HashSet<Integer> slnoC = new HashSet();
    /**
     * Payment mode name per serial number, so paymentmode.get(j) titles the group whose data is
     * EXdata.get(j).
     */
    ArrayList<String> paymentmode = new ArrayList<String>();

    int RcIdPageCount, arrlength;

    /**
     * The P-suffixed fields receive the fields of the payment request reply in onPostExecute and
     * are then copied one by one into the paymentDetails preferences.
     */
    String lastParticular, Ins_Type,RecAmtP,latefeesP,actualfeesP,accesscodeP,ayidP,billcityP,billcountryP,billemailP,
            billingaddressP,billingnameP,billingzipP,billtelP,cl_dbP,customeridP,deptidP,feetypeP,insidP,
            merchantidP,merparamP,orderidP,recnohP,stuclassP,stuidP,submerchantidP,tidP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_feedetails, container, false);
        LL1 = (LinearLayout) view.findViewById(R.id.LL1);
        LL2 = (LinearLayout) view.findViewById(R.id.LL2);
        displayView = (LinearLayout) view.findViewById(R.id.displayView);
        feedeatilsLL = (LinearLayout) view.findViewById(R.id.feedeatilsLL);
        ratechartLL = (LinearLayout) view.findViewById(R.id.ratechartLL);
        ratechart = (TextView) view.findViewById(R.id.ratechart);
        payNow = (TextView) view.findViewById(R.id.payNow);
        tx1 = (TextView) view.findViewById(R.id.txt1);
        tx2 = (TextView) view.findViewById(R.id.tx1);
        tx3 = (TextView) view.findViewById(R.id.txt2);
        tx4 = (TextView) view.findViewById(R.id.tx2);
        tx5 = (TextView) view.findViewById(R.id.txt3);
        tx6 = (TextView) view.findViewById(R.id.tx3);
        // Starts in the fee view: the fee layout is shown, the terms layout and LL2 are hidden,
        // and the two toggle labels are set in code rather than taken from the layout.
        feedeatilsLL.setVisibility(View.VISIBLE);
        ratechart.setVisibility(View.VISIBLE);
        ratechartLL.setVisibility(View.GONE);
        LL2.setVisibility(View.GONE);
        payNow.setText("<< Back to Fee Details");
        ratechart.setText("Payment Terms");
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        // The spinner keeps running until the fee request's success handler or error handler stops
        // it.
        rotateLoading.start();
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        imagerelax = (ImageView) view.findViewById(R.id.imagerelax);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload the fragment by detaching and re-attaching it
                try {
                    // Detaching and re-attaching makes onCreateView run again, which rebuilds the
                    // views and sends a fresh fee request; any exception is swallowed, so a failed
                    // reload leaves the current screen unchanged.
                    FragmentTransaction fe = getFragmentManager().beginTransaction();
                    fe.setReorderingAllowed(false);
                    fe.detach(FeeDetailsFragment.this).attach(FeeDetailsFragment.this).commit();
                } catch (Exception e) {

                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        list = (ListView) view.findViewById(R.id.listView2);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        ExpandList = (ExpandableListView) view.findViewById(R.id.exp_list);
        // Switches to the terms view and sends a paymentcharges request on every tap, so each
        // visit rebuilds the expandable list from a fresh response.
        ratechart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedeatilsLL.setVisibility(View.GONE);
                displayView.setVisibility(View.GONE);
                ratechartLL.setVisibility(View.VISIBLE);
                LL1.setVisibility(View.GONE);
                LL2.setVisibility(View.VISIBLE);
                hdrtxt.setText("Terms & Conditions");
                callUrll1(0);
            }
        });
        // Switches back to the fee view by visibility alone, with no request, so the fee list
        // already loaded is shown again as it was.
        payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedeatilsLL.setVisibility(View.VISIBLE);
                displayView.setVisibility(View.VISIBLE);
                ratechartLL.setVisibility(View.GONE);
                LL1.setVisibility(View.VISIBLE);
                LL2.setVisibility(View.GONE);
                hdrtxt.setText("Fee Details");
            }
        });
         // Preferences are read once per view creation; a missing loginSaved key yields null, and
         // acadmicyear falls back to an empty string.
         sp1=getActivity().getSharedPreferences("acadmicyear", Context.MODE_PRIVATE);
        acadmicyear=sp1.getString("acadmicyear","");
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = sp.getString("Ins_Type", null);
        serurl = sp.getString("serurl", null);
        liburl = sp.getString("liburl", null);
        String Stuid = sp.getString("Stuid", null);
        String clcd = sp.getString("clcd", null);
        String aycd = sp.getString("aycd", null);
        Log.d(TAG, "onCreateacadmicyear1: " + acadmicyear);

        // Path segments are joined in the order class, year, student; with clcd C1, aycd 5 and
        // Stuid 42 this becomes serurl followed by StuFeestruct/C1/5/42, and a missing value
        // appears as the text null, since Java string concatenation writes null that way.
        String StuFeestruct = serurl + "StuFeestruct/" + clcd + "/" + aycd + "/" + Stuid;
        Log.d(TAG, "onCreateView: " + StuFeestruct);
        // Volley delivers both listeners on the main thread, so they can touch the views directly.
        jsonRequest = new StringRequest(Request.Method.GET, StuFeestruct, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                rotateLoading.stop();
                swipeContainer.setRefreshing(false);
                try {
                    // Cache the response for offline use
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("FeeDetailsFragment", Context.MODE_PRIVATE).edit();
                    editor.putString("data", response);
                    editor.apply();
                    // The raw response is cached before it is parsed, so even a body that
                    // setJSONData rejects is kept; if the fragment is detached, getActivity() is
                    // null and the exception is caught, so nothing is cached or shown.
                    setJSONData(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeContainer.setRefreshing(false);
                try {
                    // Fall back to the cached response, if any
                    String data = getActivity().getSharedPreferences("FeeDetailsFragment", Context.MODE_PRIVATE).getString("data", "no");
                    // "no" is the default that means nothing was cached yet; any earlier
                    // successful response is parsed instead, so the stale fee list appears under
                    // the error snackbar.
                    if (!data.equalsIgnoreCase("no")) {
                        setJSONData(data);
                    }
                    // The message depends on the connectivity check: when it returns true the
                    // failure is blamed on the request, otherwise on the missing connection; both
                    // snackbars stay until dismissed.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbars = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView1 = snackbars.getView();
                        snackbarView1.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView1.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbars.show();
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                    } else {
                        Snackbar snackbars = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView1 = snackbars.getView();
                        snackbarView1.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView1.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbars.show();
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                    }
                } catch (Exception e) {

                }

            }
        }) {
            // Asks Volley to serve this request ahead of lower-priority requests already waiting
            // in the shared queue.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        // The shared application queue sends the request; the tag groups it with the other
        // requests carrying the same tag.
        AppController.getInstance().addToRequestQueue(jsonRequest, "FeeDetailsFragment");
        return view;
    }

    /**
     * Builds the payment request URL from serurl and passes it on with the row's institution and
     * department ids; called from the Pay button of an unpaid row.
     */
    void payClickFirstCalFun(int insId,int deptId) {
        String url = serurl + "paymentrequestdata";
        Log.d("url",url);

        Log.d(TAG, "Submit clicked" + url);
        getServerData(url,insId,deptId);
    }


    /**
     * Runs the POST on a background thread through a local AsyncTask; insId and deptId are
     * captured by the local class, and each call creates and starts a new task.
     */
    public void getServerData(String urlWebService,int insId,int deptId) {

        class GetPaymentData extends AsyncTask<Void, Integer, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected String doInBackground(Void... params) {
                // These are read again here rather than taken from onCreateView's locals, because
                // those were local to that method; through the app, as the user may have left.
                sp= AppController.getInstance().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                Ins_Type = sp.getString("Ins_Type", null);
                serurl = sp.getString("serurl", null);
                String Stuid = sp.getString("Stuid", null);
                String clcd = sp.getString("clcd", null);
                String aycd = sp.getString("aycd", null);

                JSONStringer body = null;
                try {
                    // Produces a body shaped as
                    // {"jsonpayrequest":{"clcd":…,"aycd":…,"ayid":…,"stuid":…,"insid":…,"deptid":…}},
                    // with ayid given the same value as aycd and the two ids written as JSON
                    // numbers.
                    body = new JSONStringer()
                            .object().key("jsonpayrequest")
                            .object().key("clcd").value(clcd)
                            .key("aycd").value(aycd)
                            .key("ayid").value(aycd)
                            .key("stuid").value(Stuid)
                            .key("insid").value(insId)
                            .key("deptid").value(deptId)
                            .endObject().endObject();
                    Log.d("urlFeeDetails", body.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // synchronous call
                try {
                    // The Apache HTTP client performs a blocking POST, which is allowed here
                    // because doInBackground does not run on the main thread.
                    HttpClient client = new DefaultHttpClient();
                    HttpPost request = new HttpPost(urlWebService.trim());
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");
                    request.setEntity(new StringEntity(body.toString()));

                    HttpResponse response = client.execute(request);
                    // The status code is turned into text so it can be returned in place of the
                    // body; a 200 returns the body and any other code returns just its digits,
                    // such as "404".
                    String statusCode = (String.valueOf(response.getStatusLine().getStatusCode()));
                    InputStream isr = response.getEntity().getContent();
                    String responseBody = convertInputStreamToString(isr);
                    Log.d(TAG, "doInBackground: getCarData : " + responseBody);
                    // On success return the body, otherwise the status code
                    if (statusCode.equalsIgnoreCase("200")) {
                        return responseBody;
                    } else {

                        return statusCode;
                    }

               } catch (Exception e) {
                }
                // Reached only when something in the request or the read throws, making an empty
                // string the failure signal that onPostExecute checks.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d(TAG, "doInBackground: onPostExecuteFee : "+result);
                // Once the user has left this screen, nothing is shown. An empty result means the
                // request threw, so nothing is parsed, no screen opens and the user is told.
                if (!isAdded()) {
                    return;
                }
                if (!result.isEmpty()) {
                    try {
                        // A status-code result such as "500" reaches this parse too; it is not a
                        // JSON object, so JSONException is thrown, caught below and printed, and
                        // no screen opens and no toast appears.
                        JSONObject json = new JSONObject(result);
                        JSONObject jsonobject = json.getJSONObject("paymentrequestdataResult");

                        // Each getString throws if its key is missing, so a reply lacking any one
                        // field stores nothing and opens nothing.
                        RecAmtP = jsonobject.getString("RecAmt");
                        latefeesP = jsonobject.getString("latefees");
                        actualfeesP = jsonobject.getString("actualfees");
                        accesscodeP = jsonobject.getString("accesscode");
                        // The academic year id comes from the acadmicyear preference read in
                        // onCreateView, not from the server reply.
                        ayidP = acadmicyear;
                        billcityP = jsonobject.getString("billcity");
                        billcountryP = jsonobject.getString("billcountry");
                        billemailP = jsonobject.getString("billemail");
                        billingaddressP = jsonobject.getString("billingaddress");
                        billingnameP = jsonobject.getString("billingname");
                        billingzipP = jsonobject.getString("billingzip");
                        billtelP = jsonobject.getString("billtel");
                        cl_dbP = jsonobject.getString("cl_db");
                        customeridP = jsonobject.getString("customerid");
                        deptidP = jsonobject.getString("deptid");
                        feetypeP = jsonobject.getString("feetype");
                        insidP = jsonobject.getString("insid");
                        merchantidP = jsonobject.getString("merchantid");
                        merparamP = jsonobject.getString("merparam");
                        orderidP = jsonobject.getString("orderid");
                        recnohP = jsonobject.getString("recnoh");
                        stuclassP = jsonobject.getString("stuclass");
                        stuidP = jsonobject.getString("stuid");
                        submerchantidP = jsonobject.getString("submerchantid");
                        tidP = jsonobject.getString("tid");

                        Log.d(TAG, "onPostExecuteFee: " + jsonobject);

                        // Store the payment request for the payment screen
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).edit();

                        editor.putString("RecAmtP", RecAmtP);
                        editor.putString("latefeesP", latefeesP);
                        editor.putString("actualfeesP", actualfeesP);
                        editor.putString("accesscodeP", accesscodeP);
                        editor.putString("ayidP", ayidP);
                        editor.putString("billcityP", billcityP);
                        editor.putString("billcountryP", billcountryP);
                        editor.putString("billemailP", billemailP);
                        editor.putString("billingaddressP", billingaddressP);
                        editor.putString("billingnameP", billingnameP);
                        editor.putString("billingzipP", billingzipP);
                        editor.putString("billtelP", billtelP);
                        editor.putString("cl_dbP", cl_dbP);
                        editor.putString("customeridP", customeridP);
                        editor.putString("deptidP", deptidP);
                        editor.putString("feetypeP", feetypeP);
                        editor.putString("insidP", insidP);
                        editor.putString("merchantidP", merchantidP);
                        editor.putString("merparamP", merparamP);
                        editor.putString("orderidP", orderidP);
                        editor.putString("recnohP", recnohP);
                        editor.putString("stuclassP", stuclassP);
                        editor.putString("stuidP", stuidP);
                        editor.putString("submerchantidP", submerchantidP);
                        editor.putString("tidP", tidP);
                        // commit returns only after the write, so every payment value is stored
                        // before InitialScreenActivity is started on the next line.
                        editor.commit();

                        Intent intent = new Intent(getActivity(), InitialScreenActivity.class);
                        startActivity(intent);

                        Log.d(TAG, "onPostExecuteFee0-orderid : " + billingnameP + "/"+merchantidP+ "/"+ orderidP+"/"+feetypeP);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Shown only for the empty result, that is, when the request threw; a non-200
                    // status does not reach this branch.
                    Toast.makeText(getActivity(), "Unable to start the payment. Please try again later.", Toast.LENGTH_LONG).show();
                }

            }

        }
        new GetPaymentData().execute();
    }
    /**
     * readLine strips line terminators, so a multi-line body is joined with no newlines; JSON
     * still parses since the breaks are only whitespace, and the stream is closed only when
     * reading finishes without an exception.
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
     * Draws one fee row per entry of the parallel lists, reading every list by the same position.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(FragmentActivity activity) {
            context = activity;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Particular drives the row count; the other lists match it because setJSONData fills
            // all of them in the same loop.
            return Particular.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, since each row's data lives in the parallel lists
            // rather than in a single item object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are not list items to select: a tap on a row's body opens its payment details, and
         * the status button pays or shows the receipt.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
            // takes its holder back from that tag instead of looking up its children again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.feedetail_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Log.d(TAG, "setJSONData-ammm: " + Amt.get(position));
            try {
                holder.Slno.setText(Particular.get(position).toString());
                holder.one.setText(Amt.get(position).toString());
                holder.two.setText(Duedt.get(position).toString());
                holder.three.setText(Status.get(position).toString());
                // Copied to a final local so the click listener below sees this row's status even
                // after the holder is reused.
                final String paymentsts = Status.get(position).toString();
                Log.d(TAG, "getView: paymentsts " + paymentsts);
                // The button is enabled again first because a recycled view may have been disabled
                // by an earlier row that could not be paid.
                holder.three.setEnabled(true);
                // Three button states: a status of Paid (any case) gives a green View button,
                // otherwise enablepay "1" gives a red Pay button, and any other enablepay value
                // gives a grey Pay button that cannot be clicked.
                if (Status.get(position).toString().equalsIgnoreCase("Paid")) {
                    holder.three.setBackgroundColor(getResources().getColor(R.color.btngrn));
                    holder.three.setText("View");
                } else {
                    if (enablepay.get(position).equalsIgnoreCase("1")) {
                        holder.three.setBackgroundColor(Color.RED);
                        holder.three.setText("Pay");
                    } else {
                        holder.three.setBackgroundColor(Color.GRAY);
                        holder.three.setText("Pay");
                        holder.three.setEnabled(false);
                    }

                }

                holder.Slno.setTextColor(getResources().getColor(R.color.grey));
                holder.one.setTextColor(getResources().getColor(R.color.grey));
                holder.two.setTextColor(getResources().getColor(R.color.grey));
                holder.three.setTextColor(getResources().getColor(R.color.white));
                // Alternate row backgrounds
                if (position % 2 == 0) {
                    holder.Lin1.setBackground(getResources().getDrawable(R.color.white));
                } else {
                    holder.Lin1.setBackground(getResources().getDrawable(R.color.gray));
                }

                // A tap on the row body opens FeeDetailsDilog with that row's values from ten of
                // the parallel lists, including cheque, receipt and institution details.
                holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("Particular", Particular.get(position));
                        args.putString("Amt", Amt.get(position));
                        args.putString("Duedt", Duedt.get(position));
                        args.putString("Status", Status.get(position));
                        args.putString("cqdt", cqdt.get(position));
                        args.putString("cqno", cqno.get(position));
                        args.putString("recdt", recdt.get(position));
                        args.putString("mor", mor.get(position));
                        args.putString("Insid", Insid.get(position));
                        args.putString("depid", depid.get(position));
                        FeeDetailsDilog dialog = new FeeDetailsDilog();
                        dialog.setArguments(args);
                        dialog.show(getFragmentManager(), "FeeDetailsDilog");
                    }
                });
                holder.three.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Paid rows open the receipt PDF, unpaid rows start a payment
                        if (paymentsts.equalsIgnoreCase("Paid")) {

                            // sp is the loginSaved preferences field, so the receipt URL joins
                            // liburl and the PHP receipt path with class, year and student from
                            // login plus the row's vhno and inid; with liburl L, clcd C1, aycd 5,
                            // Stuid 42, vhno 7 and inid 3 it ends in
                            // payreceipt.php?clcd=C1&aycd=5&stuid=42&vhno=7&inid=3.
                            String Stuid = sp.getString("Stuid", null);
                            String clcd = sp.getString("clcd", null);
                            String aycd = sp.getString("aycd", null);
                            String url = liburl + "/fpdf181/pdfreports/payreceipt.php?clcd=" + clcd + "&aycd="
                                    + aycd + "&stuid=" + Stuid + "&vhno=" + vhno.get(position) + "&inid=" + inid.get(position);
                            Log.d("GetPayReceipt", url);
                            Intent intent = new Intent(getContext(), Pdfviewer_Activity.class);
                            intent.putExtra("docpath", url);
                            getContext().startActivity(intent);
                        } else {
                            // Unpaid rows turn their Insid and depid strings into ints for the
                            // payment request body.
                            payClickFirstCalFun(Integer.parseInt(Insid.get(position)),Integer.parseInt(depid.get(position)));
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the child views found once per inflated row so getView can fill a recycled row
         * without repeated findViewById calls.
         */
        private class ViewHolder {
            TextView Slno, one, two, three1, three;
            LinearLayout row;
            LinearLayout Lin1;
            LinearLayout download;

            ViewHolder(View v) {
                Slno = (TextView) v.findViewById(R.id.Slno);
                one = (TextView) v.findViewById(R.id.one);
                two = (TextView) v.findViewById(R.id.two);
                three = (TextView) v.findViewById(R.id.three);
                row = (LinearLayout) v.findViewById(R.id.Lin);
                Lin1 = (LinearLayout) v.findViewById(R.id.Lin1);
                download = (LinearLayout) v.findViewById(R.id.download);
            }
        }
    }

    /**
     * Parses one fee structure response, refills the parallel lists and the summary, and installs
     * a new adapter; used with fresh network data and with the cached copy.
     */
    private void setJSONData(String response) {
        try {
            hdrtxt.setText("Fee Details");
            ViewAnimator
                    .animate(hdrtxt)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();
            // Expects an object with a GetFeeStructResult array of fee rows and a GetFeesum object
            // holding Total, Paid and Balance; a missing key throws and lands in the snackbar
            // branch below.
            JSONObject object = new JSONObject(response);
            JSONArray feeRows = object.getJSONArray("GetFeeStructResult");
            JSONObject feeSum = object.getJSONObject("GetFeesum");
            Log.d("HttpResponse12", feeSum.toString());
            Log.d("HttpResponse12", feeRows.toString());
            String Total = feeSum.getString("Total");
            String Paid = feeSum.getString("Paid");
            String Balance = feeSum.getString("Balance");

            // Clearing first keeps the lists from doubling when the cached copy and a later
            // response are both parsed during the same view's lifetime.
            Particular.clear();
            Amt.clear();
            Duedt.clear();
            Status.clear();
            enablepay.clear();
            cqdt.clear();
            cqno.clear();
            recdt.clear();
            mor.clear();
            depid.clear();
            Insid.clear();
            vhno.clear();
            inid.clear();


            // Each row must carry all thirteen keys; one missing key stops the loop part-way
            // through a row, leaving the lists with different lengths before the catch runs.
            for (int n = 0; n < feeRows.length(); n++) {
                Particular.add(feeRows.getJSONObject(n).getString("Particular").toString());
                Amt.add(feeRows.getJSONObject(n).getString("Amt").toString());
                Duedt.add(feeRows.getJSONObject(n).getString("Duedt").toString());
                Status.add(feeRows.getJSONObject(n).getString("Status").toString());
                enablepay.add(feeRows.getJSONObject(n).getString("enablepay").toString());
                cqdt.add(feeRows.getJSONObject(n).getString("cqdt").toString());
                cqno.add(feeRows.getJSONObject(n).getString("cqno").toString());
                recdt.add(feeRows.getJSONObject(n).getString("recdt").toString());
                mor.add(feeRows.getJSONObject(n).getString("mor").toString());
                depid.add(feeRows.getJSONObject(n).getString("depid").toString());
                Insid.add(feeRows.getJSONObject(n).getString("Insid").toString());
                vhno.add(feeRows.getJSONObject(n).getString("vhno").toString());
                inid.add(feeRows.getJSONObject(n).getString("inid").toString());

                // Ends up holding the Particular of the last row in the array.
                lastParticular = feeRows.getJSONObject(n).getString("Particular").toString();
            }
            // Setting the adapter inside list.post runs it on the list's next pass through the
            // main thread's message queue.
            adapter1 = new CustomAdapter(getActivity());
            if (feeRows.length() != 0 && feeRows != null) {
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(adapter1);

                    }
                });
            } else {
                // An empty fee array hides the list and shows the placeholder image instead.
                imagerelax.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
            // The three summary values are shown as received, with no arithmetic; the Balance
            // value appears under the label Pending.
            tx1.setText(Total);
            tx3.setText(Paid);
            tx5.setText(Balance);
            tx2.setText("Total");
            tx4.setText("Paid");
            tx6.setText("Pending");

        } catch (Exception e) {
            // Any parse or view error ends here with a short snackbar, and whatever the lists and
            // summary held before is kept.
            Snackbar snackbars = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            TextView textView = (TextView) snackbars.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbars.show();

        }

    }

    /**
     * Fetches pdfurl as a string only to check that it answers; on success the body is just logged
     * and Pdfviewer_Activity is opened with the same URL under the docpath extra, while an error
     * only stops the refresh indicator.
     */
    private void downloadpdf(final String pdfurl, final String filename) {

        jsonRequest = new StringRequest(Request.Method.GET, pdfurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                rotateLoading.stop();
                swipeContainer.setRefreshing(false);
                try {
                    Log.d("feereceiptResult", response);
                    Intent i = new Intent(getContext(), Pdfviewer_Activity.class);
                    i.putExtra("docpath", pdfurl);
                    getContext().startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeContainer.setRefreshing(false);
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "WorkBenchFragment");

    }

    /**
     * Back-key handling is set up on every resume rather than once in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A view receives key events only while it has focus, so the root view is made focusable
        // in touch mode and asked for focus before the key listener is attached.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        // Back key returns to the home screen matching the institution type
        if (Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only ACTION_UP with the back key is handled, so one press causes one
                    // replacement; returning true consumes the event so the default back handling
                    // does not also run.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.frame_container, new HomeFragmentNewClg()).commit();

                        return true;
                    }
                    return false;
                }
            });
        } else {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.frame_container, new HomeFragmentNew()).commit();

                        return true;
                    }
                    return false;
                }
            });
        }

    }


    /**
     * One group of the terms list: Name is a payment mode and Items are its charge rows.
     */
    public class Group {
        private String Name;
        private ArrayList<Child> Items;

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public ArrayList<Child> getItems() {
            return Items;
        }

        public void setItems(ArrayList<Child> Items) {
            this.Items = Items;
        }
    }

    /**
     * One charge row of the terms list: SetStandardGroups puts a processing fee in Name1 and its
     * condition in Photo1.
     */
    public class Child {
        private String Name1, Photo1;

        public String getName1() {
            return Name1;
        }

        public String getPhoto1() {
            return Photo1;
        }

        public void setName1(String Name1) {
            this.Name1 = Name1;
        }

        public void setPhoto1(String Photo1) {
            this.Photo1 = Photo1;
        }
    }

    /**
     * Renders the groups built by SetStandardGroups as an expandable list, with group headers for
     * payment modes and child rows for fee and condition pairs.
     */
    public class ExpandListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private ArrayList<Group> groups;

        public ExpandListAdapter(Context context, ArrayList<Group> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Child views are recycled when convertView is given, so every field is set again on
            // each call.
            Child child = (Child) getChild(groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.ratedetails_sub_row, null);
            }

            TextView studentname, studentimage;
            LinearLayout Lin,Lin1;

            studentname = (TextView) convertView.findViewById(R.id.studentname);
            studentimage = (TextView) convertView.findViewById(R.id.studentimage);
            Lin = (LinearLayout) convertView.findViewById(R.id.Lin);
            Lin1 = (LinearLayout) convertView.findViewById(R.id.Lin1);


            // Despite the view ids, studentname shows the processing fee and studentimage shows
            // the condition text.
            studentname.setText(child.getName1().toString());
            studentimage.setText(child.getPhoto1().toString());

            Log.d(TAG, "getChildView: "+child.getPhoto1());


            // Backgrounds alternate by index within the group: even children white, odd children
            // light grey.
            if (childPosition%2==0){
                Lin1.setBackground(getResources().getDrawable(R.color.material_white));
            } else {
                Lin1.setBackground(getResources().getDrawable(R.color.material_grey50));
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getItems().size();

        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            Group group = (Group) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.group_item_ratedetails, null);
            }


            TextView tv = (TextView) convertView.findViewById(R.id.group_name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.img);

            tv.setText(group.getName());


            // The arrow reflects the state: arrow_down while the group is open and arrow_up while
            // it is closed.
            if (isExpanded) {

                iv.setImageResource(R.drawable.arrow_down);

            } else {

                iv.setImageResource(R.drawable.arrow_up);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which stay stable only because the adapter is rebuilt with
            // a new list rather than changed in place.
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }

    /**
     * Turns paymentmode and EXdata into Group objects by index; with paymentmode [A, B] and EXdata
     * [[[f1,f2],[c1,c2]], [[f3],[c3]]], group A gets children (f1,c1) and (f2,c2) and group B gets
     * (f3,c3).
     */
    public ArrayList<Group> SetStandardGroups() {
        String[] group_names = paymentmode.toArray(new String[paymentmode.size()]);
        ArrayList<Group> list = new ArrayList<Group>();
        ArrayList<Child> ch_list;

        int j = 0;
        for (String group_name : group_names) {
            Group gru = new Group();
            gru.setName(group_name);
            ch_list = new ArrayList<Child>();
            // The child count comes from the fees list, with each condition read at the same
            // index, so the two lists must be at least as long as each other for every group.
            for (int i = 0; i < EXdata.get(j).get(0).size(); i++) {
                Log.d(TAG, "setJSONDataRateChart-1: " + i);

                Child ch = new Child();
                ch.setName1(EXdata.get(j).get(0).get(i));
                ch.setPhoto1(EXdata.get(j).get(1).get(i));
                ch_list.add(ch);
            }
            gru.setItems(ch_list);
            list.add(gru);
            Log.d(TAG, "setJSONDataRateChart-2: " + gru);
            j++;
        }
        return list;
    }

    /**
     * Requests the payment charges from serurl plus paymentcharges and caches the response in the
     * RateCharts preferences before parsing; the error handler only logs, so a failed request
     * leaves the terms list as it was.
     */
    public void callUrll1(int position) {
        String rateUrl = serurl + "paymentcharges";
        Log.d(TAG, "onCreateView: " + rateUrl);
        jsonRequest = new StringRequest(Request.Method.GET, rateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                rotateLoading.stop();
                Log.d("paymentcharges", response);
                try {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("RateCharts", Context.MODE_PRIVATE).edit();
                    editor.putString("data", response);
                    editor.commit();
                    setJSONDataRateChart(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: "+error);

            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "RateCharts");
    }


    /**
     * Rebuilds slnoC, paymentmode and EXdata from a getpaymentrequestdataResult array, then
     * replaces the expandable list's adapter and opens its first group.
     */
    private void setJSONDataRateChart(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array1 = object.getJSONArray("getpaymentrequestdataResult");
            Log.i("setJSONDataRateChart", array1.toString());
            slnoC.clear();
            paymentmode.clear();
            EXdata.clear();

            // Collect the distinct non-zero serial numbers
            for (int n = 0; n < array1.length(); n++) {

                 // Rows with slno 0 never form a group; for slno values 1, 1, 2 and 0 the set
                 // becomes {1, 2}, and a non-numeric slno throws and falls to the catch that hides
                 // the list.
                 if (Integer.parseInt(array1.getJSONObject(n).getString("slno").toString())!= 0) {
                      slnoC.add(Integer.parseInt(array1.getJSONObject(n).getString("slno").toString()));
                }
            }

            // Group fees and conditions per serial number
              for (Integer i:slnoC){
                  ArrayList<String> fees=new ArrayList<String>();
                  ArrayList<String> conditions=new ArrayList<String>();
                  ArrayList<ArrayList<String>> feesAndConditions=new ArrayList<ArrayList<String>>();
                  int matchCount=0;
                  for (int n = 0; n < array1.length(); n++) {
                     if (i==Integer.parseInt(array1.getJSONObject(n).getString("slno").toString())){
                         // Only the first matching row supplies the payment mode name, so each
                         // serial number adds exactly one mode whatever number of charge rows it
                         // has.
                         if (matchCount==0){
                             Log.d(TAG, "setJSONDataRateChart-31: "+i);
                             paymentmode.add(array1.getJSONObject(n).getString("paymentmode").toString());
                         }
                         matchCount++;
                        fees.add(array1.getJSONObject(n).getString("ProcesssingFee").toString());
                        conditions.add(array1.getJSONObject(n).getString("Conditions").toString());
                        Log.d(TAG, "setJSONDataRateChart-32: "+i+"/"+matchCount+"/"+n);
                    }
                  }
                  Log.d(TAG, "setJSONData11: "+conditions);
                  feesAndConditions.add(fees);
                  feesAndConditions.add(conditions);
                  Log.d(TAG, "setJSONDataRateChart11: "+feesAndConditions.add(conditions));
                  EXdata.add(feesAndConditions);
              }
            Log.i("HttpResponse22", EXdata.toString());
            // SetStandardGroups reads the paymentmode and EXdata just filled, so it must run after
            // both loops.
            ExpListItems = SetStandardGroups();

            ExpAdapter = new ExpandListAdapter(getActivity(), ExpListItems);
            ExpandList.setAdapter(ExpAdapter);
            ExpandList.expandGroup(0);

        } catch (Exception e) {
            // Any failure here, including an unexpected response shape, hides the expandable list
            // and shows the placeholder image.
            imagerelax.setVisibility(View.VISIBLE);
            ExpandList.setVisibility(View.GONE);
        }

    }

    /**
     * Lists the external storage read and write permissions; REQUEST_EXTERNAL_STORAGE below holds
     * the request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
}
