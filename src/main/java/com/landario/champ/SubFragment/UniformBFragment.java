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

public class UniformBFragment extends Fragment {

    public CustomAdapter adapter1;
    RotateLoading rotateLoading;
    ListView list;
    StringRequest jsonRequest;
    private SwipeRefreshLayout swipeContainer;
    CardView cardview;
    CoordinatorLayout coordinatorLayout;
    String serurl;
    TextView hdrtxt;
    ArrayList<String> slno = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();
    ArrayList<String> Quantity = new ArrayList<String>();
    ArrayList<String> Item = new ArrayList<String>();
    ArrayList<String> IsDt = new ArrayList<String>();
    ArrayList<String> Ino = new ArrayList<String>();
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_uniformsub, container, false);
        rotateLoading=(RotateLoading)rootView.findViewById(R.id.rotateloading);
        rotateLoading.start();
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    AppController.getInstance().addToRequestQueue(jsonRequest, "UniformBFragment");
                    adapter1.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                } catch (Exception ex){
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        list = (ListView) rootView.findViewById(R.id.rating_list);
        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl=prefs.getString("serurl",null);
        String stuid=prefs.getString("Stuid",null);
        String dbCnString=prefs.getString("DbCnString",null);
        String url=serurl+"Issuchecklist/"+stuid+"/4/"+dbCnString;
        Log.d("HttpResponse",url);
        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                rotateLoading.stop();
                swipeContainer.setRefreshing(false);
                try {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UniformBFragment", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("data", response);
                    editor.commit();
                    Log.d("HttpResponse",response);
                    setJSONData(response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rotateLoading.stop();
                swipeContainer.setRefreshing(false);
                try {
                    // Show the last cached response, if there is one
                    SharedPreferences pref = getActivity().getSharedPreferences("UniformBFragment", Context.MODE_PRIVATE);
                    String data = pref.getString("data", "no");
                    if (!data.equalsIgnoreCase("no")) {
                        setJSONData(data);
                    }
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                } catch (Exception ex){
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, "UniformBFragment");
        return  rootView;
    }
    public void setJSONData(String s) {
        try {
            JSONObject jsonobj = new JSONObject(s);
            Log.d("HttpResponse",s);
            JSONArray jArray = jsonobj.getJSONArray("IssuchecklistResult");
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
            adapter1 = new CustomAdapter(getActivity());
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });

        } catch (Exception e) {
            if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.RED);
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }
    private class CustomAdapter extends BaseAdapter
    {
        Context context;
        private LayoutInflater inflater=null;
        public CustomAdapter(final FragmentActivity context) {
            this.context=context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        private class ViewHolder
        {
            TextView rate;
            TextView type;
            TextView qty;
            TextView statustx;
            LinearLayout Lin1;

            ViewHolder(View row)
            {
                type = (TextView) row.findViewById(R.id.type);
                qty = (TextView) row.findViewById(R.id.qty);
                statustx = (TextView) row.findViewById(R.id.statustx);
                Lin1 = (LinearLayout) row.findViewById(R.id.Lin1);
            }
        }
        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }
        @Override
        public int getCount() {
            return slno.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            final ViewHolder holder;
            if(convertView==null)
            {
                vi = inflater.inflate(R.layout.uniform_sub_row, null);
                holder=new ViewHolder(vi);
                vi.setTag(holder);
            }
            else
                holder=(ViewHolder)vi.getTag();

            holder.type.setText(Item.get(position));
            holder.qty.setText(Quantity.get(position));
            holder.statustx.setText(Status.get(position));
            holder.Lin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail goes over the tabs; its Back removes it again.
                    Bundle bundle = new Bundle();
                    bundle.putString("Item1", Item.get(position));
                    bundle.putString("Quantity1", Quantity.get(position));
                    bundle.putString("IsDt1", IsDt.get(position));
                    bundle.putString("Status11", Status.get(position));
                    bundle.putString("Ino1", Ino.get(position));
                    UniformSubFragment fragment = new UniformSubFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).commit();
                }
            });
            if (position % 2 == 0) {
                holder.Lin1.setBackground(getResources().getDrawable(R.color.white));
            } else {
                holder.Lin1.setBackground(getResources().getDrawable(R.color.gray));
            }
            return vi;
        }
    }
}
