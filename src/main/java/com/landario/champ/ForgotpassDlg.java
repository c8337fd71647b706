/*
 * Sends a forgot-password request and shows the server's answer inside the dialog. onCreateView
 * reads serurl and wires the send and close buttons. attemptSend checks the school id and the
 * mobile number, clears the old message, shows a blocking progress dialog and starts Task. Task
 * posts the two values off the main thread. Its onPostExecute always closes the progress dialog,
 * but updates the message only while the dialog is still attached.
 */
package com.landario.champ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * Forgot-password dialog on the login screen: asks for the school id and the registered mobile
 * and POSTs them to serurl + "mychampforgotpass"; the server's message is shown in the dialog.
 */
public class ForgotpassDlg extends DialogFragment {

    private static final String TAG = "ForgotpassDlg";
    String serurl;
    EditText schoolid, mobile;
    TextView msgtxt;
    Button send, close;
    private ProgressDialog pDialog;

    public ForgotpassDlg() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgotpass_dilog, container, false);
        SharedPreferences sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", null);

        schoolid = view.findViewById(R.id.forgot_schoolid);
        mobile = view.findViewById(R.id.forgot_mobile);
        msgtxt = view.findViewById(R.id.forgot_msg);
        send = view.findViewById(R.id.btn_forgot_send);
        close = view.findViewById(R.id.btn_forgot_close);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSend();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    private void attemptSend() {
        schoolid.setError(null);
        mobile.setError(null);

        // Both inputs are trimmed, so leading or trailing spaces neither fail the checks nor reach
        // the server.
        String sc_id = schoolid.getText().toString().trim();
        String username = mobile.getText().toString().trim();

        if (TextUtils.isEmpty(sc_id)) {
            schoolid.setError(getString(R.string.error_id_required));
            schoolid.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(username)) {
            mobile.setError(getString(R.string.error_user_required));
            mobile.requestFocus();
            return;
        }
        // The mobile number must be exactly ten digits after trimming. For example, "98765 4321"
        // has eleven characters with an inner space and is rejected.
        if (username.length() != 10 || !TextUtils.isDigitsOnly(username)) {
            mobile.setError(getString(R.string.error_invalid_password));
            mobile.requestFocus();
            return;
        }

        // Clears the previous attempt's message so it is not read as the result of this one.
        msgtxt.setText("");
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        new Task().execute(sc_id, username);
    }

    class Task extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... strings) {
            JsonObject jsonParam = new JsonObject();
            // Index 0 is the school id and index 1 the mobile number, in the order attemptSend
            // passed them.
            jsonParam.addProperty("scode", strings[0]);
            jsonParam.addProperty("username", strings[1]);
            return JsonPost.post(serurl + "mychampforgotpass", jsonParam);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The progress dialog is closed before this check, so it does not stay up when the
            // dialog was closed during the request.
            if (!isAdded()) {
                return;
            }
            try {
                JSONObject result = new JSONObject(s).getJSONObject("ForgotPasswordResult");
                String status = result.optString("status");
                String msg = result.optString("msg");
                // The message stays in the dialog until the user closes it.
                msgtxt.setTextColor(ContextCompat.getColor(getActivity(),
                        status.equals("1") ? R.color.btngrn : R.color.holo_red_light));
                msgtxt.setText(msg);
            } catch (Exception e) {
                // Covers a reply that is not a JSON object holding ForgotPasswordResult.
                msgtxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_red_light));
                msgtxt.setText("Something went wrong Try again later !!!");
            }
        }
    }
}
