/*
 * Shows a student's library summary counts above a three-tab pager of borrowed books, library
 * books and e-books. onCreateView links the tabs and pager so each follows the other, reads the
 * server address and identifiers saved in the "loginSaved" preferences, and queues one POST
 * request for the counts. A successful reply is cached in the "Library" preferences and passed to
 * setJSONData, which fills the six count views. A failed reply shows a red snackbar. onResume then
 * takes over the Back key and swaps in a home fragment chosen by the saved institution type.
 */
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Library_TabFragment extends Fragment {


    CoordinatorLayout coordinatorLayout;
    /**
     * Builds tab pages on demand for the ViewPager. The page count comes from the caller, but
     * getItem only has pages for positions 0 to 2, so the count must not exceed three.
     */
    public static class PagerAdapters extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapters(FragmentManager fm, int NumOfTabs) {
            // With this behaviour only the page on screen reaches the resumed state. Neighbouring
            // pages that the pager keeps alive stop at started.
            super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mNumOfTabs = NumOfTabs;
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new DuebookFragment();
                case 1:
                    return new Library_Schbooks_Fragment();
                case 2:

                    return new E_bookFragment();
                default:
                    return null;
            }
        }
        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
    private SwipeRefreshLayout swipeContainer;
    private final static String TAG = "Library";
    TextView hdrtxt;
    TextView borrowed, returned, due, libVisit, hurSpt, points;
    String Dbname,stuID, clinID, serurl, Ins_Type;
    StringRequest jsonRequest;
    HttpClient httpclient;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.tablibrary_fragment, container, false);

        hdrtxt = view.findViewById(R.id.hdrtxt);
        borrowed = view.findViewById(R.id.borrowed_tv);
        returned = view.findViewById(R.id.returned_tv);
        due = view.findViewById(R.id.due_tv);
        libVisit = view.findViewById(R.id.libraryvisit_tv);
        hurSpt = view.findViewById(R.id.hurspt_tv);
        points = view.findViewById(R.id.points_tv);
        // Looked up in the host activity, not in this fragment's layout, so the error snackbars
        // attach to the activity's coordinator layout.
        coordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout);

        final TabLayout tabLayout = view.findViewById(R.id.library_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Borrowed").setIcon(R.drawable.ic_borrow));
        tabLayout.addTab(tabLayout.newTab().setText("My Library").setIcon(R.drawable.ic_books));
        tabLayout.addTab(tabLayout.newTab().setText(" E-Books").setIcon(R.drawable.ic_e_books));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = view.findViewById(R.id.librarypager);
        // Passing the tab count gives the pager three pages, which matches the three tabs added
        // above.
        final PagerAdapters adapter = new PagerAdapters(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the tab indicator, and the tab listener below does the reverse,
        // so tabs and pages stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        // Any of these values is null when its key was never saved. A null serurl would be joined
        // into the URL as the text "null".
        SharedPreferences pref = this.getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = pref.getString("Ins_Type", null);
        serurl = pref.getString("liburl", null);
        stuID = pref.getString("Stuid", null);
        clinID = pref.getString("MasClId", null);
        final String DbCnString = pref.getString("LibraryDB", null);
        // The endpoint name is appended directly, so the saved base address must already end with
        // a path separator.
        String url = serurl + "getmycplibrarydata";
        Log.d("HttpResponse", url);
        jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The raw reply is cached before parsing, so the stored copy is kept
                            // even if parsing fails. If the fragment is detached, getActivity
                            // returns null and the exception is only printed.
                            SharedPreferences sp = getActivity().getSharedPreferences("Library", Context.MODE_PRIVATE);
                            SharedPreferences.Editor Ed = sp.edit();
                            Ed.putString("data", response);
                            Ed.apply();
                            setJSONData(response);
                            Log.d("HttpResponses1", response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Chooses the message by connectivity: a connected device gets the generic
                    // retry text and a disconnected one gets the no-internet text. Both snackbars
                    // stay until dismissed, because LENGTH_INDEFINITE never times out.
                    boolean conn = CheckInternetConnection.getConnectivityStatusOnly(getActivity());
                    if (conn) {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        // Finds the snackbar's own message view by the material library's id, so
                        // its text can be made white on the red background.
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                } catch (Exception e) {
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("dbnm",DbCnString);
                params.put("clientid", clinID);
                params.put("stuid", stuID);
                params.put("oprtype", "infocount");
                params.put("serchtxt", "student");
                return params;
            }
        };
        // Volley delivers the reply later on the main thread, after this method has already
        // returned the view.
        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);

        return view;
    }

    /**
     * Fills the header and the six count views from a reply object that holds a "mycplibrarydata"
     * array. Every array element overwrites the same views, so with several elements the last
     * one's values remain shown. An empty array leaves the counts untouched. Any parse error is
     * swallowed and earlier values stay, although the header text and animation have already been
     * applied by then.
     */
    public void setJSONData(String response) {

        try {
            hdrtxt.setText("Library");
            // Slides the header in from 500 pixels to the left of its place to its final position
            // over 900 ms, speeding up as it moves.
            ViewAnimator.animate(hdrtxt).
                    translationX(-500, 0).
                    accelerate().
                    duration(900).
                    start();

            final JSONObject jObjLibraryRsp = new JSONObject(response);
            final JSONArray jArrLibraryData = jObjLibraryRsp.getJSONArray("mycplibrarydata");

            for (int i = 0; i < jArrLibraryData.length(); i++) {
                JSONObject countsObj = jArrLibraryData.getJSONObject(i);
                // getString throws when a key is absent, which ends the loop at that element;
                // values already set from earlier elements stay.
                String ttlbooksisued = countsObj.getString("ttlbooksisued");
                String retbooks = countsObj.getString("retbooks");
                String duebkscnt = countsObj.getString("duebkscnt");
                String libvisitcnt = countsObj.getString("libvisitcnt");
                String vishrs = countsObj.getString("vishrs");
                String points = countsObj.getString("points");

                borrowed.setText(ttlbooksisued);
                returned.setText(retbooks);
                due.setText(duebkscnt);
                libVisit.setText(libvisitcnt);
                hurSpt.setText(vishrs);
                // The this prefix is needed because the local String named points hides the field
                // of the same name.
                this.points.setText(points);

            }
        }catch (Exception e)
        {
        }
    }

    /**
     * The key listener is registered again on every resume. Requesting focus on the root view lets
     * it receive key events, which is how the Back key reaches the listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // An institution type of "College" chooses the college home screen; any other value
        // chooses the standard one.
        if(Ins_Type.equals("College"))
        {
            getView().setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Acting only on ACTION_UP and returning true consumes the Back press, so the
                    // activity's own Back handling does not run. The replace swaps whatever is in
                    // frame_container and adds no back-stack entry.
                    if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                        // replace with your new fragment
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNewClg()).commit();
                        return true;
                    }

                    return false;
                }
            });
        }else {
            getView().setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Same Back handling as the college branch, but it shows the standard home
                    // fragment.
                    if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                        // replace with your new fragment
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNew()).commit();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
