package com.landario.champ.Library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Library tab "Borrowed": the books the student has taken out, with their issue and due dates,
 * and the return date once returned. Reply cached in "DuebookFragment"/"data".
 */
public class DuebookFragment extends Fragment {

    private static final String TAG = "DuebookFragment";
    StringRequest jsonRequest;
    RotateLoading layout;
    CoordinatorLayout coordinatorLayout;
    ImageView imagerelax;
    RecyclerView recyclerView;
    String Ins_Type;
    final List<Viewlist> books = new ArrayList<Viewlist>();
    RecycleViewAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_duebook, container, false);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        layout = rootView.findViewById(R.id.rotateloading);
        imagerelax = rootView.findViewById(R.id.imagerelax);
        recyclerView = rootView.findViewById(R.id.library_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecycleViewAdapter(getActivity(), books);
        recyclerView.setAdapter(adapter);
        layout.start();

        SharedPreferences pref = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = pref.getString("Ins_Type", null);
        String liburl = pref.getString("liburl", null);
        final String stuID = pref.getString("Stuid", "");
        final String clinID = pref.getString("MasClId", "");
        final String DbCnString = pref.getString("LibraryDB", "");
        String url = liburl + "getmycplibrarydata";
        Log.d("HttpResponse", url);

        jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) {
                            return;
                        }
                        layout.stop();
                        SharedPreferences sp = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("data", response);
                        edit.apply();
                        setJSONData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                layout.stop();
                String cached = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("data", "no");
                if (!cached.equalsIgnoreCase("no")) {
                    setJSONData(cached);
                }
                if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                    showSnackbar("Something is wrong try again...");
                } else {
                    showSnackbar("No internet connection !!!");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("dbnm", DbCnString);
                params.put("clientid", clinID);
                params.put("stuid", stuID);
                params.put("oprtype", "duebooks");
                params.put("serchtxt", "student");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);
        return rootView;
    }

    /**
     * Reads {"mycplibrarydata":[{title, accno, edition, isdt, duedt, retdt, bkretstatus, duecount}]}
     * and refills the list; an empty array shows the placeholder image instead.
     */
    public void setJSONData(String response) {
        try {
            JSONArray jArr = new JSONObject(response).getJSONArray("mycplibrarydata");
            List<Viewlist> rows = new ArrayList<Viewlist>();
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject obj = jArr.getJSONObject(i);
                Viewlist row = new Viewlist();
                row.setTitleId(obj.getString("title"));
                row.setAccno_Id(obj.getString("accno"));
                row.setEdition_Id(obj.getString("edition"));
                row.setIsdt_Id(obj.getString("isdt"));
                row.setDuedt_Id(obj.getString("duedt"));
                row.setRetdt_Id(obj.getString("retdt"));
                // The adapter logs and compares this value, so it must never be null.
                row.setBkretstaus_Id(obj.getString("bkretstatus"));
                row.setDuecount_Id(obj.getString("duecount"));
                rows.add(row);
            }
            books.clear();
            books.addAll(rows);
            adapter.notifyDataSetChanged();
            if (books.isEmpty()) {
                imagerelax.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                imagerelax.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d(TAG, "setJSONData: " + e);
            showSnackbar("Something went wrong Try again later !!!");
        }
    }

    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.RED);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if ("College".equals(Ins_Type)) {
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNewClg()).commit();
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNew()).commit();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
