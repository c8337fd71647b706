/*
 * Shows a paged history of dairy notes for the stored student, class and year, fetched with Volley
 * from the server URL kept in the loginSaved preferences. onCreateView starts two requests:
 * pageNumberUrl asks for the page count and hands it to getPageCount, which wires the prev and
 * next buttons, while callUrll1 loads page 1 straight away. Each successful history reply is
 * cached under one preferences key and passed to setJSONData. setJSONData refills parallel field
 * lists and installs a new CustomAdapter that reads those lists by position. When a request fails,
 * the last cached reply is parsed instead; tapping a row opens DailyasignDlg, and onResume sends
 * the back key to a home fragment chosen by Ins_Type.
 */
package com.landario.champ.dairynote;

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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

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
import com.landario.champ.SubFragment.DailyasignDlg;
import com.landario.champ.Util.ExpandableLayoutListView;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryDairyNoteFragment extends Fragment {
    boolean checktot = true;
    /**
     * Holds the distinct note ids of the current page, parsed from cnid; as a set it keeps a
     * repeated id once, and setJSONData clears it on each parse.
     */
    HashSet<Integer> RcId = new HashSet<>();
    /**
     * Dat, Detail, Sub, ddt, hwid and type are parallel lists: index i in each describes the i-th
     * note of the current page, and CustomAdapter reads them by list position.
     */
    ArrayList<String> Dat = new ArrayList<>();
    ArrayList<String> Detail = new ArrayList<>();
    ArrayList<String> Sub = new ArrayList<>();
    ArrayList<String> ddt = new ArrayList<>();
    ArrayList<String> hwid = new ArrayList<>();
    ArrayList<String> status = new ArrayList<>();
    ArrayList<String> type = new ArrayList<>();
    TextView totalcount;
    /**
     * pagecount is the 1-based page on screen; RcIdPageCount is the total set by getPageCount and
     * stays 0 until that reply is parsed.
     */
    int pagecount = 1, RcIdPageCount;
    String serurl, stuid, clcd, aycd, name, DbCnString, Ins_Type;
    TextView hdrtxt;
    private static final String TAG = "ReportCardSubFragment";

    StringRequest jsonRequest;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    public CustomAdapter adapter1;
    ListView list;
    ExpandableLayoutListView expandableLayoutListView;
    ImageView imagerelax;
    LinearLayout prev, next;// hdrtxt2 for prev and hdrtxt3 for next
    TextView countshow;
    CoordinatorLayout coordinatorLayout;

    ArrayList<ArrayList<ArrayList<String>>> EXdata = new ArrayList<>();
    RotateLoading rotateLoading;

    /**
     * pageNumberUrl must run after the preference fields are read, because both URLs are built
     * from them; the two requests are queued without waiting, so their replies can arrive in
     * either order.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.history_dairy_fragmentnew, container, false);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        hdrtxt = (TextView) view.findViewById(R.id.hdrtxt);
        prev = (LinearLayout) view.findViewById(R.id.hdrtxt2);
        next = (LinearLayout) view.findViewById(R.id.hdrtxt3);

        countshow = (TextView) view.findViewById(R.id.countshow);
        totalcount = (TextView) view.findViewById(R.id.totalcount);
        list = (ListView) view.findViewById(R.id.rating_list);

        // A missing key gives null, and string concatenation turns that into the text "null"
        // inside the request URLs.
        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = prefs.getString("serurl", null);
        stuid = prefs.getString("Stuid", null);
        clcd = prefs.getString("clcd", null);
        aycd = prefs.getString("aycd", null);
        DbCnString = prefs.getString("DbCnString", null);
        Ins_Type = prefs.getString("Ins_Type", null);
        Log.d(TAG, "onCreateView: " + name);

        pageNumberUrl();

        // The counter starts at 1 to match pagecount's initial value and the first page requested
        // below.
        countshow.setText("1");
        callUrll1(1);

        return view;

    }

    /**
     * Requests the page count through the pageno/0 path and passes the reply to getPageCount;
     * Immediate priority asks the Volley queue to serve it ahead of normal-priority requests.
     */
    private void pageNumberUrl() {

        final String url = serurl + "Assignmentsnew/" + clcd + "/" + aycd + "/" + stuid + "/" + "pageno/0";

        Log.d(TAG, "onCreateView: " + url);

        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    getPageCount(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {

                    // Offline fallback: this reads the last history reply cached by callUrll1
                    // under key data, where "no" means nothing is cached, and feeds it to
                    // getPageCount in place of a count reply.
                    SharedPreferences pref = getActivity().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE);
                    String Data = pref.getString("data", "no");

                    if (!Data.equalsIgnoreCase("no")) {
                        getPageCount(Data);
                    }
                } catch (Exception ex) {
                }
            }
        }) {

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, "AssignmentFragment");
    }

    /**
     * Only the last element's RcId survives the loop: for [{RcId:"3"},{RcId:"5"}] RcIdPageCount
     * ends at 5. The prev and next click handlers are attached only here, so a parse failure or
     * non-numeric RcId leaves both buttons with no handlers.
     */
    public void getPageCount(String Data) {

        try {

            JSONObject obj1 = new JSONObject(Data);
            Log.d("HttpResponse", Data);
            JSONArray result1 = obj1.getJSONArray("Assignments_newResult");

            for (int i = 0; i < result1.length(); i++) {

                JSONObject jsonData = result1.getJSONObject(i);
                String pages = jsonData.getString("RcId").toString();
                RcIdPageCount = Integer.parseInt(pages);
            }

            totalcount.setText("" + RcIdPageCount);
            Log.d(TAG, "getPageCount: " + RcIdPageCount);
            // With a count of 1, next stays disabled, because pagecount starts at 1.
            next.setEnabled(pagecount < RcIdPageCount);

            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On page 1 the counter stays put, but callUrll1(1) below still runs and
                    // reloads the first page.
                    if (pagecount < 2) {
                        prev.setEnabled(false);
                        next.setEnabled(true);
                    } else {
                        prev.setEnabled(true);
                        next.setEnabled(true);
                        // Decrement pagecount
                        pagecount = pagecount - 1;
                        countshow.setText(Integer.toString(pagecount));
                    }

                    Log.d(TAG, "getPageCount: " + pagecount + " / " + RcIdPageCount);
                    callUrll1(pagecount);

                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The bound is checked first, so on the last page next only disables itself.
                    if (pagecount < RcIdPageCount) {

                        // Example: with RcIdPageCount 5 and pagecount 4, a tap moves to page 5 and
                        // loads it, and callUrll1 then disables next because 5 is not below 5.
                        pagecount = pagecount + 1;
                        countshow.setText(Integer.toString(pagecount));
                        Log.d(TAG, "getPageCount: " + pagecount + " / " + RcIdPageCount);
                        callUrll1(pagecount);

                    } else {
                        next.setEnabled(false);

                    }
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * Loads one 1-based page through the history/{page} path. The enable states set here overwrite
     * those the click handlers set just before calling, so the buttons follow the requested page.
     */
    public void callUrll1(final int page) {

        // Prev works above page 1 and next below the last page. Until the count arrives
        // (RcIdPageCount 0) next stays off; getPageCount turns it on.
        prev.setEnabled(page > 1);
        next.setEnabled(page < RcIdPageCount);

        String url = serurl + "Assignmentsnew/" + clcd + "/" + aycd + "/" + stuid + "/" + "history/" + page;
        Log.d(TAG, "onCreateView: " + url);

        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("HttpResponse", response);
                try {

                    // Each successful page overwrites the single cached entry, so the fallback
                    // later shows whichever page loaded last, not necessarily the one requested.
                    SharedPreferences pref = getActivity().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("data", response);
                    edit.commit();

                    setJSONData(response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    SharedPreferences pref = getActivity().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE);
                    String Data = pref.getString("data", "no");

                    // The cached page is shown whatever the error cause; the snackbar below is
                    // added only when the device reports no connectivity.
                    if (!Data.equalsIgnoreCase("no")) {
                        setJSONData(Data);
                    }

                    if (!CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {

                        // LENGTH_INDEFINITE keeps the red banner up until it is dismissed or
                        // replaced.
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();
                    }

                } catch (Exception ex) {
                }
            }
        }) {

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonRequest, "AssignmentFragment");
    }

    /**
     * Rebuilds the page from one history reply, whether fresh or cached. It parses
     * Assignments_newResult, refills the lists and swaps in a fresh adapter. The header slide from
     * -500 to 0 over 900 ms runs on every call, including fallbacks.
     */
    private void setJSONData(String Data) {

        try {

            hdrtxt.setText("Dairy Note");

            View[] vArray = {hdrtxt};
            ViewAnimator
                    .animate(vArray)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            JSONObject obj = new JSONObject(Data);
            JSONArray result = obj.getJSONArray("Assignments_newResult");
            Log.i("HttpResponse", result.toString());

            // The lists are cleared before parsing, so a page replaces the previous one instead of
            // extending it. If parsing then throws, the catch leaves them partly filled and the
            // old adapter in place.
            RcId.clear();
            Dat.clear();
            EXdata.clear();
            type.clear();
            Sub.clear();
            Detail.clear();
            hwid.clear();
            ddt.clear();

            for (int i = 0; i < result.length(); i++) {

                JSONObject jsonData = result.getJSONObject(i);
                String cnid = jsonData.getString("cnid").toString();
                // A cnid that is not an integer throws here and stops parsing for the rest of the
                // page.
                int noteId = Integer.parseInt(cnid);
                RcId.add(noteId);
                status.add("");
                type.add(result.getJSONObject(i).getString("cntype").toString());
                Sub.add(result.getJSONObject(i).getString("sunm").toString());
                Detail.add(result.getJSONObject(i).getString("cncontent").toString());
                ddt.add(result.getJSONObject(i).getString("cnduedt").toString());
                Dat.add(result.getJSONObject(i).getString("don").toString());
                hwid.add(result.getJSONObject(i).getString("cnid").toString());

            }

            adapter1 = new CustomAdapter(getActivity());
            // Setting the adapter is posted to the list, so it runs later on the list's UI thread.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * Binds the parallel field lists to dailynote_sub_row rows; it holds no data of its own, so it
     * shows whatever the lists contain when the ListView asks.
     */
    private class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(FragmentActivity activity) {
            this.context = activity;
            inflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes from Dat, while getView reads type, Sub, Detail, ddt and hwid at
            // the same index, so each of those lists must have at least as many entries.
            return Dat.size();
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
         * Disabling every row stops ListView selection and item clicks; taps are handled instead
         * by the Lin1 listener set in getView.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            final ViewHolder holder;

            // A recycled row reuses the ViewHolder stored in its tag. Every field below is
            // therefore set on each bind, which overwrites the previous row's content.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dailynote_sub_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The view held as type shows the Dat value, and due shows ddt after a fixed prefix.
            holder.type.setText(Dat.get(position).toString());
            holder.subject.setText(Sub.get(position).toString());
            holder.details.setText(Detail.get(position).toString());
            holder.due.setText("Due Date :" + ddt.get(position).toString());
            holder.status.setBackgroundResource(R.drawable.ic_arrow);

            // The icon choice ignores case: "HOMEWORK" gets the homework drawable and "activity"
            // the activity one. Any other value, including an empty string, gets the information
            // drawable.
            if (type.get(position).equalsIgnoreCase("Homework")) {
                holder.checkwhichone.setBackgroundResource(R.drawable.homework);
            } else if (type.get(position).equalsIgnoreCase("Activity")) {
                holder.checkwhichone.setBackgroundResource(R.drawable.hactivity);
            } else {
                holder.checkwhichone.setBackgroundResource(R.drawable.information);
            }

            // Rows alternate by position: 0, 2 and 4 are white, and 1, 3 and 5 are gray.
            if (position % 2 == 0) {
                holder.Lin1.setBackground(getResources().getDrawable(R.color.white));
            } else {
                holder.Lin1.setBackground(getResources().getDrawable(R.color.gray));
            }

            // A new listener is set on each bind, so it captures the current position even on a
            // recycled row.
            holder.Lin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle mydata = new Bundle();
                    mydata.putString("id", hwid.get(position));
                    mydata.putString("type", type.get(position));
                    mydata.putString("date", Dat.get(position));
                    mydata.putString("mass", Detail.get(position));
                    // No link is parsed from the reply, so nlink is passed as an empty string.
                    mydata.putString("nlink", "");

                    FragmentManager fm = getFragmentManager();
                    DailyasignDlg dailyasignDlg = new DailyasignDlg();
                    // The target fragment lets the dialog reach this fragment through
                    // getTargetFragment.
                    dailyasignDlg.setTargetFragment(HistoryDairyNoteFragment.this, 0);
                    dailyasignDlg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dailyasignDlg.setArguments(mydata);
                    dailyasignDlg.show(fm, "DailyasignDlg");
                }
            });

            return convertView;
        }


        /**
         * Caches the row's child views, so findViewById runs once per inflated row rather than on
         * every bind.
         */
        private class ViewHolder {

            TextView status, type, subject, details, due, checkwhichone;
            LinearLayout Lin, Lin1;

            ViewHolder(View v) {


                status = (TextView) v.findViewById(R.id.statustext);
                type = (TextView) v.findViewById(R.id.type);
                subject = (TextView) v.findViewById(R.id.subject);
                details = (TextView) v.findViewById(R.id.details);
                due = (TextView) v.findViewById(R.id.duedt);
                checkwhichone = (TextView) v.findViewById(R.id.checkwhichone);
                Lin = (LinearLayout) v.findViewById(R.id.Lin);
                Lin1 = (LinearLayout) v.findViewById(R.id.Lin1);

            }
        }
    }

    /**
     * The root view must be focusable and focused, or it never receives key events and the back
     * listener does nothing. An exact, case-sensitive Ins_Type of "College" makes
     * HomeFragmentNewClg the back destination; any other value makes it HomeFragmentNew.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        if(Ins_Type.equals("College"))
        {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event) {
                    // Only ACTION_UP acts, so one press replaces the fragment once; returning true
                    // consumes the event so it is not handled further.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNewClg()).commit();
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
                public boolean onKey( View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNew()).commit();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

}
