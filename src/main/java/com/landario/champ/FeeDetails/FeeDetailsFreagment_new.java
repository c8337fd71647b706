/*
 * Shows a student's fee breakdown: it fetches the fee structure for the stored student id, saves
 * the raw reply, and renders it, falling back to the saved reply when the request fails.
 * setJSONData splits the rows into Academic, Books and Transport groups for a two-level list built
 * by CustomAdapter, while any other row fills the total, paid and balance labels. A second request
 * loads academic years into the parallel AyName and AyId lists that back the spinner, so a chosen
 * position maps to its id. Login settings read in onCreateView (server base URL, student id,
 * institution type) are shared by both requests and by onResume's back-key handling.
 */
package com.landario.champ.FeeDetails;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.responseModel.GetFeeStruct;
import com.landario.champ.responseModel.GetFeeStructModel;
import com.landario.champ.responseModel.GetFeeStructResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeDetailsFreagment_new extends Fragment {


    ListView listView;
    /**
     * All of these are set from SharedPreferences in onCreateView except check, which the spinner
     * listener sets to the AyId of the chosen position; missing login keys stay null, and string
     * concatenation then puts the text "null" into the request URLs.
     */
    String acadmicyear, stuid, Ins_Type, serurl, clcd, check;
    /**
     * Holds only the latest request built: onCreateView queues the fee request, then
     * GetAcYearResult reassigns the field, and the request already queued keeps running.
     */
    StringRequest jsonRequest;
    CoordinatorLayout coordinatorLayout;
    CustomAdapter adapter;
    SharedPreferences sp, sp1;
    /**
     * Every setJSONData call replaces this with a new list, and CustomAdapter reads the field
     * directly, so it counts and binds the groups from the latest parse.
     */
    ArrayList<GetFeeStructModel> getFeeStructModelList;
    CustomAdapterFee customAdapterFee;
    TextView txtaca, hdrtxt, totalfee_tv, paidfee_tv, balfee_tv, rs4, rs5, rs6, paymentterms;
    Spinner spinnerCustom;
    /**
     * Parallel lists filled by SetJsonAy: AyName.get(i) is the label at spinner position i and
     * AyId.get(i) is its id.
     */
    ArrayList<String> AyId = new ArrayList();
    ArrayList<String> AyName = new ArrayList();
    CustomAdapter adapter1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_fee_details_new, container, false);

        rs4 = (TextView) v.findViewById(R.id.rs4);
        rs5 = (TextView) v.findViewById(R.id.rs5);
        rs6 = (TextView) v.findViewById(R.id.rs6);
        rs4.setText(R.string.Rs);
        rs5.setText(R.string.Rs);
        rs6.setText(R.string.Rs);
        listView = (ListView) v.findViewById(R.id.listview);
        hdrtxt = (TextView) v.findViewById(R.id.hdrtxtfee);
        totalfee_tv = (TextView) v.findViewById(R.id.totalfee_tv);
        paidfee_tv = (TextView) v.findViewById(R.id.paidfee_tv);
        balfee_tv = (TextView) v.findViewById(R.id.balfee_tv);
        paymentterms = (TextView) v.findViewById(R.id.paymentterms);
        // Looked up in the hosting activity, not in this fragment's layout, so the error snackbars
        // anchor to the activity's coordinator.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);

        paymentterms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The payment-terms screen replaces this one in frame_container, and the
                // transaction is added to the back stack.
                PaymentTerms_Fragment paymentTermsFragment = new PaymentTerms_Fragment();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, paymentTermsFragment, "findThisFragment")
                        .addToBackStack(null)
                        .commit();

            }
        });

        spinnerCustom = (Spinner) v.findViewById(R.id.spinnerAy);
        spinnerCustom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Never consume the touch; the spinner handles it itself
                return false;
            }
        });
        spinnerCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Relies on AyId being index-aligned with the AyName list the spinner shows, so
                // position 2 picks the third id.
                check = AyId.get(i);
                Log.d("TAG", "onItemSelected: " + AyId.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp1 = getActivity().getSharedPreferences("acadmicyear", Context.MODE_PRIVATE);
        acadmicyear = sp1.getString("acadmicyear", "");


        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = sp.getString("Ins_Type", null);
        serurl = sp.getString("serurl", null);
        stuid = sp.getString("Stuid", null);
        clcd = sp.getString("id", null);
        final String dbcon = sp.getString("DbCnString", null);

        // Example: with serurl "S/", Stuid "7" and DbCnString "D" the URL is "S/StuFeestruct/7/D";
        // the connection string travels as a path segment without encoding.
        String StuFeestruct = serurl + "StuFeestruct/" + stuid + "/" + dbcon;
        Log.d("TAG", "StuFeestruct: " + StuFeestruct);

        jsonRequest = new StringRequest(Request.Method.GET, StuFeestruct,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The raw reply is saved under "data" before parsing, so the error
                            // path below can redraw the last successful reply even if this one
                            // fails to parse.
                            SharedPreferences pref = getActivity().getSharedPreferences("FeeDetailsFragment", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("data", response);
                            editor.apply();
                            setJSONData(response);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Any exception in this block, such as the one thrown when getActivity() returns
                // null after the fragment is detached, is swallowed by the empty catch below.
                try {


                    // Fall back to the last cached response
                    String dataFeeDetailsFragment = getActivity().getSharedPreferences("FeeDetailsFragment", Context.MODE_PRIVATE).getString("data", "no");
                    // The default "no" means nothing was ever saved, so nothing is redrawn; a
                    // saved reply is drawn before the snackbar appears.
                    if (!dataFeeDetailsFragment.equalsIgnoreCase("no")) {
                        setJSONData(dataFeeDetailsFragment);
                    }


                    // Both branches build the same red, indefinite snackbar; the connectivity
                    // check only picks the message, so a failure while online reads as "Something
                    // is wrong".
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);

                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);

                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    }

                } catch (Exception e) {
                }

            }
        }) {
            // Volley takes higher-priority requests from its queue first, and IMMEDIATE is its
            // highest level.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, "FeeDetailsFragment");


        // The academic-year request is queued right after the fee request; the replies may arrive
        // in either order, and each updates separate views.
        GetAcYearResult("response");
        return v;
    }


    public void setJSONData(String response) {


        try {
            hdrtxt.setText("Fee Details");
            // Slides the header in from 500 px to the left over 900 ms.
            ViewAnimator.animate(hdrtxt).translationX(-500, 0).accelerate().duration(900).start();
            Gson gson = new Gson();
            GetFeeStruct result = gson.fromJson(response, GetFeeStruct.class);
            // A null result or list throws here and lands in the catch below, leaving the previous
            // list and totals on screen.
            ArrayList<GetFeeStructResult> getFeeStructResultList = result.getGetFeeStructResult();

            getFeeStructModelList = new ArrayList<>();
            ArrayList<GetFeeStructResult> getAcademicList = new ArrayList<>();
            ArrayList<GetFeeStructResult> getBooksList = new ArrayList<>();
            ArrayList<GetFeeStructResult> getTransportList = new ArrayList<>();
            // A fresh object, so the labels have something to read on passes made before any
            // totals row is met.
            GetFeeStructResult feeTotals = new GetFeeStructResult();


            for (int i = 0; i < getFeeStructResultList.size(); i++) {

                // Matching ignores case, so "ACADEMIC" joins the Academic group; a row whose
                // department is null throws and aborts the rest of the parse.
                if (getFeeStructResultList.get(i).getDeptnm().equalsIgnoreCase("Academic")) {
                    getAcademicList.add(getFeeStructResultList.get(i));
                } else if (getFeeStructResultList.get(i).getDeptnm().equalsIgnoreCase("Books")) {
                    getBooksList.add(getFeeStructResultList.get(i));
                } else if (getFeeStructResultList.get(i).getDeptnm().equalsIgnoreCase("Transport")) {
                    getTransportList.add(getFeeStructResultList.get(i));
                } else {
                    // Any other department carries the overall totals
                    feeTotals = getFeeStructResultList.get(i);
                }

                // Rewritten on every pass, so the labels end with the last totals row seen.
                // Example: rows Academic, Total, Books show the fresh default object after the
                // first pass, then Total's values, which the Books pass writes again from the same
                // object.
                totalfee_tv.setText(feeTotals.getAmt());
                paidfee_tv.setText(feeTotals.getPaid());
                balfee_tv.setText(feeTotals.getBalance());
            }
            Log.e("getAcademicList", getAcademicList.size() + "Q");

            // Groups enter the list in the fixed order Academic, Books, Transport, and an empty
            // group is left out, so the list holds zero to three entries; each group's class name
            // comes from its first row.
            if (getAcademicList.size() > 0) {
                GetFeeStructModel getFeeAcadStr = new GetFeeStructModel();
                getFeeAcadStr.setTitle("Academic");
                getFeeAcadStr.setClassName(getAcademicList.get(0).getClName());
                getFeeAcadStr.setGetFeeStructResults(getAcademicList);
                getFeeStructModelList.add(getFeeAcadStr);
            }

            if (getBooksList.size() > 0) {
                GetFeeStructModel getFeeBooksStr = new GetFeeStructModel();
                getFeeBooksStr.setTitle("Books");
                getFeeBooksStr.setClassName(getBooksList.get(0).getClName());
                getFeeBooksStr.setGetFeeStructResults(getBooksList);
                getFeeStructModelList.add(getFeeBooksStr);
            }

            if (getTransportList.size() > 0) {
                GetFeeStructModel getFeeTransportStr = new GetFeeStructModel();
                getFeeTransportStr.setTitle("Transport");
                getFeeTransportStr.setClassName(getTransportList.get(0).getClName());
                getFeeTransportStr.setGetFeeStructResults(getTransportList);
                getFeeStructModelList.add(getFeeTransportStr);
            }

            adapter = new CustomAdapter(getActivity());
            // post queues the adapter swap on the list's message queue, so it runs after the
            // current work instead of inline.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    Log.d("listView", String.valueOf(adapter));
                }
            });


        } catch (Exception e) {
            // A failure part way leaves the labels with whatever the loop last wrote and the list
            // with its former adapter.
            Log.e("tryError", e.toString());
        }
    }


    /**
     * Loads the academic years from serurl + "GetAcYear" and fills the spinner; a failed request
     * changes nothing, since the error listener is empty.
     */
    public void GetAcYearResult(String checkret9) {
        String URLAy = serurl + "GetAcYear";
        Log.d("GetAcYear", URLAy);
        jsonRequest = new StringRequest(Request.Method.GET, URLAy,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // getActivity() returns null once the fragment is detached, so a late
                        // response is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // The reply is saved under "data" in "FeePaymentAy" before it is parsed.
                        SharedPreferences pref1 = getActivity().getSharedPreferences("FeePaymentAy", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = pref1.edit();
                        editor1.putString("data", response);
                        editor1.apply();
                        SetJsonAy(response);

                        // The adapter is handed AyName itself, not a copy, so it shows whatever
                        // SetJsonAy has just put into that list.
                        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getContext(), AyName);
                        spinnerCustom.setAdapter(customSpinnerAdapter);


                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {


            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, "FeePaymentAy");


    }

    private void SetJsonAy(String response) {

        try {

            // Expects an object whose "GetAcYearResult" array holds objects with string fields
            // "AyName" and "AyId"; a missing key throws, the trace is printed, and the lists keep
            // what was added before the failure.
            JSONObject jsonObj = new JSONObject(response);
            JSONArray acYears = jsonObj.getJSONArray("GetAcYearResult");

            // Both lists are cleared, so after a reload the indexes still line up with the names.
            AyName.clear();
            AyId.clear();
            int i;
            for (i = 0; i < acYears.length(); i++) {
                JSONObject jb = acYears.getJSONObject(i);

                AyName.add(jb.getString("AyName"));
                AyId.add(jb.getString("AyId"));

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive the key events handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        // Ins_Type was read with a null default, so a missing value throws a NullPointerException
        // here; only the exact, case-sensitive "College" picks the college home screen.
        if (Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Acting only on ACTION_UP and returning true means one back press navigates
                    // once and the activity does not also handle it.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        Fragment fr = new HomeFragmentNewClg();
                        // The home screen replaces this one without a back-stack entry.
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
                        Fragment fr = new HomeFragmentNew();
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, fr).commit();
                        return true;
                    }

                    return false;
                }
            });
        }

    }

    /**
     * Outer list adapter: one row per fee group, each row holding a nested list of that group's
     * fee rows.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;


        public CustomAdapter(FragmentActivity mainActivity) {
            context = mainActivity;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return getFeeStructModelList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the group object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View vi, ViewGroup parent) {

            View v = vi;
            ViewHolder holder = null;

            // Reuses the row view and its ViewHolder when the list passes one back, so
            // findViewById runs once per inflated row.
            if (v == null) {
                v = inflater.inflate(R.layout.feedetails_row, null);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            try {
                holder.acad_tv.setText(getFeeStructModelList.get(i).getTitle());
                holder.sem_tv.setText(getFeeStructModelList.get(i).getClassName());

                Log.d("SellItem", getFeeStructModelList.get(i).getGetFeeStructResults().size() + "###");

                // A new inner adapter is built on every bind, and the customAdapterFee field keeps
                // only the one for the row bound last.
                customAdapterFee = new CustomAdapterFee(getActivity(), getFeeStructModelList.get(i).getGetFeeStructResults());
                holder.listView_row.setAdapter(customAdapterFee);


            } catch (Exception e) {
                e.printStackTrace();
            }


            return v;
        }

        private class ViewHolder {
            TextView sem_tv, acad_tv;
            ListView listView_row;

            ViewHolder(View v) {
                sem_tv = (TextView) v.findViewById(R.id.sem_tv);
                acad_tv = (TextView) v.findViewById(R.id.acad_tv);
                listView_row = (ListView) v.findViewById(R.id.listview_row);
            }
        }


    }

    /**
     * Spinner adapter over a list of year labels; both the collapsed view and the drop-down rows
     * show the label in black.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private ArrayList<String> years;
        private LayoutInflater inflater = null;

        public CustomSpinnerAdapter(Context context, ArrayList<String> years) {
            this.years = years;
            activity = context;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the shared list on each call, so the count follows changes made to AyName.
            return years.size();
        }

        @Override
        public Object getItem(int i) {
            return years.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView for every drop-down row instead of reusing convertView; the
            // padding is 14 px per side and setTextSize(12) is in sp.
            TextView txt = new TextView(getContext());
            txt.setPadding(14, 14, 14, 14);
            txt.setTextSize(12);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(years.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The collapsed view is also inflated fresh on each call, ignoring convertView.
            View rowView = inflater.inflate(R.layout.custom_login_spinner, null);
            TextView txt = (TextView) rowView.findViewById(R.id.txt);
            txt.setText(years.get(position));
            txt.setTextColor(Color.parseColor("#000000"));

            Log.d("TAG", "getView: "+years.get(position));
            return rowView;
        }
    }

}
