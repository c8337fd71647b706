/*
 * Collects a leave request in a dialog and sends it to the server. Tapping either date opens a
 * picker whose choice is stored in fromDate or toDate and shown as dd-MM-yyyy. Submit checks the
 * entry and then runs ApplyLeave off the main thread. When the reply's status is "1", the msg goes
 * to the target fragment through OpenGarEditDilogInterface and the dialog closes. Any other
 * outcome leaves the form open with a toast, so the opener must set a target that implements the
 * interface.
 */
package com.landario.champ.SubFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The "apply for leave" dialog opened from LeaveFragment: from date and to date (date pickers) and
 * a reason. It POSTs them to serurl + "Applyleave"; when the server accepts, it hands the server's
 * message to the target fragment (which shows it and reloads its list) and closes.
 */
public class BillSubFragment extends DialogFragment {
    private static final String TAG = "BillSubFragment";

    /**
     * Implemented by the fragment that opens this dialog (set with setTargetFragment).
     */
    public interface OpenGarEditDilogInterface {
        /**
         * Called with the server's msg only when the status is "1", just before the dialog
         * dismisses itself.
         */
        void openGarEditDilogdata(String msg);
    }

    TextView frdt, todt;
    EditText reason;
    Button submit, cancel;
    RotateLoading rotateLoading;
    /**
     * Both stay null until the user picks a date, and submit refuses to send while either is null.
     */
    Calendar fromDate, toDate;
    /**
     * Read from loginSaved when the view is created. DbCnString defaults to "", so the replace in
     * doInBackground always has a string, while serurl and stuid may be null.
     */
    String serurl, stuid, DbCnString;

    /**
     * Locale.US keeps the digits ASCII whatever the device locale. The same format fills the
     * labels and the dates that are posted.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    public BillSubFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_sub, container, false);

        frdt = (TextView) view.findViewById(R.id.frdt);
        todt = (TextView) view.findViewById(R.id.todt);
        reason = (EditText) view.findViewById(R.id.reason);
        submit = (Button) view.findViewById(R.id.submit);
        cancel = (Button) view.findViewById(R.id.cancel);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);

        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = prefs.getString("serurl", null);
        stuid = prefs.getString("Stuid", null);
        DbCnString = prefs.getString("DbCnString", "");

        frdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        todt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sReason = reason.getText().toString().trim();
                // A reason of only spaces trims to empty and counts as missing.
                if (fromDate == null || toDate == null || sReason.isEmpty()) {
                    Toast.makeText(getActivity(), "From date, To date and Reason are required !!!", Toast.LENGTH_SHORT).show();
                } else if (toDate.before(fromDate)) {
                    Toast.makeText(getActivity(), "To date must not be before From date !!!", Toast.LENGTH_SHORT).show();
                } else {
                    // The task receives three strings in a fixed order (from, to, reason), and
                    // doInBackground reads them as arg0[0], arg0[1] and arg0[2].
                    new ApplyLeave().execute(dateFormat.format(fromDate.getTime()),
                            dateFormat.format(toDate.getTime()), sReason);
                }
            }
        });

        return view;
    }

    /**
     * Opens the date picker for the from date (true) or the to date (false), starting on the date
     * already chosen, else today.
     */
    private void pickDate(final boolean from) {
        // Opens on the date already picked for this field. An unset to date opens on the chosen
        // from date, or on today if neither is set. For example, with from set to 10-06 and to
        // unset, the to picker starts on 10 June.
        Calendar start = from ? fromDate : toDate;
        if (start == null) {
            start = from || fromDate == null ? Calendar.getInstance() : fromDate;
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes the time fields, so two picks of the same day are equal instants
                // and before() treats them as equal.
                picked.clear();
                // monthOfYear is stored as given, the same zero-based form the picker was started
                // with from Calendar.MONTH.
                picked.set(year, monthOfYear, dayOfMonth);
                if (from) {
                    fromDate = picked;
                    frdt.setText(dateFormat.format(picked.getTime()));
                } else {
                    toDate = picked;
                    todt.setText(dateFormat.format(picked.getTime()));
                }
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(Color.parseColor("#125688"));
        datePickerDialog.setTitle(from ? "From date" : "To date");
        // Shown on the child fragment manager, so the picker belongs to this dialog rather than to
        // the activity.
        datePickerDialog.show(getChildFragmentManager(), "Datepickerdialog");
    }

    /**
     * POSTs {"stuid","frdt","todt","reason","DBPath"} to serurl + "Applyleave" and reads
     * {"ApplyleaveResult":{"status","msg"}}. Returns the reply body, or null on any failure.
     */
    private class ApplyLeave extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Submit stays disabled while the request runs, so repeated taps cannot send the same
            // leave twice. onPostExecute enables it again.
            submit.setEnabled(false);
            rotateLoading.start();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // The saved DB string has its spaces as %20 (for URL paths); the body takes the
                // plain form, as in ProfileNewActivity's Updstuprofile.
                String DbCoString = DbCnString.replace("%20", " ");

                JSONStringer leaveJson = new JSONStringer()
                        .object()
                        .key("stuid").value(stuid)
                        .key("frdt").value(arg0[0])
                        .key("todt").value(arg0[1])
                        .key("reason").value(arg0[2])
                        .key("DBPath").value(DbCoString)
                        .endObject();

                String url = serurl + "Applyleave";
                Log.d("url", url);
                Log.d("urldata", leaveJson.toString());
                HttpPost request = new HttpPost(url.trim());
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                request.setEntity(new StringEntity(leaveJson.toString(), "UTF-8"));
                HttpResponse httpResponse = new DefaultHttpClient().execute(request);
                // Only HTTP 200 returns the body. Any other status, or any exception above,
                // returns null. The JSON parse in onPostExecute then fails, and the user sees the
                // "try again" toast.
                int code = httpResponse.getStatusLine().getStatusCode();
                String data = convertInputStreamToString(httpResponse.getEntity().getContent());
                Log.d("url", code + " " + data);
                return code == 200 ? data : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // The dialog may have been closed while the request ran.
            if (!isAdded()) {
                return;
            }
            rotateLoading.stop();
            submit.setEnabled(true);
            try {
                JSONObject result = new JSONObject(data).getJSONObject("ApplyleaveResult");
                String status = result.getString("status");
                String msg = result.getString("msg");
                if (status.equals("1")) {
                    ((OpenGarEditDilogInterface) getTargetFragment()).openGarEditDilogdata(msg);
                    dismiss();
                } else {
                    // Refused by the server: keep the form so the entry can be corrected.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Leave not applied, try again...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lines are joined with no separator, which leaves a JSON reply intact but drops line breaks
     * inside it.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        inputStream.close();
        return result.toString();
    }
}
