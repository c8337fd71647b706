/*
 * Shows a dialog with the payment details of one fee item. The item's particular, status and
 * identifiers arrive as fragment arguments, and its receipt details are fetched from the server.
 * onCreateView reads the arguments and hides the receipt rows unless the status is Paid. It then
 * builds a GET URL from the saved login preferences plus Insid and depid, and queues the request.
 * Both the success path and the error fallback pass a JSON string to setJSONData, which fills the
 * payment-mode, paid-date, cheque-date and cheque-number views. onResume stretches the dialog
 * window to full width.
 */
package com.landario.champ.SubFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.champ.AppController;
import com.landario.champ.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeDetailsDilog extends DialogFragment {

    TextView partic,mop,pd,cd,cn;
    /**
     * Row containers that are hidden together when the status is anything other than Paid.
     */
    RelativeLayout ck,ck1,toclick,dddt;

    String Insid,depid;
    TextView hdrtxt;
    /**
     * Parallel lists with one entry per receipt record, so index i in every list belongs to the
     * same record; setJSONData clears and refills them on each call.
     */
    ArrayList<String> Amount = new ArrayList<>();
    ArrayList<String> CqDt = new ArrayList<>();
    ArrayList<String> CqNo = new ArrayList<>();
    ArrayList<String> FeeRecId = new ArrayList<>();
    ArrayList<String> MOR = new ArrayList<>();
    ArrayList<String> RecDt = new ArrayList<>();
    ArrayList<String> ReceiptNo = new ArrayList<>();

    StringRequest jsonRequest;
    String Ins_Type,serurl;
    ImageView close;

    String Particular,Amt,Duedt,Status,cqdt,cqno,recdt,mor;

    private static final String TAG = "FeeDetailsDilog";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedetail_dilog, container, false);

        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        hdrtxt.setText("Payment Details");
        toclick = (RelativeLayout) view.findViewById(R.id.toclick);
        dddt = (RelativeLayout) view.findViewById(R.id.dddt);
        ck = (RelativeLayout) view.findViewById(R.id.ck);
        ck1 = (RelativeLayout) view.findViewById(R.id.ck1);

        close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Every value comes from the arguments Bundle, so the caller must supply one; a missing
        // key yields null.
        Particular = getArguments().getString("Particular");
        Amt        = getArguments().getString("Amt");
        Duedt      = getArguments().getString("Duedt");
        Status     = getArguments().getString("Status");
        cqdt       = getArguments().getString("cqdt");
        cqno       = getArguments().getString("cqno");
        recdt      = getArguments().getString("recdt");
        mor        = getArguments().getString("mor");
        Insid      = getArguments().getString("Insid");
        depid      = getArguments().getString("depid");

        Log.d(TAG, "onCreateView: "+Particular+"/"+Amt+"/"+Duedt+"/"+Status+"/"+cqdt+"/"+cqno+"/"+recdt+"/"+mor);

        partic = (TextView)view.findViewById(R.id.partic);
        mop    = (TextView)view.findViewById(R.id.mop);
        pd     = (TextView)view.findViewById(R.id.pd);
        cn     = (TextView)view.findViewById(R.id.cn);
        cd     = (TextView)view.findViewById(R.id.cd);

        partic.setText(Particular);

        // The comparison ignores case, so "paid" or "PAID" keep the rows visible; Status must be
        // non-null here.
        if(!Status.equalsIgnoreCase("Paid")){
            toclick.setVisibility(View.GONE);
            dddt.setVisibility(View.GONE);
            ck.setVisibility(View.GONE);
            ck1.setVisibility(View.GONE);
        }

        // Slides the header in from 500 px to the left over 900 ms, slowing as it arrives.
        ViewAnimator.animate(hdrtxt)
                .translationX(-500.0f, 0.0f)
                .decelerate()
                .duration(900)
                .start();



        //SharedPreferences
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // Each key defaults to null when absent, and string concatenation below would then put the
        // text "null" into the URL.
        Ins_Type = sharedPreferences.getString("Ins_Type", null);
        serurl = sharedPreferences.getString("serurl", null);

        final String Stuid = sharedPreferences.getString("Stuid", null);
        final String DbCnString = sharedPreferences.getString("DbCnString", null);

        // The parts are joined only by slashes, so serurl must end with one; with Stuid S1, Insid
        // 7, depid 3 and DbCnString X the result is serurl + "Getpartrecdtls/S1/7/3/X".
        final String urld = serurl + "Getpartrecdtls/" + Stuid + "/" + Insid + "/" + depid + "/" + DbCnString;
        Log.d(TAG, "GetpartrecdtlsResult: "+urld);
        jsonRequest = new StringRequest(Request.Method.GET, urld,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        try {
                            // setJSONData already catches its own errors, so this catch only
                            // guards the call itself.
                            setJSONData(json);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // On a network failure, falls back to a JSON string stored under "data" in the
                    // "FeeDetailsFragment" preferences; the default "no" means nothing is stored.
                    // If getActivity() is null because the dialog has gone, the empty catch drops
                    // the error.
                    SharedPreferences spref = getActivity().getSharedPreferences("FeeDetailsFragment", Context.MODE_PRIVATE);

                    String data = spref.getString("data", "no");
                    if (!data.equalsIgnoreCase("no")) {
                        setJSONData(data);
                    }
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            public Priority getPriority() {
                // IMMEDIATE asks Volley to serve this request ahead of lower-priority requests
                // waiting in the queue.
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "FeeDetailsFragment");



        return view;
    }

    private void setJSONData(String json){
        try {
            // The header changes before parsing, so it reads "Fee Details" even if the JSON then
            // fails to parse.
            hdrtxt.setText("Fee Details");
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500.0f, 0.0f)
                    .decelerate()
                    .duration(900)
                    .start();

            JSONObject jobject = new JSONObject(json);

            // Expects {"GetpartrecdtlsResult":[{"Amount":…,"CqDt":…,…}]}; a missing key makes
            // getString throw, which ends the loop early in the empty catch with the lists partly
            // filled.
            JSONArray jsonarray = jobject.getJSONArray("GetpartrecdtlsResult");
            Log.i("GetpartrecdtlsResult", jsonarray.toString());

            // Clearing first stops a second call from appending to records from an earlier one.
            Amount.clear();
            CqDt.clear();
            CqNo.clear();
            FeeRecId.clear();
            MOR.clear();
            RecDt.clear();
            ReceiptNo.clear();

            for(int i=0;i<jsonarray.length();i++){

                Amount.add(jsonarray.getJSONObject(i).getString("Amount").toString());
                CqDt.add(jsonarray.getJSONObject(i).getString("CqDt").toString());
                CqNo.add(jsonarray.getJSONObject(i).getString("CqNo").toString());
                FeeRecId.add(jsonarray.getJSONObject(i).getString("FeeRecId").toString());
                MOR.add(jsonarray.getJSONObject(i).getString("MOR").toString());
                RecDt.add(jsonarray.getJSONObject(i).getString("RecDt").toString());
                ReceiptNo.add(jsonarray.getJSONObject(i).getString("ReceiptNo").toString());

                // The views are overwritten on every pass, so after the loop they show the last
                // record; with an empty array they keep their layout defaults.
                mop.setText(MOR.get(i));
                pd.setText(RecDt.get(i));
                cd.setText(CqDt.get(i));
                cn.setText(CqNo.get(i));
            }



        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {

        // Sets the width to MATCH_PARENT so the dialog spans the screen, while the height still
        // wraps its content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getDialog().getWindow().setAttributes(params);
        super.onResume();
    }
}
