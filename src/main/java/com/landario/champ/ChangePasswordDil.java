/*
 * Runs the password change in three steps. onCreateView reads the saved login values and wires the
 * two buttons. attemptChange checks the fields locally, blocks the screen with a progress dialog
 * and starts Task. Task sends the request off the main thread, and its onPostExecute closes the
 * progress dialog and reports the server's answer. The application context is captured up front,
 * so the saved-password update and the toasts still work after the dialog has closed.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * Dialog that changes the logged-in user's password: POST serurl + "mychampchangepass" with
 * {"username","oldpassword","newpassword","scode"}; on status "1" the new password is saved to
 * loginSaved "password".
 */
public class ChangePasswordDil extends DialogFragment {

    private static final String TAG = "ChangePasswordDil";
    String serurl, username, password, scode;
    EditText oldpass, newpass, confirmpass;
    Button change, cancel;
    private ProgressDialog pDialog;
    /**
     * Used in onPostExecute in place of getActivity(), which returns null once the dialog is
     * detached.
     */
    Context appContext;

    public ChangePasswordDil() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password_dilog, container, false);
        appContext = getActivity().getApplicationContext();
        SharedPreferences sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", null);
        username = sp.getString("username", null);
        password = sp.getString("password", null);
        // The school code is stored under the loginSaved key "id".
        scode = sp.getString("id", null);

        oldpass = view.findViewById(R.id.oldpass);
        newpass = view.findViewById(R.id.newpass);
        confirmpass = view.findViewById(R.id.confirmpass);
        change = view.findViewById(R.id.btn_changepass);
        cancel = view.findViewById(R.id.btn_cancelpass);

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptChange();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * The checks run in order and stop at the first failure, so only one field is flagged at a
     * time. For example, an empty old password with mismatched new ones flags only the old field.
     */
    private void attemptChange() {
        oldpass.setError(null);
        newpass.setError(null);
        confirmpass.setError(null);

        String oldp = oldpass.getText().toString();
        String newp = newpass.getText().toString();
        String confp = confirmpass.getText().toString();

        if (TextUtils.isEmpty(oldp)) {
            oldpass.setError(getString(R.string.error_pass_required));
            oldpass.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(newp)) {
            newpass.setError(getString(R.string.error_pass_required));
            newpass.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(confp)) {
            confirmpass.setError(getString(R.string.error_pass_required));
            confirmpass.requestFocus();
            return;
        }
        // If no password is saved, password is null and equals returns false, so every attempt
        // stops here.
        if (!oldp.equals(password)) {
            oldpass.setError("Old password is not correct");
            oldpass.requestFocus();
            return;
        }
        // The two new entries must match exactly, case included; no other rule on the new password
        // is checked.
        if (!newp.equals(confp)) {
            confirmpass.setError("Passwords do not match");
            confirmpass.requestFocus();
            return;
        }

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Changing password...");
        pDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot leave the dialog while Task runs; onPostExecute
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.show();
        // doInBackground reads the arguments by index: 0 username, 1 old password, 2 new password,
        // 3 school code.
        new Task().execute(username, oldp, newp, scode);
    }

    class Task extends AsyncTask<String, Integer, String> {
        /**
         * Keeps the exact new password that was sent, so what is saved does not depend on the
         * field's text changing later.
         */
        String newPassword;

        protected String doInBackground(String... strings) {
            newPassword = strings[2];
            JsonObject jsonParam = new JsonObject();
            jsonParam.addProperty("username", strings[0]);
            jsonParam.addProperty("oldpassword", strings[1]);
            jsonParam.addProperty("newpassword", strings[2]);
            jsonParam.addProperty("scode", strings[3]);
            return JsonPost.post(serurl + "mychampchangepass", jsonParam);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                // A reply that is not a JSON object holding ChangePasswordResult throws here and
                // ends in the generic toast.
                JSONObject result = new JSONObject(s).getJSONObject("ChangePasswordResult");
                String status = result.optString("status");
                String msg = result.optString("msg");
                // Only the exact string "1" counts as success. A missing status reads as "" and is
                // treated as a failure, showing the server's msg, which may be empty.
                if (status.equals("1")) {
                    SharedPreferences.Editor edt = appContext.getSharedPreferences("loginSaved", Context.MODE_PRIVATE).edit();
                    edt.putString("password", newPassword);
                    // commit writes synchronously, so the new password is stored before the toast
                    // and dismiss.
                    edt.commit();
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                    // dismiss is skipped when the dialog is no longer attached to its activity.
                    if (isAdded()) {
                        dismiss();
                    }
                } else {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(appContext, "Something went wrong Try again later !!!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
