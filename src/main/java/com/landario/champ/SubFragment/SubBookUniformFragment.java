package com.landario.champ.SubFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.R;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubBookUniformFragment extends Fragment {

    CoordinatorLayout coordinatorLayout;
    ArrayList<String> slno = new ArrayList<>();
    ArrayList<String> Status = new ArrayList<>();
    ArrayList<String> Quantity = new ArrayList<>();
    ArrayList<String> Item = new ArrayList<>();
    ArrayList<String> IsDt = new ArrayList<>();
    ArrayList<String> Ino = new ArrayList<>();
    String serurl;
    ListView list;
    RotateLoading rotateLoading;
    public CustomAdapter adapter1;
    private SwipeRefreshLayout swipeContainer;
    StringRequest jsonRequest;
    TextView hdrtxt;
    CardView cardview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_uniformsub, container, false);

        rotateLoading = v.findViewById(R.id.rotateloading);
        rotateLoading.start();

        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                try {
                    // Refresh re-queues the same request object built in onCreateView, so the URL
                    // never changes after the view is created. notifyDataSetChanged runs before
                    // the response arrives, and it throws if no response has yet created adapter1;
                    // the empty catch hides that.
                    AppController.getInstance().addToRequestQueue(jsonRequest, "SubBookUniformFragment");
                    adapter1.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                } catch (Exception ex) {
                }
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        list = (ListView) v.findViewById(R.id.rating_list);
        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = prefs.getString("serurl", null);
        String stuid = prefs.getString("Stuid", null);
        String dbCnString = prefs.getString("DbCnString", null);
        // The request path is built by plain concatenation, so a missing "serurl", "Stuid" or
        // "DbCnString" preference is inserted as the text "null" rather than failing here. The 5
        // is a fixed path segment passed as-is.
        String url = serurl + "Issuchecklist/" + stuid + "/" + 5 + "/" + dbCnString;
        Log.d("HttpResponse", url);
        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Processs the json
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);
                        try {

                            // Each successful response is stored under "data" so that the error
                            // listener can show the last good list when a later request fails.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("SubBookUniformFragment", Context.MODE_PRIVATE).edit();
                            editor.putString("data", response);
                            editor.commit();
                            Log.d("HttpResponse", response);
                            setJSONData(response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                rotateLoading.stop();
                swipeContainer.setRefreshing(false);
                try {

                    // Show the last cached response, if any
                    SharedPreferences prefs = getActivity().getSharedPreferences("SubBookUniformFragment", Context.MODE_PRIVATE);
                    String data = prefs.getString("data", "no");
                    // "no" is the marker for "nothing cached yet". The cached text is parsed again
                    // by setJSONData, so cached data that cannot be parsed also shows that
                    // method's error snackbar.
                    if (!data.equalsIgnoreCase("no")) {
                        setJSONData(data);

                    }
                    // The message depends on connectivity, not on the kind of VolleyError, so a
                    // server error while online shows the generic text. This runs even after
                    // cached data was shown.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity()) == true) {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);

                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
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
                } catch (Exception ex) {

                }
            }
        }) {
            @Override
            public Priority getPriority() {
                // IMMEDIATE asks Volley to dispatch this request ahead of lower-priority ones
                // already in the queue.
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "SubBookUniformFragment");

        return v;
    }


    /**
     * Parses a body shaped as {"IssuchecklistResult":[{...}]} into six parallel lists, one entry
     * per row. All six are cleared first so that index i refers to the same row in every list. A
     * missing key or a bad body leaves the lists partly filled and shows a snackbar instead.
     */
    public void setJSONData(String data) {
        try {


            JSONObject json = new JSONObject(data);
            Log.d("HttpResponse", data);

            JSONArray   jArray = json.getJSONArray("IssuchecklistResult");
            slno.clear();
            Status.clear();
            Quantity.clear();
            Item.clear();
            IsDt.clear();
            Ino.clear();
            for (int i = 0; i < jArray.length(); i++) {
                slno.add(jArray.getJSONObject(i).getString("slno"));
                Status.add(jArray.getJSONObject(i).getString("Status"));
                Quantity.add(jArray.getJSONObject(i).getString("Quantity"));
                Item.add(jArray.getJSONObject(i).getString("Item"));
                IsDt.add(jArray.getJSONObject(i).getString("IsDt"));
                Ino.add(jArray.getJSONObject(i).getString("Ino"));
            }
            // A new adapter is created on every parse rather than updating the old one, and it is
            // attached through list.post so the ListView picks it up on its own message queue.
            adapter1 = new CustomAdapter(getActivity());
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });
        } catch (Exception ex) {

            if (CheckInternetConnection.getConnectivityStatusOnly(getActivity()) == true) {
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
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

        }
    }


    /**
     * Adapter over the fragment's parallel lists. The row count comes from slno, so
     * every list must be at least that long.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(FragmentActivity activity) {
            this.context = activity;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }

        @Override
        public int getCount() {
            return slno.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned as the item, since rows are read straight from the
            // lists by index.
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public boolean isEnabled(int position) {
            /// disable click on row

            return false;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.uniform_sub_row, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            // IsDt and Ino are not shown; a tap passes them with the rest to UniformSubFragment.
            holder.type.setText(Item.get(i));
            holder.qty.setText(Quantity.get(i));
            holder.statustx.setText(Status.get(i));
            holder.Lin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail goes over the tabs; its Back removes it again.
                    Bundle bundle = new Bundle();
                    bundle.putString("Item1", Item.get(i));
                    bundle.putString("Quantity1", Quantity.get(i));
                    bundle.putString("IsDt1", IsDt.get(i));
                    bundle.putString("Status11", Status.get(i));
                    bundle.putString("Ino1", Ino.get(i));
                    UniformSubFragment fragment = new UniformSubFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).commit();
                }
            });
            // Rows alternate colors by position: even indexes are white and odd ones gray.
            if (i % 2 == 0) {
                holder.Lin1.setBackground(getResources().getDrawable(R.color.white));
            } else {
                holder.Lin1.setBackground(getResources().getDrawable(R.color.gray));
            }


            return view;
        }

        private class ViewHolder {

            TextView type;
            TextView qty;
            TextView statustx;
            TextView rate;
            LinearLayout Lin1;

            ViewHolder(View view) {
                type = (TextView) view.findViewById(R.id.type);
                qty = (TextView) view.findViewById(R.id.qty);
                statustx = (TextView) view.findViewById(R.id.statustx);
                Lin1 = (LinearLayout) view.findViewById(R.id.Lin1);
            }
        }
    }

}
