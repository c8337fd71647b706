package com.landario.champ.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.landario.champ.AppController;
import com.landario.champ.R;
import com.landario.champ.payment.utility.AvenuesParams;
import com.landario.champ.payment.utility.Constants;
import com.landario.champ.payment.utility.LoadingDialog;
import com.landario.champ.payment.utility.RSAUtility;
import com.landario.champ.payment.utility.ServiceUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the payment gateway's page for the order that InitialScreenActivity passes as extras.
 * It fetches the gateway's RSA public key, encrypts the amount and currency with it, posts the
 * order to Constants.TRANS_URL in a WebView, and when the gateway comes back to the redirect or
 * cancel URL it hands over to PaymentSuccessfull, which asks the school server for the status.
 * Nothing here decides or records whether the payment was made.
 */
public class WebViewActivity extends AppCompatActivity {

    private static final String TAG = "WebViewActivity";
    Intent mainIntent;
    WebView webview;
    String redirectUrl, cancelUrl;
    /**
     * onPageFinished can report a return URL more than once. This flag lets PaymentSuccessfull
     * open only once.
     */
    boolean resultShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mainIntent = getIntent();
        webview = findViewById(R.id.webview);
        // Read once here; isReturnUrl compares every finished page against them.
        redirectUrl = extra(AvenuesParams.REDIRECT_URL);
        cancelUrl = extra(AvenuesParams.CANCEL_URL);
        // The dialog stays up through the key request. fail() or the page load closes it.
        LoadingDialog.showLoadingDialog(this, "Loading...");
        getRsaKey();
    }

    /**
     * The extra as text, "" when it is missing.
     */
    private String extra(String key) {
        // Because of chkNull, a missing extra becomes "", so every caller compares with "" and
        // never sees null.
        return ServiceUtility.chkNull(mainIntent.getStringExtra(key)).toString().trim();
    }

    /**
     * POSTs access_code and order_id to the rsa_key_url extra; the reply body is the public key
     * as plain Base64 text.
     */
    private void getRsaKey() {
        String rsaKeyUrl = extra(AvenuesParams.RSA_KEY_URL);
        Log.d(TAG, "rsa key url: " + rsaKeyUrl);
        // With no key URL there is nothing to ask, and the screen closes.
        if (rsaKeyUrl.equals("")) {
            fail();
            return;
        }
        StringRequest keyRequest = new StringRequest(Request.Method.POST, rsaKeyUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        startPayment(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "rsa key error: " + error);
                fail();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AvenuesParams.ACCESS_CODE, extra(AvenuesParams.ACCESS_CODE));
                params.put(AvenuesParams.ORDER_ID, extra(AvenuesParams.ORDER_ID));
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(keyRequest, TAG);
    }

    /**
     * Encrypts "amount=..&currency=.." with the key and posts the order to the gateway.
     */
    void startPayment(String keyResponse) {
        // The key reply can arrive after the screen has begun closing.
        if (isFinishing()) {
            return;
        }
        String key = ServiceUtility.chkNull(keyResponse).toString().trim();
        // A reply that contains "ERROR" anywhere counts as no key.
        if (key.equals("") || key.contains("ERROR")) {
            fail();
            return;
        }
        // Only amount and currency are encrypted: RSA with PKCS#1 padding takes at most the key
        // size minus 11 bytes, so the other fields travel as plain form fields below.
        StringBuilder plain = new StringBuilder();
        plain.append(ServiceUtility.addToPostParams(AvenuesParams.AMOUNT, extra(AvenuesParams.AMOUNT)));
        plain.append(ServiceUtility.addToPostParams(AvenuesParams.CURRENCY, extra(AvenuesParams.CURRENCY)));
        // extra never returns null, so both pairs are always present. Cutting the last character
        // drops the trailing separator: "amount=A&currency=C&" becomes "amount=A&currency=C".
        String encVal = RSAUtility.encrypt(plain.substring(0, plain.length() - 1), key);
        // A null from encrypt counts as failure, and nothing is posted.
        if (encVal == null) {
            fail();
            return;
        }

        StringBuilder postData = new StringBuilder();
        String[] plainKeys = {AvenuesParams.ACCESS_CODE, AvenuesParams.MERCHANT_ID, AvenuesParams.ORDER_ID,
                AvenuesParams.REDIRECT_URL, AvenuesParams.CANCEL_URL,
                AvenuesParams.billingnameAP, AvenuesParams.billingaddressAP, AvenuesParams.billcityAP,
                AvenuesParams.billingzipAP, AvenuesParams.billcountryAP, AvenuesParams.billtelAP,
                AvenuesParams.billemailAP, AvenuesParams.StuDeptIns3AP, AvenuesParams.cl_dbAP,
                AvenuesParams.recnohAP, AvenuesParams.submerchantidAP};
        // Every value is URL-encoded. A missing extra is still sent, as an empty value ("key=&").
        for (String k : plainKeys) {
            postData.append(ServiceUtility.addToPostParams(k, encode(extra(k))));
        }
        // The encrypted value goes last with no separator after it. It is URL-encoded like the
        // rest so the form body stays well formed.
        postData.append(AvenuesParams.ENC_VAL).append(Constants.PARAMETER_EQUALS).append(encode(encVal));

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.cancelLoading();
                Log.d(TAG, "page: " + url);
                // Each finished page is checked, and only a redirect or cancel URL hands over to
                // the result screen.
                if (isReturnUrl(url)) {
                    showResult();
                }
            }
        });
        Log.d(TAG, "posting to " + Constants.TRANS_URL);
        // After URL-encoding the body is plain ASCII, so getBytes' default charset does not change
        // it.
        webview.postUrl(Constants.TRANS_URL, postData.toString().getBytes());
        LoadingDialog.cancelLoading();
    }

    /**
     * True when the gateway has sent the browser back to the redirect or cancel URL.
     */
    boolean isReturnUrl(String url) {
        if (url == null) {
            return false;
        }
        // An empty URL is left out because startsWith("") would match every page.
        return (!redirectUrl.equals("") && url.startsWith(redirectUrl))
                || (!cancelUrl.equals("") && url.startsWith(cancelUrl));
    }

    /**
     * Opens PaymentSuccessfull for this order; that screen asks the school server what became of
     * the payment.
     */
    void showResult() {
        if (resultShown) {
            return;
        }
        resultShown = true;
        String orderid = extra(AvenuesParams.ORDER_ID);
        // When ORDER_ID is missing, the orderidAP extra is used instead.
        if (orderid.equals("")) {
            orderid = extra(AvenuesParams.orderidAP);
        }
        Intent intent = new Intent(WebViewActivity.this, PaymentSuccessfull.class);
        intent.putExtra("orderidP", orderid);
        intent.putExtra("insidP", extra(AvenuesParams.insidAP));
        intent.putExtra("deptidP", extra(AvenuesParams.deptidAP));
        startActivity(intent);
        // Finishing here keeps Back from returning to the gateway's page.
        finish();
    }

    private void fail() {
        // The dialog is closed even while finishing, so it never outlives the screen.
        LoadingDialog.cancelLoading();
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, "Unable to reach the payment gateway. Please try again later.", Toast.LENGTH_LONG).show();
        finish();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch does not run in practice.
            return value;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away.
        LoadingDialog.cancelLoading();
        super.onDestroy();
    }
}
