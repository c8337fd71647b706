/*
 * Loads the signed-in student's assignments with a Volley GET and shows them in a list. The
 * "AssignmentsResult" array of the response is split into six parallel lists, which the private
 * adapter reads by row index; tapping a row passes that row's six values to AssignmentSubFragment.
 * When the request fails, a response stored under the "AssignmentFragment" preferences is parsed
 * instead if one exists, and a red snackbar reports either a general error or a lost connection.
 * Swipe-to-refresh queues the same request again, and onResume makes the back key return to a home
 * fragment chosen by the saved institution type.
 */
package com.landario.champ.MainFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.SubFragment.AssignmentSubFragment;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentFragment extends Fragment {
    ListView list;
    public AssignmentFragment.CusAdapter adapter1;
    /**
     * Built once in onCreateView; the swipe-refresh listener queues this same object again rather
     * than building a new request.
     */
    StringRequest jsonRequest;
    String serurl,Ins_Type;
    RotateLoading rotateLoading;
    CardView cardview;
    TextView hdrtxt;
    /**
     * Dat, Detail, Sub, ddt, hwid and status are parallel: index i in each holds one field of the
     * same assignment. setJSONData fills them, and the adapter and the row click handler read them
     * by position.
     */
    ArrayList<String> Dat = new ArrayList<>();
    ArrayList<String> Detail = new ArrayList<>();
    ArrayList<String> Sub = new ArrayList<>();
    ArrayList<String> ddt = new ArrayList<>();
    ArrayList<String> hwid = new ArrayList<>();
    ArrayList<String> status = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    CoordinatorLayout coordinatorLayout;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view=inflater.inflate(R.layout.fragment_assignment, container, false);
    rotateLoading=view.findViewById(R.id.rotateloading);
    // Started before the request is queued; the response listener and both branches of the error
    // listener stop it.
    rotateLoading.start();
    cardview=view.findViewById(R.id.cardview);
    coordinatorLayout=(CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
    swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

    // Setup refresh listener which re-queues the request
    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            try {
                AppController.getInstance().addToRequestQueue(jsonRequest, "AssignmentFragment");
                // Before the first successful parse, adapter1 is null, so this call throws and the
                // catch ends the handler. The response or error listener then clears the refresh
                // indicator.
                adapter1.notifyDataSetChanged();
                swipeContainer.setRefreshing(false);

            } catch (Exception e) {
            }
        }
    });
    // Configure the refreshing colors
    swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light);
    list=(ListView)view.findViewById(R.id.rating_list);
    hdrtxt=(TextView)view.findViewById(R.id.hdrtxt);
    // Login values saved in "loginSaved"; a missing key comes back as null.
    SharedPreferences pref=getActivity().getSharedPreferences("loginSaved",Context.MODE_PRIVATE);
    serurl = pref.getString("serurl", null);
     Ins_Type = pref.getString("Ins_Type", null);
    String Stuid = pref.getString("Stuid", null);
    String DbCnString = pref.getString("DbCnString", null);




    // No separator is added after serurl, so it must end with one: serurl "S/", Stuid "12" and
    // DbCnString "D" give "S/Assignments/12/D".
    String url = serurl + "Assignments/" + Stuid+"/"+DbCnString;
    jsonRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The spinner and refresh indicator are cleared before parsing, so a failed
                    // parse does not leave them running.
                    rotateLoading.stop();
                    swipeContainer.setRefreshing(false);
                    Log.d("HttpResponse", response);
                    try {
                        setJSONData(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            try {
                // The default "no" marks a missing saved response; any other value is parsed as if
                // the server had just sent it.
                SharedPreferences pref=getActivity().getSharedPreferences("AssignmentFragment",Context.MODE_PRIVATE);
                String shp = pref.getString("data", "no");
                if (!shp.equalsIgnoreCase("no"))
                {
                    setJSONData(shp);
                }
                // Connectivity only chooses the message. Both snackbars stay on screen until
                // dismissed, and both branches stop the spinner and refresh indicator.
                boolean isConnected = CheckInternetConnection.getConnectivityStatusOnly(getActivity());
                if (isConnected) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                    View view1=snackbar.getView();
                    view1.setBackgroundColor(Color.RED);
                    TextView tv = (TextView) view1.findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                    rotateLoading.stop();
                    swipeContainer.setRefreshing(false);
                } else {

                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                    View view1=snackbar.getView();
                    view1.setBackgroundColor(Color.RED);
                    TextView tv = (TextView) view1.findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                    rotateLoading.stop();
                    swipeContainer.setRefreshing(false);
                }
            }catch (Exception e)
            {}


        }
    }) {
        @Override
        public Priority getPriority() {
            // Asks the Volley queue to serve this request ahead of lower-priority requests waiting
            // in it.
            return Priority.IMMEDIATE;
        }
    };
    AppController.getInstance().addToRequestQueue(jsonRequest, "AssignmentFragment");


    return view;
}
    /**
     * Replaces all six lists with the "AssignmentsResult" array and installs a fresh adapter. If
     * parsing stops partway, the lists keep the whole rows read so far, and the previous adapter
     * stays in place.
     */
    private void setJSONData(String data) {
    try {
        // The header text and slide-in animation run before parsing, so they play even when the
        // data turns out to be malformed.
        hdrtxt.setText("Assignment");
        ViewAnimator.animate(hdrtxt).translationX(-500, 0).andAnimate(cardview).dp().translationY(1000, 0).decelerate().duration(900).start();

        JSONObject Jobject = new JSONObject(data);
        Log.d("HttpResponse", data);
        // A missing "AssignmentsResult" key throws here, before the lists are cleared, so the rows
        // already shown stay unchanged.
        JSONArray Jarray = Jobject.getJSONArray("AssignmentsResult");
        Dat.clear();
        Detail.clear();
        Sub.clear();
        ddt.clear();
        hwid.clear();
        status.clear();
        // Each getString throws if its key is absent, and the row's values are added in the order
        // shown, which is why the catch below can trim the lists by the length of status.
        for (int i = 0; i < Jarray.length(); i++) {


            Dat.add(Jarray.getJSONObject(i).getString("Dat").toString());
            Detail.add(Jarray.getJSONObject(i).getString("Detail").toString());
            Sub.add(Jarray.getJSONObject(i).getString("Sub").toString());
            ddt.add(Jarray.getJSONObject(i).getString("ddt").toString());
            hwid.add(Jarray.getJSONObject(i).getString("hwid").toString());
            status.add(Jarray.getJSONObject(i).getString("status").toString());

        }
        // The adapter on the list reads these lists, so it is told of the change at once, before
        // the new adapter below takes its place.
        if (adapter1 != null) adapter1.notifyDataSetChanged();
        adapter1 = new CusAdapter(getActivity());
        // Posting defers setAdapter to the list's UI-thread queue, after the current work
        // finishes, so the new adapter is installed only once the lists are complete.
        list.post(new Runnable() {
            public void run() {
                list.setAdapter(adapter1);
            }
        });

    }catch (Exception e)
    {
        // An element without one of the keys stops the loop part way through it (status is added
        // last): the lists are cut back to the whole rows before it, and the list is told.
        for (ArrayList<String> l : Arrays.asList(Dat, Detail, Sub, ddt, hwid)) l.subList(status.size(), l.size()).clear();
        if (adapter1 != null) adapter1.notifyDataSetChanged();
        // The short snackbar reports the failure while whatever rows are left stay visible.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }



}

    @Override
    public void onResume() {
        // The root view must be focusable and focused in touch mode, or its key listener never
        // receives the back key.
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Ins_Type "College" sends back presses to HomeFragmentNewClg, and any other value to
        // HomeFragmentNew.
        if(Ins_Type.equals("College")){
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Acting only on ACTION_UP makes one press cause one replace. Returning true
                    // consumes the key, so the activity's own back handling does not also run.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.frame_container, new HomeFragmentNewClg()).commit();
                        return true;

                    }
                    return false;
                }
            });
        }
        else {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.frame_container, new HomeFragmentNew()).commit();
                        return true;
                    }
                    return false;
                }
            });
        }

    }



    /**
     * Keeps no copy of the data: every method reads the fragment's parallel lists as they are at
     * the moment it is called.
     */
    private class CusAdapter extends BaseAdapter {
        Context context;

        private LayoutInflater inflater = null;

        public CusAdapter(FragmentActivity activity) {
            context = activity;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes from hwid, so the other five lists must be at least as long for
            // getView to index them.
            return hwid.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the assignment data; callers that need the data read
            // the lists.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view. The ViewHolder stored in
            // the view's tag saves repeating the findViewById lookups when the view is reused.
            if (convertView == null) {

                vi = inflater.inflate(R.layout.assignment_row, null);
                holder = new ViewHolder(vi);
                vi.setTag(holder);
            } else {


                holder = (ViewHolder) vi.getTag();
            }

            holder.type.setText(Sub.get(position).toString());
            holder.date.setText("Date         : " + Dat.get(position).toString()+"\n" + "Due Date : " + ddt.get(position).toString());
            // Trimmed and compared without case, so " s " shows "C" on a green circle; every other
            // status shows "P" on a red circle.
            if(status.get(position).trim().equalsIgnoreCase("S")) {
                holder.statustext.setText("C");
                holder.statustext.setBackgroundResource(R.drawable.green_cir);
            }else {
                holder.statustext.setBackgroundResource(R.drawable.red_cir);
                holder.statustext.setText("P");
            } if(position%2==0)
            {
                holder.bar.setBackground(getResources().getDrawable(R.color.white));
            }
            else
            {
                holder.bar.setBackground(getResources().getDrawable(R.color.gray));
            }
            // The click target is the inner layout lin, not the list row, because isEnabled returns
            // false for every row. position is final, so each listener opens the entry it was
            // bound to.
            holder.lin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The bundle keys repeat the JSON field names, giving the sub-fragment the
                    // same six values for the tapped row.
                    Fragment fragment = new AssignmentSubFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("Dat",Dat.get(position));
                    args.putString("Detail",Detail.get(position));
                    args.putString("Sub",Sub.get(position));
                    args.putString("ddt",ddt.get(position));
                    args.putString("hwid",hwid.get(position));
                    args.putString("status",status.get(position));
                    fragment.setArguments(args);
                    transaction.replace(R.id.frame_container,fragment);
                    transaction.commit();
                }
            });

            return vi;
        }
        @Override
        public boolean isEnabled(int position) {
            // Disables row selection and clicks at the list level, so taps are handled only by lin.
            return false;
        }

        /**
         * Holds the five views of one row layout so that a recycled row does not look them up
         * again.
         */
        private class ViewHolder {
            TextView type,date,statustext;
            LinearLayout lin,bar;

            ViewHolder(View vi) {
                type = (TextView) vi.findViewById(R.id.type);
                date = (TextView) vi.findViewById(R.id.date);
                statustext=(TextView) vi.findViewById(R.id.statustext);
                lin = (LinearLayout) vi.findViewById(R.id.Lin);
                bar = (LinearLayout) vi.findViewById(R.id.bar);
            }
        }



    }
}
