/*
 * Shows and hides a single blocking progress dialog held in a static field. showLoadingDialog
 * builds a new dialog only when none is showing, and cancelLoading closes it and clears the field.
 */
package com.landario.champ.payment.utility;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    static ProgressDialog progressDialog;

    public static void showLoadingDialog(Context context, String message) {
        // A call made while a dialog is already showing does nothing, so the new message is not
        // displayed.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Cancels the dialog if it is showing, and lets go of it and its screen.
     */
    public static void cancelLoading() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
        progressDialog = null;
    }
}
