/*
 * Shows a pre-filled payment form built from two preference stores and, when the user confirms,
 * hands the values to WebViewActivity. onCreate reads the student name and class from the
 * loginSaved store and the payment values from the paymentDetails store, then fills the visible
 * text and edit fields from them. onClick later reads the edit fields back and also sends the
 * stored values unchanged as intent extras. The paymentDetails values must be written before this
 * screen is created, because they are read only once, in onCreate.
 */
package com.landario.champ.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.landario.champ.R;
import com.landario.champ.payment.utility.ServiceUtility;

public class InitialScreenActivity extends AppCompatActivity {

    /**
     * Editable form fields. onClick reads their text back, so whatever the user types over the
     * pre-filled values is what gets sent. currency and rsaKeyUrl are never filled in this class.
     */
    private EditText accessCode, merchantId, orderId, currency, amount, rsaKeyUrl, redirectUrl, cancelUrl;
    private static final String TAG = "InitialScreenActivity";
    /**
     * Raw values from the paymentDetails store, kept as read (possibly null) and sent in onClick
     * alongside the form fields. StuDeptIns3P is the only one built here rather than read.
     */
    String payserurl, ayidP, RecAmtP, billcityP, billcountryP, billemailP, billingaddressP, billingzipP, billtelP, customeridP, deptidP, insidP, merchantidP,
            merparamP, orderidP, recnohP, stuidP, submerchantidP, tidP, accesscodeP, billingnameP, cl_dbP, feetypeP,
            stuclassP, StuDeptIns3P, actualfeesP, latefeesP;
    TextView feetypetxt, stuname, stucls, totalAmount, latefeeAmount, feeAmount;
    /**
     * sp holds the loginSaved store and sp1 holds the paymentDetails store.
     */
    SharedPreferences sp, sp1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_screen);
        ((LinearLayout) findViewById(R.id.avenuView)).setVisibility(View.GONE);
        Log.d("InitialScreenActivity", "onPostExecuteFee0-1 : " + merchantidP);
        sp = getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String cls = sp.getString("cls", null);
        String name = sp.getString("name", null);
        payserurl = sp.getString("payserurl", null);
        stuname = findViewById(R.id.stuname);
        feetypetxt = findViewById(R.id.feetype);
        stucls = findViewById(R.id.stucls);
        totalAmount = findViewById(R.id.totalAmount);
        latefeeAmount = findViewById(R.id.latefeeAmount);
        feeAmount = findViewById(R.id.feeAmount);
        // Concatenating with an empty string turns a missing (null) preference into the visible
        // text null instead of failing.
        stuname.setText(name + "");
        stucls.setText(cls + "");
        sp1 = getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
        RecAmtP = sp1.getString("RecAmtP", null);
        latefeesP = sp1.getString("latefeesP", null);
        actualfeesP = sp1.getString("actualfeesP", null);
        ayidP = sp1.getString("ayidP", null);
        billcityP = sp1.getString("billcityP", null);
        billcountryP = sp1.getString("billcountryP", null);
        billemailP = sp1.getString("billemailP", null);
        billingaddressP = sp1.getString("billingaddressP", null);
        billingzipP = sp1.getString("billingzipP", null);
        billtelP = sp1.getString("billtelP", null);
        customeridP = sp1.getString("customeridP", null);
        deptidP = sp1.getString("deptidP", null);
        insidP = sp1.getString("insidP", null);
        merchantidP = sp1.getString("merchantidP", null);
        merparamP = sp1.getString("merparamP", null);
        orderidP = sp1.getString("orderidP", null);
        recnohP = sp1.getString("recnohP", null);
        stuidP = sp1.getString("stuidP", null);
        submerchantidP = sp1.getString("submerchantidP", null);
        tidP = sp1.getString("tidP", null);
        accesscodeP = sp1.getString("accesscodeP", null);
        billingnameP = sp1.getString("billingnameP", null);
        cl_dbP = sp1.getString("cl_dbP", null);
        feetypeP = sp1.getString("feetypeP", null);
        stuclassP = sp1.getString("stuclassP", null);
        // Joins the student, institution and department ids with underscores. For example, stuid
        // 12, insid 3 and deptid 4 give 12_3_4. onClick sends this as merchant_param1. A missing
        // part appears as the text null in its position.
        StuDeptIns3P = stuidP + "_" + insidP + "_" + deptidP;
        Log.d(TAG, "StuDeptIns3P: " + StuDeptIns3P+"/"+billingnameP);
        Log.d(TAG, "onPostExecuteFee0-orderid : " + billingnameP + "/" + merchantidP + "/" + orderidP + "/" + feetypeP);
        accessCode = findViewById(R.id.accessCode);
        merchantId = findViewById(R.id.merchantId);
        orderId = findViewById(R.id.orderId);
        currency = findViewById(R.id.currency);
        amount = findViewById(R.id.amount);
        rsaKeyUrl = findViewById(R.id.rsaUrl);
        redirectUrl = findViewById(R.id.redirectUrl);
        cancelUrl = findViewById(R.id.cancelUrl);
        Log.d(TAG, "init: " + orderidP);
        // Pre-fills the form from the stored values. The user can still edit them, and the edited
        // text is what onClick sends as access_code, merchant_id, order_id and amount.
        accessCode.setText(accesscodeP + "");
        merchantId.setText(merchantidP + "");
        orderId.setText(orderidP + "");
        amount.setText(RecAmtP + "");
        latefeeAmount.setText(latefeesP + "");
        feeAmount.setText(actualfeesP + "");


        // The redirect and cancel targets are set to the same fixed address, and onClick forwards
        // them as redirect_url and cancel_url.
        redirectUrl.setText("https://payments.example/PHPpayment/handleccrespbyphp.php");
        cancelUrl.setText("https://payments.example/PHPpayment/handleccrespbyphp.php");
        Log.d(TAG, "init: +1 = " + accesscodeP + "/" + merchantidP + "/" + orderidP + "/" + feetypeP);
        // Unlike the lines above, no empty string is appended here. A missing RecAmtP therefore
        // leaves the total blank instead of showing null, because TextView treats null text as
        // empty.
        totalAmount.setText(RecAmtP);
        feetypetxt.setText(feetypeP + "");
        init();
    }


    /**
     * Validates and forwards the payment. Only access code, merchant id, currency and amount must
     * be non-blank after trimming; order id and the URLs may be empty. The View parameter is not
     * read.
     */
    public void onClick(View view) {
        init();
        String vAccessCode = ServiceUtility.chkNull(accessCode.getText()).toString().trim();
        String vMerchantId = ServiceUtility.chkNull(merchantId.getText()).toString().trim();
        String vCurrency = ServiceUtility.chkNull(currency.getText()).toString().trim();
        String vAmount = ServiceUtility.chkNull(amount.getText()).toString().trim();

        // For example, an amount field holding only spaces trims to an empty string and takes the
        // else branch, so a toast appears and no activity is started.
        if (!vAccessCode.equals("") && !vMerchantId.equals("") && !vCurrency.equals("") && !vAmount.equals("")) {
            // Two groups of extras follow. The first mirrors the edit fields, possibly as edited
            // by the user; the second copies the stored preference values as read in onCreate.
            // Some overlap, such as access_code from the field and accesscode from storage, and
            // these can differ if the user edited the field.
            Intent intent = new Intent(InitialScreenActivity.this, WebViewActivity.class);
            intent.putExtra("access_code", ServiceUtility.chkNull(accessCode.getText()).toString().trim());
            intent.putExtra("merchant_id", ServiceUtility.chkNull(merchantId.getText()).toString().trim());
            intent.putExtra("order_id", ServiceUtility.chkNull(orderId.getText()).toString().trim());
            intent.putExtra("currency", ServiceUtility.chkNull(currency.getText()).toString().trim());
            intent.putExtra("amount", ServiceUtility.chkNull(amount.getText()).toString().trim());
            intent.putExtra("redirect_url", ServiceUtility.chkNull(redirectUrl.getText()).toString().trim());
            intent.putExtra("cancel_url", ServiceUtility.chkNull(cancelUrl.getText()).toString().trim());
            intent.putExtra("rsa_key_url", ServiceUtility.chkNull(rsaKeyUrl.getText()).toString().trim());


            intent.putExtra("RecAmt",ServiceUtility.chkNull(RecAmtP).toString().trim());
            intent.putExtra("ayid",ServiceUtility.chkNull(ayidP).toString().trim());

            intent.putExtra("billing_city",ServiceUtility.chkNull(billcityP).toString().trim());
            intent.putExtra("billing_country",ServiceUtility.chkNull(billcountryP).toString().trim());
            intent.putExtra("billing_email",ServiceUtility.chkNull(billemailP).toString().trim());
            intent.putExtra("billing_address",ServiceUtility.chkNull(billingaddressP).toString().trim());
            intent.putExtra("billing_zip",ServiceUtility.chkNull(billingzipP).toString().trim());
            intent.putExtra("billing_tel",ServiceUtility.chkNull(billtelP).toString().trim());
            intent.putExtra("customerid",ServiceUtility.chkNull(customeridP).toString().trim());
            intent.putExtra("deptid",ServiceUtility.chkNull(deptidP).toString().trim());
            intent.putExtra("insid",ServiceUtility.chkNull(insidP).toString().trim());
            intent.putExtra("merchantid",ServiceUtility.chkNull(merchantidP).toString().trim());
            intent.putExtra("merparam",ServiceUtility.chkNull(merparamP).toString().trim());
            intent.putExtra("orderid",ServiceUtility.chkNull(orderidP).toString().trim());
            intent.putExtra("merchant_param3",ServiceUtility.chkNull(recnohP).toString().trim());
            intent.putExtra("stuid",ServiceUtility.chkNull(stuidP).toString().trim());
            intent.putExtra("sub_account_id",ServiceUtility.chkNull(submerchantidP).toString().trim());
            intent.putExtra("tid",ServiceUtility.chkNull(tidP).toString().trim());
            intent.putExtra("billing_name",ServiceUtility.chkNull(billingnameP).toString().trim());
            // merchant_param2 carries cl_dbP, and merchant_param1 below carries the combined id
            // built in onCreate.
            intent.putExtra("merchant_param2",ServiceUtility.chkNull(cl_dbP).toString().trim());
            intent.putExtra("feetype",ServiceUtility.chkNull(feetypeP).toString().trim());
            intent.putExtra("stuclass",ServiceUtility.chkNull(stuclassP).toString().trim());
            intent.putExtra("accesscode",ServiceUtility.chkNull(accesscodeP).toString().trim());
            intent.putExtra("merchant_param1",ServiceUtility.chkNull(StuDeptIns3P).toString().trim());
            // merchant_param3 is put twice with the same value. An Intent keeps one value per key,
            // so this later put replaces the earlier one.
            intent.putExtra("merchant_param3",ServiceUtility.chkNull(recnohP).toString().trim());

            Log.d("Payment", "paynow" + intent);
            // Calling finish() after starting the web view removes this form from the back stack,
            // so going back from the payment page does not return to it.
            startActivity(intent);
            finish();
        } else {
            showToast("All parameters are mandatory.");
        }
    }

    /**
     * Every message is prefixed with Toast: and shown for the long duration.
     */
    public void showToast(String msg) {
        Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
    }

    private void init() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        Integer genOrderNo = ServiceUtility.randInt(0, 9999999);
    }

    /**
     * Closes the form without starting a payment. The View parameter is not read.
     */
    public void backButton(View view) {
        finish();
    }

}
