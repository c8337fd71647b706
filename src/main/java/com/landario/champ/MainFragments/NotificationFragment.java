/*
 * Fetches the signed-in student's notifications from a server URL built from saved login
 * preferences, caches the raw reply, and shows it as a list of rows that open a detail dialog when
 * tapped. onCreateView builds one Volley GET request and queues it. On success the body is stored
 * in the "NotificationFragment" preferences and passed to setJSONData; on error the cached body,
 * if any, is replayed and a red snackbar appears. setJSONData refills five parallel lists that the
 * inner adapter reads by position, so those lists must stay the same length and order. onResume
 * maps the back key to a home fragment chosen by the saved institution type.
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
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.SubFragment.NotificaionDilog;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    private static final String TAG = "NotificationFragment";
    /**
     * Kept as a field so the pull-to-refresh listener can queue the same request object again
     * after onCreateView has built it.
     */
    StringRequest jsonRequest;
    RotateLoading rotateLoading;
    CoordinatorLayout coordinatorLayout;
    TextView hdrtxt;
    CardView cardview;
    ImageView imagerelax;
    String serurl, Ins_Type;
    ListView list;
    /**
     * Ndate, NfTag, nid, nmsg and nlink are parallel lists. Index i of each holds one field of the
     * i-th element of GetNotificationResult, and setJSONData clears and fills all five together.
     */
    ArrayList<String> Ndate = new ArrayList<String>();
    ArrayList<String> NfTag = new ArrayList<String>();
    ArrayList<String> nid = new ArrayList<String>();
    ArrayList<String> nmsg = new ArrayList<String>();
    ArrayList<String> nlink = new ArrayList<String>();
    /**
     * Rebuilt on every setJSONData call; it holds no data of its own and reads the fragment's
     * lists directly.
     */
    public CustomAdapter adapter1;
    /**
     * Element count from the latest parse; it decides whether the list or the placeholder image is
     * shown.
     */
    int arrlength;
    private SwipeRefreshLayout swipeContainer;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        cardview = rootView.findViewById(R.id.cardview);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        // The spinner starts before any data arrives. Both the success and the error listener stop
        // it, so every path out of the request has to call rotateLoading.stop().
        rotateLoading.start();
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        imagerelax = rootView.findViewById(R.id.imagerelax);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {

                    // Re-queues the stored request under the same tag. The listeners reset the
                    // refresh indicator again when the reply or the error arrives.
                    AppController.getInstance().addToRequestQueue(jsonRequest, "NotificationFragment");
                    adapter1.notifyDataSetChanged();

                    // Clears the pull indicator at once, so the spinner does not wait for the
                    // network round trip.
                    swipeContainer.setRefreshing(false);
                } catch (Exception e) {
                }

            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        list = (ListView) rootView.findViewById(R.id.rating_list);
        hdrtxt = (TextView) rootView.findViewById(R.id.hdrtxt);
        // The "loginSaved" preferences supply the server base URL, the institution type used by
        // onResume, and the three ids that go into the request path.
        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        Ins_Type = prefs.getString("Ins_Type", null);
        serurl = prefs.getString("serurl", null);

        {

            String Stuid = prefs.getString("Stuid", null);
            String clcd = prefs.getString("clcd", null);
            String aycd = prefs.getString("aycd", null);
            // For example, serurl "B/", clcd "X", aycd "Y" and Stuid "Z" give
            // "B/Notification/X/Y/Z/a". A missing preference is concatenated as the text "null".
            String url = serurl + "Notification/" + clcd + "/" + aycd + "/" + Stuid + "/a";
            android.util.Log.d("HttpResponse", url);


            jsonRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            rotateLoading.stop();
                            swipeContainer.setRefreshing(false);
                            try {
                                // The raw body is cached before parsing, so the error path can
                                // later replay the most recent successful reply.
                                SharedPreferences pref = getActivity().getSharedPreferences("NotificationFragment", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = pref.edit();
                                edit.putString("data", response);
                                edit.apply();
                                setJSONData(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                SharedPreferences sh = getActivity().getSharedPreferences("NotificationFragment", Context.MODE_PRIVATE);
                                // "no" marks an empty cache. Any cached body equal to "no", in any
                                // letter case, would also be skipped.
                                String s1 = sh.getString("data", "no");
                                if (!s1.equalsIgnoreCase("no")) {
                                    setJSONData(s1);
                                }
                                // Both branches show the same red, indefinite snackbar. Only the
                                // text differs, depending on whether the device reports a
                                // connection.
                                if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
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
                            } catch (Exception e) {

                            }
                        }
                    }
            ) {
                // IMMEDIATE priority lets Volley dispatch this request ahead of lower-priority
                // requests waiting in the same queue.
                @Override
                public Priority getPriority() {
                    return Priority.IMMEDIATE;
                }

            };

            AppController.getInstance().addToRequestQueue(jsonRequest, "NotificationFragment");
        }
        return rootView;
    }


    /**
     * Expects a JSON object whose "GetNotificationResult" array holds objects with the string keys
     * Ndate, NfTag, nid, nmsg and Nflink. Any parse or view failure is caught at the end and
     * reported in a snackbar.
     */
    public void setJSONData(String response) {
        try {
            hdrtxt.setText("Notifications");
            // Runs on every call, including a cached replay. The header slides in from 500 px to
            // the left while the card rises from 1000 dp below, decelerating over 900 ms.
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .andAnimate(cardview)
                    .dp().translationY(1000, 0)
                    .decelerate()
                    .duration(900)
                    .start();
            JSONObject jsonRootObject = new JSONObject(response);
            android.util.Log.d("HttpResponse", response);

            //Get the instance of JSONArray that contains JSONObjects
            JSONArray jsonArray = jsonRootObject.getJSONArray("GetNotificationResult");
            Log.d(TAG, "setJSONData: " + jsonArray.length());
            arrlength = jsonArray.length();
            // Clearing first makes each reply replace the rows instead of appending to them. A
            // refresh with three items after one with five leaves exactly three.
            Ndate.clear();
            NfTag.clear();
            nid.clear();
            nmsg.clear();
            nlink.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String N_date = jsonObject.getString("Ndate").toString();
                String n_tag = jsonObject.getString("NfTag").toString();
                String n_id = jsonObject.getString("nid").toString();
                String n_mass = jsonObject.getString("nmsg").toString();
                // The server key is "Nflink", but the value goes into the nlink list.
                String n_link = jsonObject.getString("Nflink").toString();
                Ndate.add(N_date);
                NfTag.add(n_tag);
                nid.add(n_id);
                nmsg.add(n_mass);


                nlink.add(n_link);
            }
            // A new adapter is made for the refilled lists; it is attached to the list only in the
            // non-empty branch below.
            adapter1 = new CustomAdapter(getActivity());
            // An empty array hides the list and shows the placeholder image instead; a later
            // non-empty one shows the list again.
            if (arrlength == 0) {
                imagerelax.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                imagerelax.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                // setAdapter is posted to the list's message queue, so it runs after the
                // visibility change has been handled.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(adapter1);
                    }
                });
            }
        } catch (Exception e) {
            // Reached by a missing key, malformed JSON or a view error. With a connection the
            // snackbar is short and uncoloured; without one it is red and indefinite.
            if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);

                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);

                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.RED);
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }


    /**
     * The root view is made focusable in touch mode and given focus so that it receives key
     * events. Ins_Type must be non-null here; it is read from preferences in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        if (Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release is acted on. The press returns false, so one back tap
                    // triggers a single replace.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Replaces whatever is in frame_container with the college home
                            // fragment; the transaction is not added to the back stack.
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.frame_container, new HomeFragmentNewClg())
                                    .commit();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
        } else {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Any Ins_Type other than "College" leads to the general home
                            // fragment.
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.frame_container, new HomeFragmentNew())
                                    .commit();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Row count comes from nid, and getView reads the other four lists at the same position. A
     * length mismatch among the lists would throw IndexOutOfBoundsException while rows are drawn.
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;

        public CustomAdapter(FragmentActivity activity) {
            context = activity;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return nid.size();
        }

        @Override
        public Object getItem(int position) {
            return position;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning false stops the ListView itself from selecting or clicking rows. Taps are
         * handled only by the listener on each row's inner layout.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getCount: " + nid.size());

            final View vi;
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered; a recycled row brings its
            // ViewHolder in the view tag.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.notification_row, null);
                holder = new ViewHolder(vi);
                vi.setTag(holder);
            } else {
                vi = convertView;
                holder = (ViewHolder) vi.getTag();
            }
            holder.message.setText(nmsg.get(position).toString());
            holder.date.setText(Ndate.get(position).toString());
            // The tag is compared without regard to case. Generic gets "G" in green, Course or
            // Class gets "C" in orange, and Student gets "S" in red; any other tag gets no badge.
            holder.img.setText("");
            // The badge is reset first because a recycled row still shows its previous badge, and
            // an unmatched tag must end up blank.
            holder.img.setBackgroundResource(0);
            if (NfTag.get(position).equalsIgnoreCase("Generic")) {
                holder.img.setText("G");
                holder.img.setBackgroundResource(R.drawable.green_cir);

            }
            if (NfTag.get(position).equalsIgnoreCase("Course") || NfTag.get(position).equalsIgnoreCase("Class")) {
                holder.img.setText("C");
                holder.img.setBackgroundResource(R.drawable.orang_cir);


            }
            if (NfTag.get(position).equalsIgnoreCase("Student")) {
                holder.img.setText("S");
                holder.img.setBackgroundResource(R.drawable.red_cir);

            }
            holder.arrow.setImageResource(R.drawable.ic_arrow);

            // Rows alternate backgrounds: even positions such as 0 and 2 are white, odd positions
            // such as 1 and 3 are gray.
            if (position % 2 == 0)
                holder.lin.setBackground(getResources().getDrawable(R.color.white));
            else
                holder.lin.setBackground(getResources().getDrawable(R.color.gray));
            holder.lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the row's five values into the dialog arguments under the keys id,
                    // type, date, mass and nlink.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", nid.get(position));
                    bundle.putString("type", NfTag.get(position));
                    bundle.putString("date", Ndate.get(position));
                    bundle.putString("mass", nmsg.get(position));
                    bundle.putString("nlink", nlink.get(position));
                    FragmentManager fm = getFragmentManager();
                    NotificaionDilog dialog = new NotificaionDilog();
                    // Links the dialog to this fragment with request code 0 and shows it without a
                    // title bar.
                    dialog.setTargetFragment(NotificationFragment.this, 0);
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dialog.setArguments(bundle);
                    dialog.show(fm, "NotificaionDilog");
                }
            });
            return vi;
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated row rather than on
         * each bind.
         */
        private class ViewHolder {
            TextView message, date, txtnlink;

            TextView img;
            ImageView arrow;
            LinearLayout lin;


            ViewHolder(View v) {
                message = v.findViewById(R.id.one);
                date = v.findViewById(R.id.two);
                txtnlink = v.findViewById(R.id.nlink);
                img = v.findViewById(R.id.img);
                arrow = v.findViewById(R.id.proimg);
                lin = v.findViewById(R.id.Lin);
            }
        }

    }
}
