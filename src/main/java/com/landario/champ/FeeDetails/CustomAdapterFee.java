/*
 * Fills list rows from fee instalment records, showing the amount, paid and balance figures and
 * switching each row between a paid layout and a due layout by its status. On a due row, tapping
 * pay now posts a JSON payment request on an AsyncTask, stores every field of the reply in the
 * "paymentDetails" preferences and then starts InitialScreenActivity. The server address, student
 * id, college code and academic year are read once in the constructor and reused by every request.
 * A separate path fetches a Base64 receipt through the shared Volley queue and writes it as a PDF
 * to external storage.
 */
package com.landario.champ.FeeDetails;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.landario.champ.AppController;
import com.landario.champ.R;
import com.landario.champ.payment.activity.InitialScreenActivity;
import com.landario.champ.responseModel.GetFeeStructResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CustomAdapterFee extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The session values serurl, stuid, clcd and acadmicyear build every URL and request body, and
     * the bill fields are filled from the payment reply.
     */
    private String billingnameP, billingaddressP, billcityP, billingzipP, billcountryP, billtelP, billemailP, Ins_Type, stuid, serurl, clcd, acadmicyear, check;
    private int position;
    private int deptid;
    private SharedPreferences sp,sp1;
    private ArrayList<GetFeeStructResult> feeStructResultsList;
    /**
     * Holds the last payment reply, overwritten on each successful call and copied key by key into
     * preferences.
     */
    private String recnohP,tidP,merchantidP,accesscodeP,actualfeesP,stuidP,stuclassP;
    private String cl_dbP,customeridP,deptidP,submerchantidP,latefeesP,RecAmtP,insidP,orderidP;
    private String merparamP,feetypeP,ayidP;
    /**
     * Keeps the most recent receipt request, replaced on every download.
     */
    private StringRequest jsonRequest;

    /**
     * Reads the session values from "loginSaved"; a missing key stays null, and string
     * concatenation later puts the text "null" into URLs, while a missing academic year becomes
     * "".
     */
    public CustomAdapterFee(Context context, ArrayList<GetFeeStructResult> feeStructResultsList) {
        this.context = context;
        this.feeStructResultsList = feeStructResultsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sp = context.getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", null);
        stuid = sp.getString("Stuid", null);
        clcd = sp.getString("clcd", null);
        acadmicyear = context.getSharedPreferences("acadmicyear", Context.MODE_PRIVATE).getString("acadmicyear", "");
        // The list must be non-null, because its size is read here and in getCount.
        Log.e("feeStructResultsList",feeStructResultsList.size()+"@@");
    }

    @Override
    public int getCount() {
        return feeStructResultsList.size();
    }

    @Override
    public Object getItem(int position) {
        Log.e("getItemResultsList",feeStructResultsList.get(position).getDeptnm());
        return feeStructResultsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Rows are recycled, so a reused view arrives holding the previous record's text,
        // visibility and click listeners, and every field below is overwritten.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feedetails_row2, null);
        }
        TextView rs1Tv = (TextView) convertView.findViewById(R.id.rs1);
        TextView rs2Tv = (TextView) convertView.findViewById(R.id.rs2);
        TextView rs3Tv = (TextView) convertView.findViewById(R.id.rs3);
        rs1Tv.setText(R.string.Rs);
        rs2Tv.setText(R.string.Rs);
        rs3Tv.setText(R.string.Rs);
        LinearLayout paidLL = (LinearLayout) convertView.findViewById(R.id.paidLL_tv);
        LinearLayout dueLL = (LinearLayout) convertView.findViewById(R.id.dueLL_tv);
        TextView feeAmountTv = (TextView) convertView.findViewById(R.id.feeAmount_tv);
        TextView paidAmountTv = (TextView) convertView.findViewById(R.id.paidAmount_tv);
        TextView balAmountTv = (TextView) convertView.findViewById(R.id.balAmount_tv);
        TextView duedateDueTv = (TextView) convertView.findViewById(R.id.duedateDue_tv);
        TextView duedatePaidTv = (TextView) convertView.findViewById(R.id.duedatepaid_tv);
        TextView payNowTv = (TextView) convertView.findViewById(R.id.payNow);
        LinearLayout printLL = (LinearLayout) convertView.findViewById(R.id.print_tv);
        TextView instalmentTv = (TextView) convertView.findViewById(R.id.instalment_tv);



        ConstraintLayout expandableLayout = (ConstraintLayout) convertView.findViewById(R.id.expandablely);

        try{

            // Kept in a local so the click handler can read the status as it was when the row was
            // bound.
            String paymentsts = feeStructResultsList.get(position).getStatus();

            instalmentTv.setText(feeStructResultsList.get(position).getParticular());

            feeAmountTv.setText(feeStructResultsList.get(position).getAmt());
            paidAmountTv.setText(feeStructResultsList.get(position).getPaid());
            balAmountTv.setText(feeStructResultsList.get(position).getBalance());
            Log.e("feeStructResultsList",feeStructResultsList.get(position).getDeptnm());
            // The status match ignores case, so "PAID" and "paid" also pick the paid layout; a
            // null status throws and is caught below, leaving the row only partly filled.
            if(feeStructResultsList.get(position).getStatus().equalsIgnoreCase("Paid")){

                // Both layouts are set explicitly because a recycled view may still show the other
                // state.
                paidLL.setVisibility(View.VISIBLE);
                dueLL.setVisibility(View.GONE);
                duedatePaidTv.setText(feeStructResultsList.get(position).getDuedt());
                // On a paid row the print area only shows a toast.
                printLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "Paid Amount", Toast.LENGTH_SHORT).show();
                    }
                });

            }else {
                // The due branch mirrors the paid one so a recycled paid row loses its paid
                // layout.
                dueLL.setVisibility(View.VISIBLE);
                paidLL.setVisibility(View.GONE);
                duedateDueTv.setText(feeStructResultsList.get(position).getDuedt());

                // The handler captures the row position and reads that row's Insid and depid.
                payNowTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(paymentsts.equalsIgnoreCase("Paid")){
                            // For stuid 12, Insid 3, Depid 4, clcd C1 and academic year 2, the URL
                            // ends in GetPayReceipt/12/3/4/C1/2.
                            @SuppressLint("DefaultLocale") String pdfurl = serurl+"GetPayReceipt/"+stuid+"/"+ feeStructResultsList.get(position).getInsid()+"/"+
                                    feeStructResultsList.get(position).getDepid()+"/"+clcd+"/"+acadmicyear;
                            Log.d("GetPayReceipt",pdfurl);
                            // The receipt number is the 1-based row index, so the first row saves
                            // Receipt1.pdf.
                            downloadPdf(pdfurl, String.valueOf((position+1)));

                        }else{
                            // Insid and Depid must be numeric strings; this runs at click time,
                            // outside getView's try, so a NumberFormatException here is not caught
                            // by it.
                            payClickFirstCalFun(Integer.parseInt(feeStructResultsList.get(position).getInsid()),Integer.parseInt(feeStructResultsList.get(position).getDepid()));
                        }
                    }
                });
            }


        }catch(Exception e){
            e.printStackTrace();
            Log.e("feeStructException",e.toString());
        }


        return convertView;
    }

    /**
     * Appends the paymentrequestdata endpoint to the stored server address and passes the ids on
     * unchanged.
     */
    void payClickFirstCalFun(int insId, int deptid) {
        String url = serurl+"paymentrequestdata";
        Log.d("url",url);
        Log.d("TAG", "Submit clicked" + url);

        getServerData(url, insId, deptid);
    }


    /**
     * Each call starts a new task, so repeated taps send repeated requests; the network work runs
     * off the main thread and the result is handled back on it.
     */
    public void getServerData(String url, final int Ins_ID, final int deptid) {
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                try {
                    // Produces
                    // {"jsonpayrequest":{"clcd":…,"ayid":…,"stuid":…,"insid":…,"deptid":…}}, with
                    // insid and deptid written as numbers and the rest as strings.
                    JSONStringer body = new JSONStringer()
                            .object()
                            .key("jsonpayrequest")
                            .object()
                            .key("clcd").value(clcd)
                            .key("ayid").value(acadmicyear)
                            .key("stuid").value(stuid)
                            .key("insid").value(Ins_ID)
                            .key("deptid").value(deptid)
                            .endObject()
                            .endObject();


                    Log.d("urlFeeDetails", String.valueOf(body));
                    // Create Request to server and get response

                    HttpPost paymentPost = new HttpPost(url.trim());
                    paymentPost.setHeader("Accept", "application/json");
                    paymentPost.setHeader("Content-type", "application/json");
                    paymentPost.setEntity(new StringEntity(String.valueOf(body)));

                    HttpClient httpClient = new DefaultHttpClient();
                    // A new client is made on every call, and execute blocks until the server
                    // answers, which is why this runs in doInBackground.
                    HttpResponse response = httpClient.execute(paymentPost);
                    String responseCode = String.valueOf(response.getStatusLine().getStatusCode());
                    InputStream inputStream = response.getEntity().getContent();
                    // Reads the whole body, even when the status is not 200.
                    String result = convertInputStreamToString(inputStream);
                    Log.d("TAG", "doInBackground: getCarData : " + result.length());
                    // A non-200 status returns only the code text, for example "404"; that is not
                    // empty, so onPostExecute tries to parse it, gets a JSONException and shows no
                    // message.
                    return (responseCode.equalsIgnoreCase("200")?result: responseCode);
                } catch (Exception e) {
                    // Any network or encoding failure yields "", which onPostExecute reports to
                    // the user.
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d("TAG", "doInBackground: onPostExecuteFee : " + result.length());

                // An empty result comes only from the catch above.
                if (!result.isEmpty()) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // Every key below is read with getString, which throws if a key is absent;
                        // then nothing is saved and no activity starts.
                        JSONObject jsonobject = jsonObj.getJSONObject("paymentrequestdataResult");


                        RecAmtP=jsonobject.getString("RecAmt");
                        latefeesP = jsonobject.getString("latefees");



                        actualfeesP = jsonobject.getString("actualfees");
                        accesscodeP = jsonobject.getString("accesscode");
                        ayidP = jsonobject.getString("ayid");
                        billcityP= jsonobject.getString("billcity");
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

                        Log.d("TAG", "onPostExecuteFee: " + jsonobject.length());

                        // The reply is copied into "paymentDetails" under the field names with a P
                        // suffix.
                        SharedPreferences.Editor editor = context.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).edit();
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
                        // commit writes synchronously, so the values are stored before the next
                        // activity is started.
                        editor.commit();


                        // Starts only after every field was read and saved.
                        Intent intent = new Intent(context, InitialScreenActivity.class);
                        context.startActivity(intent);
                        Log.d("TAG", "onPostExecuteFee0-orderid : "+ billingnameP+"/"+ merchantidP+"/"+ orderidP+"/"+ feetypeP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Unable to start the payment. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Lines are joined without separators, so line breaks in the body are dropped; this does not
     * change a JSON reply, and the reader uses the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null)
            result.append(line);
        inputStream.close();
        return result.toString();
    }


    /**
     * Runs a Volley GET whose reply must be a JSON object with a "feereceiptResult" string; any
     * parse, decode or file error is printed and the user sees nothing.
     */
    private void downloadPdf(String pdfurl, String receiptNo) {
        jsonRequest = new StringRequest(Request.Method.GET, pdfurl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("feereceiptResult",response);
                            JSONObject jsonObject=new JSONObject(response);
                            Log.d("feereceiptResult1",String.valueOf(jsonObject));
                            String feereceiptResult = jsonObject.getString("feereceiptResult");
                            // Backslashes in the returned text become forward slashes before the
                            // text is Base64-decoded.
                            feereceiptResult = feereceiptResult.replace("\\","/");
                            Log.d("feereceiptResult-2",String.valueOf(feereceiptResult));

                            try {

                                File receiptFolder = new File(Environment.getExternalStorageDirectory(), "Mychamp");

                                String receiptName = "Receipt" + receiptNo + ".pdf";

                                try {
                                    // createDirectory throws when the folder already exists;
                                    // catching that lets an existing folder be reused.
                                    Files.createDirectory(Paths.get(receiptFolder.getAbsolutePath()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                File file = new File(receiptFolder.getAbsolutePath(), receiptName);

                                // createNewFile returns false for an existing file, and the stream
                                // below then overwrites it, so a second download of the same row
                                // replaces the earlier receipt.
                                file.createNewFile();

                                // The receipt PDF arrives Base64-encoded
                                byte[] pdfAsBytes = Base64.decode(feereceiptResult.toString(), Base64.DEFAULT);
                                OutputStream os = new FileOutputStream(file);
                                os.write(pdfAsBytes);
                                os.flush();
                                os.close();


                                // The dialog appears only after the bytes were written and the
                                // stream closed.
                                new AlertDialog.Builder(context)
                                        .setTitle("Download was Successfull")
                                        .setMessage("Receipt was downloaded to the path:/../MyChamp/Receipts/Receipt" + receiptNo + ".pdf")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();


                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {
            // IMMEDIATE puts this request ahead of lower-priority requests waiting in the Volley
            // queue.
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }
        };

        // The request goes to the app-wide queue under the "WorkBenchFragment" tag, so a cancel
        // for that tag also drops it.
        AppController.getInstance().addToRequestQueue(jsonRequest, "WorkBenchFragment");
    }




}
