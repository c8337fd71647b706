/*
 * Shows the payment modes and their processing fees: onCreateView fetches them from serurl +
 * "paymentcharges", caches the raw reply and hands it to setJSONData, which turns each entry into
 * a Payterm_RecyclerView.Paytermlist and binds the list to the RecyclerView. Tapping the back row
 * or pressing back opens a new fee-details screen in frame_container. The server base URL and
 * institution type are read from the "loginSaved" preferences in onCreateView and used again by
 * onResume.
 */
package com.landario.champ.FeeDetails;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.champ.AppController;
import com.landario.champ.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentTerms_Fragment extends Fragment{
    RecyclerView paytermRecycle;
    String clcd, stuid, Ins_Type, serurl;
    StringRequest jsonRequest;
    SharedPreferences sp;
    TextView backtext, hdrtxtpay;
    LinearLayout Paymentterms;
    /**
     * Created once with the fragment and reused by each setJSONData call; setRecycleView gives the
     * adapter this same list.
     */
    private List<Payterm_RecyclerView.Paytermlist> paytermList = new ArrayList<>();
    String acadmicyear;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_payment_terms,container,false);

        backtext = (TextView)v.findViewById(R.id.backtext);
        backtext.setText("<< Back to Fee Details");
        paytermRecycle = (RecyclerView)v.findViewById(R.id.paytermRecycle);
        hdrtxtpay = (TextView)v.findViewById(R.id.hdrtxtpay);
        Paymentterms = (LinearLayout)v.findViewById(R.id.Paymentterms);

        Paymentterms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new fee-details fragment rather than popping back, and adds this
                // transaction to the back stack.
                FeeDetailsFreagment_new feeDetailsFreagment = new FeeDetailsFreagment_new();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, feeDetailsFreagment, "findThisFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });



        sp = getActivity().getSharedPreferences("loginSaved",Context.MODE_PRIVATE);
        Ins_Type = sp.getString("Ins_Type", null);
        serurl = sp.getString("serurl", null);
        stuid = sp.getString("Stuid", null);
        clcd = sp.getString("id", null);
        final String dbcon = sp.getString("DbCnString", null);


        // The URL carries no student id or connection string, unlike the fee request.
        String RateCharts = serurl + "paymentcharges";
        Log.d("TAG", "onCreateView: "+RateCharts);
        jsonRequest = new StringRequest(Request.Method.GET, RateCharts, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("paymentcharges",response);
                try {

                    // commit() writes the raw reply synchronously, before parsing, so it is stored
                    // even if parsing fails.
                    SharedPreferences pref = getActivity().getSharedPreferences("RateCharts", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("data", response);
                    editor.commit();
                    setJSONData(response);
                } catch (Exception e) {
                  e.printStackTrace();
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs, so a first load that fails shows no rows.
                Log.d("TAG", "onErrorResponse: "+error);

            }

        }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "RateCharts");



        return v;
    }


    /**
     * Lists one row per entry in "getpaymentrequestdataResult", in place of the rows shown before.
     * Parse errors are silently dropped, so any rows added before the failure stay in place.
     */
    public void setJSONData(String response) {


        try {


            hdrtxtpay.setText("Terms & Conditions");
            // Slides the header in from 500 px to the left over 900 ms, slowing toward the end.
            ViewAnimator.animate(hdrtxtpay).translationX(-500, 0).decelerate().duration(900).start();

            JSONObject jsonObj = new JSONObject(response);
            JSONArray dataArray = jsonObj.getJSONArray("getpaymentrequestdataResult");
            // paytermList is a field that outlives the view, so the rows of an earlier load go.
            paytermList.clear();

            for (int i=0; i< dataArray.length(); i++){

                // Each entry needs string fields "paymentmode" and "ProcesssingFee"; a missing key
                // throws and ends the loop.
                JSONObject jsonObject = dataArray.getJSONObject(i);
                Payterm_RecyclerView.Paytermlist payterm = new Payterm_RecyclerView.Paytermlist();
                payterm.setPaymentmode(jsonObject.getString("paymentmode"));
                payterm.setProcesssingFee(jsonObject.getString("ProcesssingFee"));
                paytermList.add(payterm);
            }
            setRecycleView(paytermList);


        } catch (Exception e) {
        }
    }

    private void setRecycleView(List<Payterm_RecyclerView.Paytermlist> paytermList) {

        // Builds a new adapter and layout manager on every call, so each load rebinds the whole
        // list.
        Payterm_RecyclerView myadapter = new Payterm_RecyclerView(getActivity(),paytermList);
        paytermRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        paytermRecycle.setAdapter(myadapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus on the root view lets it receive the back key handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        // Both branches open the same fee-details screen; Ins_Type must be non-null, since a
        // missing value throws on equals.
        if (Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        Fragment fr = new FeeDetailsFreagment_new();
                        // Replaces without a back-stack entry, so the new fee screen's own back
                        // handling decides what comes next.
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, fr).commit();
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
                        Fragment fr = new FeeDetailsFreagment_new();
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, fr).commit();
                        return true;
                    }

                    return false;
                }
            });
        }

    }

}
