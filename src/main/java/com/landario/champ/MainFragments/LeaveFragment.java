/*
 * Shows a student's leave history as a list and keeps it in sync with a server. onCreateView
 * builds one Volley GET request from values saved at login and queues it; the same request object
 * is queued again on swipe-to-refresh and after the apply dialog calls back. A successful response
 * is cached in SharedPreferences and passed to setJSONData. A failed request falls back to that
 * cache, so the last good list can still be shown offline. setJSONData fills five parallel lists
 * that CustomAdapter reads for the rows, and tapping a row opens a one-item ImageAdapter dialog
 * for that record.
 */
package com.landario.champ.MainFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.SubFragment.BillSubFragment;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveFragment extends Fragment implements BillSubFragment.OpenGarEditDilogInterface {
    private static final String TAG ="LeaveFragment" ;
    /**
     * Parallel lists: index i in each of the five lists belongs to the same leave record, so they
     * must always be filled and cleared together.
     */
    ArrayList<String> FrDt =new ArrayList<String>();
    ArrayList<String> Reason =new ArrayList<String>();
    ArrayList<String> Status =new ArrayList<String>();
    ArrayList<String> ToDt =new ArrayList<String>();
    ArrayList<String> AppliedDt =new ArrayList<String>();
    TextView apptext,hdrtxt;
    ImageView appimage;


    /**
     * Stays null until setJSONData has run once, which is why openGarEditDilogdata checks it
     * before use.
     */
    public CustomAdapter adapter1;

    /**
     * The most recently opened detail dialog; ImageAdapter's close button dismisses whatever this
     * field holds when it is tapped.
     */
    DialogPlus dialog;

    /**
     * Built once in onCreateView and reused for every reload, so the URL is fixed for the life of
     * the view.
     */
    StringRequest jsonRequest;
    CoordinatorLayout coordinatorLayout;
    /**
     * Record count from the last parse; zero switches the screen to the placeholder image.
     */
    int arrlength;
    LinearLayout applyButton;
    CardView cardview;

    ListView list;
    ImageView imagerelax;
    String Ins_Type,serurl;

    private SwipeRefreshLayout swipeContainer;
    RotateLoading rotateLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.leave_fragment, container, false);

        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        // The spinner runs until the first response or error arrives; both listeners stop it.
        rotateLoading.start();

        coordinatorLayout =(CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
        imagerelax=(ImageView)view.findViewById(R.id.imagerelax);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Re-queues the same request; the list is rebuilt only when its response
                    // reaches setJSONData.
                    AppController.getInstance().addToRequestQueue(jsonRequest,
                            "LeaveFragment");
                    adapter1.notifyDataSetChanged();

                    // Clears the pull indicator right away instead of waiting for the response,
                    // which also clears it.
                    swipeContainer.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        list =(ListView)view.findViewById(R.id.rating_list);
        applyButton =(LinearLayout) view.findViewById(R.id.signature);
        cardview=(CardView)view.findViewById(R.id.cardview);

        hdrtxt=(TextView)view.findViewById(R.id.hdrtxt);
        apptext=(TextView)view.findViewById(R.id.apptext);
        appimage=(ImageView) view.findViewById(R.id.appimage);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager manager = getFragmentManager();
                BillSubFragment alert = new BillSubFragment();
                // Sets this fragment as the dialog's target, with request code 0;
                // openGarEditDilogdata below is this fragment's implementation of
                // BillSubFragment's interface.
                alert.setTargetFragment(LeaveFragment.this, 0);
                alert.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                alert.show(manager, "Standard");

            }
        });



        // Session values stored at login; all four are joined into the request URL below as serurl
        // + "Leaves/" + Stuid + "/" + DbCnString.
        SharedPreferences savedStudents = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type= savedStudents.getString("Ins_Type", null);
        serurl= savedStudents.getString("serurl", null);
        String stuid= savedStudents.getString("Stuid", null);
        String DbCnString= savedStudents.getString("DbCnString", null);

        String url = serurl+"Leaves/"+stuid+"/"+DbCnString;
        Log.d("HttpResponse", url);

        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    //-----------------------getting data----------------------------//
                    public void onResponse(String response) {
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                        try {
                            //storing offline data------------------//

                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("LeaveFragment", Context.MODE_PRIVATE).edit();
                            // The raw response is saved with commit before it is parsed, so it is
                            // cached even if parsing then fails.
                            editor.putString("data", response);
                            editor.commit();


                            Log.d("HttpResponse", response);
                            setJSONData(response);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            //----------------------------------their is a error while getting response from server--------------------------------------//
            public void onErrorResponse(VolleyError error) {

                try{

                    //getting offline stored data----------------//
                    SharedPreferences savedStudents = getActivity().getSharedPreferences("LeaveFragment", Context.MODE_PRIVATE);
                    // "no" is the marker for an empty cache; a cached value equal to it, ignoring
                    // case, is not parsed.
                    String data= savedStudents.getString("data", "no");

                    if(!data.equalsIgnoreCase("no")){
                        setJSONData(data);
                    }


                    //--------------------------checking internet for snackbar message---------------------------------//
                    if (CheckInternetConnection.getConnectivityStatusOnly((getActivity()))) {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                        swipeContainer.setRefreshing(false);

                    }


                }catch (Exception e){}
            }
        }){
            // Volley takes higher-priority requests from its queue first, so this load goes ahead
            // of normal-priority requests waiting in the same queue.
            @Override
            public Priority getPriority() { return Priority.IMMEDIATE; }
        };


        // Queue the request through the app-wide Volley queue
        AppController.getInstance().addToRequestQueue(jsonRequest,
                "LeaveFragment");
        return view;
    }

    /**
     * Parses a response, fresh or cached, rebuilds the lists and the adapter, and picks between
     * the list and the placeholder. Any exception, including a JSONException from a missing key,
     * is caught and shown as a short snackbar.
     */
    private void setJSONData(String response) {
        try {
            hdrtxt.setText("Leave");
            // The header slides in from 500 px left and the card from 1000 dp below, over 900 ms
            // with deceleration. This runs on every parse, including refreshes and cache
            // fallbacks.
            ViewAnimator
                    .animate(hdrtxt).translationX(-500, 0)
                    //cardview
                    .andAnimate(cardview).dp().translationY(1000, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            JSONObject json = new JSONObject(response);
            JSONArray jsonArray= json.getJSONArray("GetLeavedataResult");
            Log.d(TAG, "setJSONData: "+jsonArray.length());
            arrlength=jsonArray.length();
            // Clearing first makes a reload replace the records instead of appending to them.
            FrDt.clear();
            Reason.clear();
            Status.clear();
            ToDt.clear();
            AppliedDt.clear();


            for (int i = 0; i < jsonArray.length(); i++) {

                // Each field is read with getString, so a record missing any of the five keys
                // throws and sends control to the catch block.
                FrDt.add(jsonArray.getJSONObject(i).getString("FrDt"));
                Reason.add(jsonArray.getJSONObject(i).getString("Reason"));
                Status.add(jsonArray.getJSONObject(i).getString("Status"));
                ToDt.add(jsonArray.getJSONObject(i).getString("ToDt"));
                AppliedDt.add(jsonArray.getJSONObject(i).getString("AppliedDt"));

            }
            // A new adapter is created on every parse, so adapter1 always points at the one
            // attached most recently.
            adapter1 = new CustomAdapter(getActivity());


            // No leaves: show the placeholder image instead of the list
            if (arrlength==0){
                imagerelax.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }else {
                imagerelax.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // Posting defers setAdapter until the list's message queue runs, after the
                // visibility change above.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(adapter1);
                    }
                });
            }

        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            snackbar.show();
        }
    }

    @Override
    public void openGarEditDilogdata(String msg) {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, msg, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.RED);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
        AppController.getInstance().addToRequestQueue(jsonRequest,
                "LeaveFragment");
        // No adapter yet when the history has not loaded (or its load failed).
        if (adapter1 != null) adapter1.notifyDataSetChanged();
    }

    /**
     * Row adapter over the fragment's parallel lists; it holds no data of its own, so getCount
     * reflects the lists as they are at each call.
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;

        private LayoutInflater inflater = null;

        public CustomAdapter(FragmentActivity activity) {
            context = activity;
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return FrDt.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the record; callers must read the lists by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        @Override
        public boolean isEnabled(int position)
        {
            // Disables ListView's own item selection; taps are handled instead by the listener set
            // on each row's Lin layout in getView.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Rows are inflated once and then recycled, so every field below must be set on
                // each call to overwrite the previous row's values.
                convertView = inflater.inflate(R.layout.bill_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.appydate.setText("Applied on : "+AppliedDt.get(position));
            holder.dates.setText("From "+FrDt.get(position)+"  To "+ToDt.get(position));
            holder.occation.setText(Reason.get(position));

            String status =Status.get(position);
            // Status is matched ignoring case: "Pending" gives P and "Declined" gives ✕, both on
            // red_cir. Any other value, including an empty string, shows ✓ on green_cir.
            if(status.equalsIgnoreCase("Pending")){
                holder.statusMark.setText("P");
                holder.statusMark.setBackgroundResource(R.drawable.red_cir);
            }else  if(status.equalsIgnoreCase("Declined")){
                holder.statusMark.setText("✕");
                holder.statusMark.setBackgroundResource(R.drawable.red_cir);
            } else  {
                holder.statusMark.setText("✓");
                holder.statusMark.setBackgroundResource(R.drawable.green_cir);
            }

            // Even positions get white and odd ones gray; for example position 3 gives 3 % 2 = 1,
            // so gray. Both branches set a background because a recycled row keeps its old one.
            if (position % 2 == 0) {
                holder.Lin.setBackground(getResources().getDrawable(R.color.white));
            } else {
                holder.Lin.setBackground(getResources().getDrawable(R.color.gray));
            }

            // A new listener is bound on every getView call, so a recycled row always opens the
            // record for its current position.
            holder.Lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListHolder listHolder = new ListHolder();
                    // This local adapter1 shadows the fragment field, so opening a detail dialog
                    // leaves the list's adapter untouched.
                    ImageAdapter adapter1 = new ImageAdapter(getActivity(), Status.get(position) ,FrDt.get(position) ,ToDt.get(position),Reason.get(position));
                    dialog = DialogPlus.newDialog(getActivity())
                            .setContentHolder(listHolder)
                            .setCancelable(true)
                            .setGravity(Gravity.CENTER)
                            .setAdapter(adapter1)
                            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setOverlayBackgroundResource(R.color.dilog_back)
                            .create();

                    dialog.show();
                }

            });


            return convertView;
        }

        /**
         * Caches the view lookups for one row and is stored as the row's tag.
         */
        private class ViewHolder {
            TextView dates,statusMark,occation,appydate;
            LinearLayout Lin;


            ViewHolder(View v) {
                dates = (TextView) v.findViewById(R.id.date);
                statusMark = (TextView) v.findViewById(R.id.counthol);
                occation = (TextView) v.findViewById(R.id.occation);
                appydate = (TextView) v.findViewById(R.id.appydate);

                Lin = (LinearLayout) v.findViewById(R.id.Lin);


            }
        }
    }

    /**
     * Adapter for the detail dialog; it holds a copy of one record's four strings and shows them
     * as a single row.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context mContext;
        String Status1,FrDt1,ToDt1,Reason1;

        public ImageAdapter(Context context, String  status, String  frDt, String  toDt, String  reason) {
            this.mContext = context;
            inflater = LayoutInflater.from(context);
            Status1= status;
            FrDt1= frDt;
            ToDt1= toDt;
            Reason1= reason;


        }
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView  to,from,reson,status;
            ImageView close;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_billing_mainsub, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.status = (TextView)convertView.findViewById(R.id.status);
                viewHolder.from = (TextView) convertView.findViewById(R.id.from);
                viewHolder.to = (TextView) convertView.findViewById(R.id.to);
                viewHolder.reson = (TextView) convertView.findViewById(R.id.reson);
                viewHolder.close =(ImageView)convertView.findViewById(R.id.close);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.status.setText(Status1);
            viewHolder.from.setText(FrDt1);
            viewHolder.to.setText(ToDt1);
            viewHolder.reson.setText(Reason1);

            // Only "Pending", ignoring case, gets the actionbar_background color; every other
            // status, "Declined" included, gets btngrn.
            if(Status1.equalsIgnoreCase("Pending")){
                viewHolder.status.setTextColor(getResources().getColor(R.color.actionbar_background));
            }else
            {
                viewHolder.status.setTextColor(getResources().getColor(R.color.btngrn));
            }


            viewHolder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });


            return convertView;
        }

        @Override
        public int getCount() {
                // A count of 1 makes the dialog list exactly one row, the tapped record.
                return 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The match is exact and case-sensitive: only "College" leads back to HomeFragmentNewClg,
        // and any other value leads to HomeFragmentNew.
        if(Ins_Type.equals("College"))
        {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Acting only on ACTION_UP gives one replacement per press, and returning true
                    // consumes Back so the default back handling does not also run.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, new HomeFragmentNewClg())
                                .commit();
                        return true;

                    }
                    return false;
                }
            });
        }
        else
        {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, new HomeFragmentNew())
                                .commit();
                        return true;

                    }
                    return false;
                }
            });
        }


    }
}
