/*
 * A leave form dialog that POSTs a date range and a reason as a JSON body, together with the
 * student id from the "loginSaved" preferences. Both date fields open the same kind of date
 * picker. The picker's arguments record which field opened it, and onDateSet writes the formatted
 * date into that field. applyLeave checks the fields in order and disables the apply button while
 * its request runs; both listeners enable it again. On success the dialog calls the target
 * fragment through OpenGarEditDilogInterface before dismissing itself.
 */
package com.landario.champ.SubFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The transport leave form (opened by LeaveTransportFragment): from date, to date and reason,
 * POSTed as JSON to the transport API. On success the target fragment reloads its history.
 */
public class TransportDilog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /** Implemented by the opener (the target fragment) to reload after a leave is applied. */
    public interface OpenGarEditDilogInterface {
        /**
         * Called only after the server reports status "1", and only if the target fragment
         * implements this interface.
         */
        void openGarEditDilogdata();
    }

    private final static String TAG = "TransportDilog";
    EditText fromdate, todate, reason;
    Button apply, cancel;
    RotateLoading rotateLoading;
    /**
     * Read once when the view is created. It is null if the preference is absent.
     */
    String stuid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transport_dilog, container, false);
        fromdate = rootView.findViewById(R.id.fromdate);
        todate = rootView.findViewById(R.id.todate);
        reason = rootView.findViewById(R.id.reason);
        apply = rootView.findViewById(R.id.btn_apply);
        cancel = rootView.findViewById(R.id.btn_cancel);
        rotateLoading = rootView.findViewById(R.id.rotateloading);

        SharedPreferences pref = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        stuid = pref.getString("Stuid", null);

        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 marks the from-date field and 2 marks the to-date field. onDateSet reads the
                // value back to choose where the date goes.
                pickDate(1);
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(2);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLeave();
            }
        });
        return rootView;
    }

    /**
     * Opens a picker set to today. whichone travels in the picker's own arguments, so the single
     * onDateSet callback can tell the two fields apart.
     */
    private void pickDate(int whichone) {
        Bundle bundle = new Bundle();
        bundle.putInt("whichone", whichone);
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(TransportDilog.this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        // The picker closes when the activity pauses instead of staying across the pause.
        datePickerDialog.dismissOnPause(true);
        datePickerDialog.setArguments(bundle);
        datePickerDialog.setAccentColor(Color.parseColor("#125688"));
        datePickerDialog.setTitle("Pick Date");
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from zero, hence the +1. Locale.US keeps the digits ASCII. Month
        // index 0 and day 5 give "-01-05" after a four-digit, zero-padded year.
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
        Bundle bundle = view.getArguments();
        // Any value other than 2, including missing arguments, fills the from-date field.
        if (bundle != null && bundle.getInt("whichone") == 2) {
            todate.setText(date);
            // Clears an error left on this field by a failed apply.
            todate.setError(null);
        } else {
            fromdate.setText(date);
            fromdate.setError(null);
        }
    }

    private void applyLeave() {
        // Values are trimmed, so blank input counts as empty. Only the first empty field, checked
        // in the order from, to, reason, gets an error, and nothing is sent.
        final String frdt = fromdate.getText().toString().trim();
        final String todt = todate.getText().toString().trim();
        final String rsn = reason.getText().toString().trim();
        if (frdt.isEmpty()) {
            fromdate.setError("Pick the from date");
            return;
        }
        if (todt.isEmpty()) {
            todate.setError("Pick the to date");
            return;
        }
        if (rsn.isEmpty()) {
            reason.setError("Enter the reason");
            // Only the reason field takes focus; the date fields get just the error mark.
            reason.requestFocus();
            return;
        }

        final String body;
        try {
            JSONObject json = new JSONObject();
            // Android's JSONObject.put with a null value removes the key, so a missing stuid is
            // left out of the body.
            json.put("stuid", stuid);
            json.put("frdt", frdt);
            json.put("todt", todt);
            json.put("reason", rsn);
            body = json.toString();
        } catch (Exception e) {
            // If building the body throws, the method returns without sending and without any
            // message.
            return;
        }

        String url = "https://school-portal.example/api/v1/applyleave";
        Log.d("url", url + " " + body);
        // Disabled before queueing, so repeated taps cannot send the same form twice until a
        // listener runs.
        apply.setEnabled(false);
        rotateLoading.start();
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("url", response);
                        rotateLoading.stop();
                        // The button is enabled again before the isAdded check, so the check does
                        // not skip this step.
                        apply.setEnabled(true);
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.optString("status");
                            String msg = object.optString("msg");
                            // Only status "1" counts as success. Any other value, including a
                            // missing status that optString turns into "", shows the server's msg
                            // or the default failure text.
                            if (status.equals("1")) {
                                Toast.makeText(getActivity(), msg.isEmpty() ? "Leave applied" : msg, Toast.LENGTH_SHORT).show();
                                // The target fragment is whatever the opener set. If there is
                                // none, or it does not implement the interface, the dialog only
                                // dismisses.
                                Fragment target = getTargetFragment();
                                if (target instanceof OpenGarEditDilogInterface) {
                                    ((OpenGarEditDilogInterface) target).openGarEditDilogdata();
                                }
                                dismiss();
                            } else {
                                Toast.makeText(getActivity(), msg.isEmpty() ? "Leave not applied" : msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Something went wrong Try again later !!!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rotateLoading.stop();
                apply.setEnabled(true);
                if (!isAdded()) {
                    return;
                }
                if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                    Toast.makeText(getActivity(), "Something went wrong Try again later !!!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "No internet connection !!!", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                // The JSON content type matches the body below. Volley sends the bytes returned by
                // getBody instead of the form parameters.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Encoded as UTF-8, which matches the charset named in the content type.
                return body.getBytes(StandardCharsets.UTF_8);
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);
    }
}
