/*
 * Serves as the base for the library tabs. Each subclass passes its preference tag, layout and
 * operation type, and supplies the row parser and an adapter over the shared books list.
 * onCreateView wires up the views, reads the login values and queues one POST. A successful reply
 * is stored and then shown through setJSONData, while a failure falls back to the stored reply.
 * setJSONData is the only place rows enter books. onResume makes Back swap in the home screen that
 * matches the saved institution type.
 */
package com.landario.champ.Library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A library tab: POSTs liburl+"getmycplibrarydata" for its oprtype, caches the reply in the
 * preferences named by its tag under "data" (replayed when the request fails) and lists the rows.
 * A layout with a search_txt box filters the rows as the user types.
 */
public abstract class LibraryListFragment<T> extends Fragment {

    /**
     * The tag names the preferences file that holds the cached reply, tags the queued request and
     * labels log lines.
     */
    private final String tag;
    private final int layoutId;
    private final String oprtype;
    StringRequest jsonRequest;
    RotateLoading rotateLoading;
    CoordinatorLayout coordinatorLayout;
    ImageView imagerelax;
    RecyclerView recyclerView;
    EditText searchtxt;
    String Ins_Type;
    /**
     * Adapters hold this list by reference. It is never reassigned, only cleared and refilled, so
     * an existing adapter sees the new rows.
     */
    final List<T> books = new ArrayList<T>();
    /**
     * When the layout has a search box, this stays null until the first reply arrives.
     */
    RecyclerView.Adapter<?> adapter;

    LibraryListFragment(String tag, int layoutId, String oprtype) {
        this.tag = tag;
        this.layoutId = layoutId;
        this.oprtype = oprtype;
    }

    /** A new adapter over books; with a search box it must be Filterable. */
    abstract RecyclerView.Adapter<?> newAdapter();

    /** One row of the "mycplibrarydata" array. */
    abstract T parseRow(JSONObject obj) throws JSONException;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        rotateLoading = rootView.findViewById(R.id.rotateloading);
        imagerelax = rootView.findViewById(R.id.imagerelax);
        recyclerView = rootView.findViewById(R.id.library_recycler);
        searchtxt = rootView.findViewById(R.id.search_txt);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Without a search box, one adapter lasts for the fragment's whole life and is refreshed
        // in place. With a box, adapters are only built in setJSONData.
        if (searchtxt == null) {
            adapter = newAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            searchtxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text typed before any reply arrives is not filtered, because there is no
                    // adapter yet. It is applied once the reply comes, in setJSONData.
                    if (adapter != null) {
                        ((Filterable) adapter).getFilter().filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        rotateLoading.start();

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
                        // Volley can call back after the fragment is detached, when getActivity
                        // would be null, so a late reply is dropped and not even cached.
                        if (!isAdded()) {
                            return;
                        }
                        rotateLoading.stop();
                        SharedPreferences sp = getActivity().getSharedPreferences(tag, Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        // The raw reply is stored before parsing, so even a reply that later fails
                        // to parse replaces the cache.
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
                rotateLoading.stop();
                // The default "no" marks that nothing was ever cached. Cached rows are shown and
                // the error snackbar still appears over them.
                String cached = getActivity().getSharedPreferences(tag, Context.MODE_PRIVATE).getString("data", "no");
                if (!cached.equalsIgnoreCase("no")) {
                    setJSONData(cached);
                }
                // The message only changes by whether the device reports connectivity, not by the
                // kind of Volley error.
                if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                    showSnackbar("Something is wrong try again...");
                } else {
                    showSnackbar("No internet connection !!!");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These values go as form parameters. Only oprtype differs between tabs, and
                // serchtxt is always "student".
                Map<String, String> params = new HashMap<String, String>();
                params.put("dbnm", DbCnString);
                params.put("clientid", clinID);
                params.put("stuid", stuID);
                params.put("oprtype", oprtype);
                params.put("serchtxt", "student");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, tag);
        return rootView;
    }

    /**
     * Reads {"mycplibrarydata":[...]} and refills the list; an empty array shows the placeholder
     * image instead.
     */
    public void setJSONData(String response) {
        try {
            // Rows are parsed into a separate list first, so a bad row throws before books is
            // touched and the previous rows stay on screen.
            JSONArray jArr = new JSONObject(response).getJSONArray("mycplibrarydata");
            List<T> rows = new ArrayList<T>();
            for (int i = 0; i < jArr.length(); i++) {
                rows.add(parseRow(jArr.getJSONObject(i)));
            }
            books.clear();
            books.addAll(rows);
            if (searchtxt == null) {
                // This branch always has an adapter, because onCreateView built one when there was
                // no search box.
                adapter.notifyDataSetChanged();
            } else {
                // The adapter keeps its own copy of the full list for the filter, taken when it is
                // built, so a new one is made for each reply; the typed search is applied again.
                adapter = newAdapter();
                recyclerView.setAdapter(adapter);
                // For example, if the user typed "java" before a reply arrived, the new adapter is
                // filtered by "java" again.
                if (searchtxt.getText().length() > 0) {
                    ((Filterable) adapter).getFilter().filter(searchtxt.getText());
                }
            }
            // Emptiness is judged on the full list, so a search that matches nothing still leaves
            // the list visible.
            if (books.isEmpty()) {
                imagerelax.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                imagerelax.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Non-JSON text, a missing "mycplibrarydata" key and any exception from parseRow all
            // end up here.
            Log.d(tag, "setJSONData: " + e);
            showSnackbar("Something went wrong Try again later !!!");
        }
    }

    private void showSnackbar(String message) {
        // LENGTH_INDEFINITE keeps the message up until it is dismissed or replaced.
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
        // The root view must be focusable and hold focus, otherwise its key listener never
        // receives the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-up gives one replacement per press. Returning true consumes
                // Back so the activity does not also handle it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Putting the constant first means a missing Ins_Type falls through to
                    // HomeFragmentNew instead of throwing.
                    if ("College".equals(Ins_Type)) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNewClg()).commit();
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNew()).commit();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
