/*
 * Shows one issue record's checklist. The header shows the item, amount, date and status passed in
 * as fragment arguments. The list below is filled from a GET request built from the stored server
 * URL, the Ino1 argument and the stored DbCnString. onCreateView queues the Volley request, and
 * its response goes to setJSONData, which refills four parallel lists and attaches a new
 * CustomAdapter that reads those lists directly; pull-to-refresh queues the same request object
 * again, and onResume takes focus so the back key can remove this fragment.
 */
package com.landario.champ.SubFragment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniformSubFragment extends Fragment
{
    SwipeRefreshLayout swipeContainer;
    TextView amount,type,date,statustext;
    RelativeLayout layout;
    CoordinatorLayout coordinatorLayout;
    ListView list;
    LinearLayout t5, statusback;
    ImageView statusimage;
    /**
     * Item, IsDt, Quantity and Status1 are parallel lists: index i of each holds one field of the
     * same JSON row, so setJSONData clears and appends all four together.
     */
    ArrayList<String> Item = new ArrayList<String>();
    ArrayList<String> IsDt = new ArrayList<String>();
    ArrayList<String> Quantity = new ArrayList<String>();
    ArrayList<String> Status1 = new ArrayList<String>();
    /**
     * Stays null until the first response reaches setJSONData.
     */
    public CustomAdapter adapter1;
    String serurl,Ino1;
    StringRequest jsonRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_uniform_sub, container, false);

        String Item1 = getArguments().getString("Item1");
        String Quantity1 = getArguments().getString("Quantity1");
        String IsDt1 = getArguments().getString("IsDt1");
        // The local Status1 holds the header status read from the Status11 key and shadows the
        // Status1 list field for the rest of this method.
        String Status1 = getArguments().getString("Status11");

        Ino1 = getArguments().getString("Ino1");
        type = rootView.findViewById(R.id.type);
        amount = rootView.findViewById(R.id.amount);
        date = rootView.findViewById(R.id.date);
        statustext = rootView.findViewById(R.id.statustext);
        statusimage = rootView.findViewById(R.id.statusimage);
        statusback = rootView.findViewById(R.id.statusback);

        // The quantity argument is shown as an amount with a rupee prefix, so 250 becomes "Rs
        // 250".
        amount.setText("Rs "+Quantity1);
        date.setText(IsDt1);
        statustext.setText(Status1);
        type.setText(Item1);

        // Matching ignores case, so "PENDING" also gets the red pending style. Partial changes
        // only the icon and keeps the inflated background, and any other status leaves both as
        // inflated.
        if(Status1.equalsIgnoreCase("Pending")){
            statusimage.setImageDrawable(getResources().getDrawable(R.drawable.pending_icon));
            statusback.setBackground(getResources().getDrawable(R.drawable.button_redsq));
        }
        else if(Status1.equalsIgnoreCase("Direct") || Status1.equalsIgnoreCase("Issued")){
            statusimage.setImageDrawable(getResources().getDrawable(R.drawable.issued_icon));
            statusback.setBackground(getResources().getDrawable(R.drawable.button_greensq));
        }
        else if(Status1.equalsIgnoreCase("Partial")){
            statusimage.setImageDrawable(getResources().getDrawable(R.drawable.partial_icon));
        }

        layout = rootView.findViewById(R.id.progress1);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);

        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try
                {
                    // Refresh requeues the same jsonRequest built below, so it fetches the same
                    // URL. The indicator is cleared here at once and again by the response or
                    // error listener. Any exception, such as adapter1 still being null before the
                    // first response, is dropped by the empty catch.
                    AppController.getInstance().addToRequestQueue(jsonRequest, "UniformSubFragment");
                    adapter1.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                }
                catch (Exception pe){}
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        list = rootView.findViewById(R.id.rating_list);

        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = prefs.getString("serurl", null);
        prefs.getString("Stuid", null);
        String DbCnString = prefs.getString("DbCnString", null);
        // The URL is the stored serurl followed by StuChecklist/, the Ino1 argument, a slash and
        // DbCnString. For example, Ino1 "12" and DbCnString "db1" end the URL with
        // StuChecklist/12/db1.
        String url = serurl + "StuChecklist/" + Ino1 + "/" + DbCnString ;

        // The request is kept in a field so that the refresh listener above can queue it again.
        // Its getPriority override asks Volley to serve it ahead of lower-priority requests.
        jsonRequest = new StringRequest(Request.Method.GET,url,new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response) {
                // The progress overlay and refresh spinner are cleared before parsing, so they
                // also go away when setJSONData fails.
                layout.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
                try
                {
                    setJSONData(response);
                }
                catch (Exception pe)
                {
                    pe.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connectivity only picks the message text. Both snackbars are indefinite, so they
                // stay until dismissed, and both branches clear the progress overlay and spinner.
                if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE );
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.RED);
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                    layout.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                } else {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.RED);
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                    layout.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                }
            }
        }){
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest,"UniformSubFragment");
        return rootView;
    }

    public void setJSONData(String jsonData) {
        try
        {
            JSONObject json = new JSONObject(jsonData);
            Log.d("HttpResponse", jsonData);

            // A missing GetIssuchkResult key, or a row lacking any of the four keys, throws into
            // the catch below, which shows a short snackbar.
            JSONArray jaData = json.getJSONArray("GetIssuchkResult");
            Item.clear();
            Quantity.clear();
            IsDt.clear();
            Status1.clear();

            // Rows are read in array order, so list index i matches JSON element i; an empty array
            // leaves all lists empty and the adapter reports zero rows.
            for(int i = 0;i<jaData.length();i++)
            {
                Item.add(jaData.getJSONObject(i).getString("Item"));
                Quantity.add(jaData.getJSONObject(i).getString("Quantity"));
                IsDt.add(jaData.getJSONObject(i).getString("IsDt"));
                Status1.add(jaData.getJSONObject(i).getString("Status"));

            }
            // Each successful parse builds a new adapter. list.post queues setAdapter on the
            // list's UI message queue rather than calling it inline.
            adapter1 = new CustomAdapter(getActivity());
            list.post(new Runnable()
            {

                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT );
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    private class CustomAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        Context context;
        public CustomAdapter(FragmentActivity activity)
        {
            context = activity;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes from Item alone, which works because the four lists are filled
            // in step.
            return Item.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row's data.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for every position makes rows non-clickable and non-selectable.
            return false;
        }

        private class ViewHolder
        {
            TextView type, rate,qty,statustx;
            LinearLayout Lin1;
            public ViewHolder(View baseView)
            {
                this.type = (TextView) baseView.findViewById(R.id.type);
                this.qty = (TextView) baseView.findViewById(R.id.qty);
                this.statustx = (TextView) baseView.findViewById(R.id.statustx);
                Lin1 = baseView.findViewById(R.id.Lin1);

            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, which avoids repeating the
            // findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.uniform_sub_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.type.setText(Item.get(position));
            holder.qty.setText(Quantity.get(position));
            holder.statustx.setText(Status1.get(position));

            // Rows alternate colours by position: positions 0 and 2 are white, 1 and 3 are gray.
            // Each row gets its colour set every time because recycled views may carry the other
            // one.
            if (position % 2 == 0) {
                holder.Lin1.setBackground(UniformSubFragment.this.getResources().getDrawable(R.color.white));
            } else {
                holder.Lin1.setBackground(UniformSubFragment.this.getResources().getDrawable(R.color.gray));
            }

            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or its key listener would not receive the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // Acting only on ACTION_UP handles each back press once, not on both down and up.
                // Returning true consumes the event after removing this fragment, while other keys
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    // handle back button's click listener
                    getActivity().getSupportFragmentManager().beginTransaction().remove(UniformSubFragment.this).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
