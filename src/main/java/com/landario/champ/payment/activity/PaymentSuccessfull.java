/*
 * Shows the outcome of a payment by asking the server for its status and filling a receipt from
 * the answer. onCreate reads login details and the academic year from preferences, and the order,
 * institution and department ids from the launching intent. It then starts a background POST to
 * serurl plus getpaystatus; onPostExecute parses the reply on the main thread and takes one of
 * four branches according to paystatus. After any reply that parses, the paymentDetails store used
 * by the payment form is cleared. The screen can also capture its content as an image and offer it
 * through a share chooser, and its back button records paymentDone before closing.
 */
package com.landario.champ.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.landario.champ.R;
import com.landario.champ.screenshot.ScreenshotType;
import com.landario.champ.screenshot.ScreenshotUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PaymentSuccessfull extends Activity {
    private static final String TAG = "PaymentSuccessfull";
    private LinearLayout rootContent;
    private Button fullPageScreenshot, customPageScreenshot;
    SharedPreferences sp, sp1, sp2;
    private ImageView imageView;
    /**
     * clcd, acadmicyear and the three ids are sent in the status request body. orderidP, insidP
     * and deptidP come from intent extras; the others come from preferences.
     */
    String clcd, acadmicyear, orderidP, insidP, deptidP;
    private TextView hiddenText;
    String serurl, Ins_Type, stuid;
    /**
     * Receipt fields filled by onPostExecute. stuname shows the name, section and class joined
     * with spaces.
     */
    TextView transdate, stuname, paymode, orderno, gatewayrefno, bankref, statusTxt,
            stusec, stuclass, notetxt, cancelTxt;
    Intent mainIntent;
    LinearLayout hidedata;
    Button screenshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_successfull);
        sp = getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = sp.getString("Ins_Type", null);
        serurl = sp.getString("serurl", null);
        stuid = sp.getString("Stuid", null);
        clcd = sp.getString("id", null);
        sp.getString("DbCnString", null);
        screenshot = (Button) findViewById(R.id.screenshot);
        Button backtoFeeDetails = (Button) findViewById(R.id.backtoFeeDetails);
        rootContent = (LinearLayout) findViewById(R.id.rootContent);
        imageView = (ImageView) findViewById(R.id.image_view);
        hiddenText = (TextView) findViewById(R.id.hidden_text);
        bankref = (TextView) findViewById(R.id.bankref);
        gatewayrefno = (TextView) findViewById(R.id.gatewayrefno);
        orderno = (TextView) findViewById(R.id.orderno);
        paymode = (TextView) findViewById(R.id.paymode);
        stuname = (TextView) findViewById(R.id.stuname);
        transdate = (TextView) findViewById(R.id.transdate);
        statusTxt = (TextView) findViewById(R.id.statusTxt);
        cancelTxt = (TextView) findViewById(R.id.cancelTxt);
        hidedata = (LinearLayout) findViewById(R.id.hidedata);
        notetxt = (TextView) findViewById(R.id.notetxt);
        // The academic year is kept in its own acadmicyear store rather than in loginSaved, and it
        // is sent as ayid.
        sp1 = getSharedPreferences("acadmicyear", Context.MODE_PRIVATE);
        acadmicyear = sp1.getString("acadmicyear", null);
        Log.d(TAG, "onCreateacadmicyear" + "clcd: " + clcd);
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        orderidP = intent.getExtras().getString("orderidP");
        insidP = intent.getExtras().getString("insidP");
        deptidP = intent.getExtras().getString("deptidP");
        Log.d(TAG, "onCreateacadmicyear: " + orderidP + "/" + insidP + "/" + deptidP);
        // insidP and deptidP must be decimal integer strings. Integer.parseInt throws
        // NumberFormatException for null or non-numeric text, so a missing or malformed extra ends
        // onCreate with an exception before the status request is sent.
        payClickFirstCalFun(Integer.parseInt(insidP), Integer.parseInt(deptidP));

        screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button requests only the full-content capture.
                takeScreenshot(ScreenshotType.FULL);
            }
        });
        backtoFeeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context ctx = getApplicationContext();
                // Marks the payment flow as finished in the loginSaved store before closing.
                // apply() updates the in-memory value at once but writes to disk asynchronously,
                // possibly after finish().
                SharedPreferences myPrefs = ctx.getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = myPrefs.edit();
                prefsEditor.putString("paymentDone", "done");
                prefsEditor.apply();
                finish();
            }
        });

    }

    /**
     * Captures rootContent as a bitmap, shows it in imageView, stores it as a JPEG file and opens
     * a share chooser for it. A null bitmap only produces a toast.
     */
    private void takeScreenshot(ScreenshotType screenshotType) {
        Bitmap b = null;
        switch (screenshotType) {
            case FULL:
                //get a full screenshot
                b = ScreenshotUtils.getScreenShot(rootContent);
                break;
            case CUSTOM:
                //get a custom screenshot
                fullPageScreenshot.setVisibility(View.INVISIBLE);
                hiddenText.setVisibility(View.VISIBLE);
                b = ScreenshotUtils.getScreenShot(rootContent);
                fullPageScreenshot.setVisibility(View.VISIBLE);
                hiddenText.setVisibility(View.INVISIBLE);
                break;
        }

        //check if bitmap is not null
        if (b != null) {
            showScreenShotImage(b);//show bitmap over imageview

            // The file name depends only on the screenshot type, so repeated captures of the same
            // type use the same name in the directory returned by getMainDirectoryName.
            File file = ScreenshotUtils.getMainDirectoryName(this);//get main directory

            //get the name of bitmap
            String filename = "screenshot" + screenshotType + ".jpg";

            //pass the bitmap, filename and folder name to store
            File mFile = ScreenshotUtils.store(b, filename, file);

            shareScreenshot(mFile);
        } else
            //If bitmap is null show toast message
            Toast.makeText(this, R.string.screenshot_take_failed, Toast.LENGTH_SHORT).show();

    }

    private void showScreenShotImage(Bitmap b) {
        imageView.setImageBitmap(b);
    }

    private void shareScreenshot(File file) {
        // A file:// Uri may not leave the app (API 24+): the FileProvider hands out a content:// one.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent();
        // This flag lets the chosen app read the content Uri. getUriForFile needs a provider with
        // this authority declared in the manifest, and it throws IllegalArgumentException if the
        // file lies outside that provider's configured paths.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_text));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    void payClickFirstCalFun(int insid, int deptid) {
        String payStatusUrl = serurl + "getpaystatus";
        Log.d("url", payStatusUrl);
        Log.d(TAG, "Submit clicked" + payStatusUrl);
        getServerData(payStatusUrl, insid, deptid);
    }

    /**
     * Runs the status request off the main thread with AsyncTask. doInBackground returns the body
     * on HTTP 200, the status code as text otherwise, and an empty string if anything throws.
     * onPostExecute then updates the views on the main thread.
     */
    public void getServerData(final String url, final int insid, final int deptid) {
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                try {
                    // The body has the shape
                    // {"jsonpayrequest":{"clcd":..,"ayid":..,"stuid":..,"insid":n,"deptid":n,"orderid":..}}.
                    // insid and deptid are JSON numbers; the other values come from preferences or
                    // extras.
                    JSONStringer body = new JSONStringer()
                            .object()
                            .key("jsonpayrequest")
                            .object()
                            .key("clcd")
                            .value(clcd)
                            .key("ayid")
                            .value(acadmicyear)
                            .key("stuid")
                            .value(stuid)
                            .key("insid")
                            .value(insid)
                            .key("deptid")
                            .value(deptid)
                            .key("orderid")
                            .value(orderidP)
                            .endObject()
                            .endObject();
                    Log.d("url", body.toString());
                    HttpPost httpPost = new HttpPost(url.trim());
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");
                    httpPost.setEntity(new StringEntity(body.toString()));

                    HttpClient httpclient = new DefaultHttpClient();

                    HttpResponse httpResponse = httpclient.execute(httpPost);

                    // receive response as inputStream
                    String statuscode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                    // The body is read before the status is checked. A non-200 reply's body is
                    // therefore consumed and logged, but only its status code is returned, so a
                    // 500 reply becomes the string 500.
                    InputStream inputStream = httpResponse.getEntity().getContent();

                    // convert inputstream to string
                    String returnString = convertInputStreamToString(inputStream);
                    Log.d(TAG, "doInBackground: getCarData : " + returnString);
                    if (statuscode.equalsIgnoreCase("200"))
                        return returnString;
                    else
                        return statuscode;


                } catch (Exception e) {
                }
                // Any exception while building, sending or reading the request ends here without
                // logging. The empty string tells onPostExecute that the request failed.
                return "";

            }


            @Override
            protected void onPostExecute(String msg) {
                Log.d(TAG, "doInBackground: onPostExecuteFee!12 : " + msg);
                // A non-200 status code string is not empty, so it reaches the parser; the
                // resulting JSONException is caught and the status line says the check failed, as
                // it does for the empty result of a failed request.
                if (!msg.isEmpty()) {

                    try {
                        // The reply must wrap the receipt in getpaystatusResult and include all
                        // nine keys read below. getString throws JSONException for any missing
                        // key; the catch then shows the error message and paymentDetails is not
                        // cleared.
                        JSONObject jsonObj = new JSONObject(msg);
                        JSONObject jsonObject = jsonObj.getJSONObject("getpaystatusResult");
                        Log.d(TAG, "onPostExecuteFee: " + jsonObject);
                        String bankref = jsonObject.getString("bankref");
                        String gatewayrefno = jsonObject.getString("gatewayrefno");
                        String orderno = jsonObject.getString("orderno");
                        String paymode = jsonObject.getString("paymode");
                        String paystatus = jsonObject.getString("paystatus");
                        String stuclass = jsonObject.getString("stuclass");
                        String stuname = jsonObject.getString("stuname");
                        String stusec = jsonObject.getString("stusec");
                        String transdate = jsonObject.getString("transdate");

                        Log.d(TAG, "doInBackground: onPostExecuteFee!bankrefR : " + bankref);
                        Log.d(TAG, "doInBackground: onPostExecuteFee!gatewayrefnoR : " + gatewayrefno);
                        Log.d(TAG, "doInBackground: onPostExecuteFee!ordernoR : " + orderno);
                        Log.d(TAG, "doInBackground: onPostExecuteFee!paymodeR : " + paymode);
                        Log.d(TAG, "doInBackground: onPostExecuteFee!paystatusR : " + paystatus);
                        Log.d(TAG, "doInBackground: onPostExecuteFee!stuclassR : " + stuclass);
                        Log.d(TAG, "doInBackground: onPostExecuteFee!stunameR : " + stuname);
                        Log.d(TAG, "doInBackground: onPostExecuteFee!stusecR : " + stusec);
                        Log.d(TAG, "doInBackground: onPostExecuteFee!transdateR : " + transdate);

                        // paystatus is compared ignoring case, so SUCCESS and success both take
                        // this branch. This branch keeps the layout's default colours and
                        // visibility.
                        if (paystatus.equalsIgnoreCase("Success")) {
                            PaymentSuccessfull.this.transdate.setText(transdate);
                            PaymentSuccessfull.this.stuname.setText(stuname + " " + stusec + " " + stuclass);
                            PaymentSuccessfull.this.paymode.setText(paymode);
                            PaymentSuccessfull.this.orderno.setText(orderno);
                            PaymentSuccessfull.this.gatewayrefno.setText(gatewayrefno);
                            PaymentSuccessfull.this.bankref.setText(bankref);
                            PaymentSuccessfull.this.statusTxt.setText("Your payment was successful !");
                        } else if (paystatus.equalsIgnoreCase("Aborted")) {
                            PaymentSuccessfull.this.transdate.setText(transdate);
                            PaymentSuccessfull.this.stuname.setText(stuname + " " + stusec + " " + stuclass);
                            PaymentSuccessfull.this.paymode.setText(paymode);
                            PaymentSuccessfull.this.orderno.setText(orderno);
                            PaymentSuccessfull.this.gatewayrefno.setText(gatewayrefno);
                            PaymentSuccessfull.this.bankref.setText(bankref);
                            PaymentSuccessfull.this.statusTxt.setTextColor(Color.BLUE);
                            PaymentSuccessfull.this.notetxt.setVisibility(View.GONE);
                            PaymentSuccessfull.this.hidedata.setVisibility(View.GONE);
                            PaymentSuccessfull.this.statusTxt.setText("Your payment was Cancelled !");
                            PaymentSuccessfull.this.cancelTxt.setVisibility(View.VISIBLE);
                            PaymentSuccessfull.this.cancelTxt.setText("For payment please retry after 60 sec.");
                            PaymentSuccessfull.this.cancelTxt.setTextColor(Color.RED);
                        } else if (paystatus.equalsIgnoreCase("Error")) {
                            PaymentSuccessfull.this.transdate.setText(transdate);
                            PaymentSuccessfull.this.stuname.setText(stuname + " " + stusec + " " + stuclass);
                            PaymentSuccessfull.this.paymode.setText(paymode);
                            PaymentSuccessfull.this.orderno.setText(orderno);
                            PaymentSuccessfull.this.gatewayrefno.setText(gatewayrefno);
                            PaymentSuccessfull.this.bankref.setText(bankref);
                            PaymentSuccessfull.this.statusTxt.setTextColor(Color.BLUE);
                            PaymentSuccessfull.this.notetxt.setVisibility(View.GONE);
                            PaymentSuccessfull.this.hidedata.setVisibility(View.GONE);
                            PaymentSuccessfull.this.statusTxt.setText("Your payment was Cancelled !");
                            PaymentSuccessfull.this.cancelTxt.setVisibility(View.VISIBLE);
                            PaymentSuccessfull.this.cancelTxt.setText("For payment please retry after 60 sec.");
                            PaymentSuccessfull.this.cancelTxt.setTextColor(Color.RED);
                        } else {
                            PaymentSuccessfull.this.transdate.setText(transdate);
                            PaymentSuccessfull.this.stuname.setText(stuname + " " + stusec + " " + stuclass);
                            PaymentSuccessfull.this.paymode.setText(paymode);
                            PaymentSuccessfull.this.orderno.setText(orderno);
                            PaymentSuccessfull.this.gatewayrefno.setText(gatewayrefno);
                            PaymentSuccessfull.this.bankref.setText(bankref);
                            PaymentSuccessfull.this.statusTxt.setText("Your payment was Unsuccessful !");
                            PaymentSuccessfull.this.statusTxt.setTextColor(Color.RED);
                            PaymentSuccessfull.this.notetxt.setVisibility(View.GONE);
                            PaymentSuccessfull.this.hidedata.setVisibility(View.GONE);
                            PaymentSuccessfull.this.cancelTxt.setVisibility(View.VISIBLE);
                            PaymentSuccessfull.this.cancelTxt.setText("For payment please retry after 60 sec.");
                            PaymentSuccessfull.this.cancelTxt.setTextColor(Color.RED);
                        }
                        // Clearing runs for every parsed status, not only success, so the payment
                        // form's stored values are gone once any status is shown. A failed request
                        // or an unparsable reply leaves them in place.
                        SharedPreferences myPrefs = getSharedPreferences("paymentDetails", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = myPrefs.edit();
                        prefsEditor.clear();
                        prefsEditor.apply();


                    } catch (JSONException e) {
                        e.printStackTrace();
                        statusTxt.setText("Unable to get the payment status. Please try again later.");
                    }

                } else {
                    statusTxt.setText("Unable to get the payment status. Please try again later.");
                }
            }

        }.execute();
    }

    /**
     * readLine drops line terminators and the lines are appended with nothing between them, so a
     * reply split over several lines becomes a single line. JSON between tokens parses the same
     * without those newlines. The stream is closed after the last line is read.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line = null;
        while ((line = bufferedReader.readLine()) != null)
            builder.append(line);
        inputStream.close();
        return builder.toString();
    }
}
