/*
 * Shows the signed-in student's notes for today as an expandable list, one group per note id, each
 * titled with its date. onCreateView reads the server base and student keys from the "loginSaved"
 * preferences and calls callUrll1. callUrll1's Volley GET hands the body to setJSONData on
 * success; on failure it replays the last body cached under "AssignmentFragment". setJSONData
 * groups the rows by cnid into EXdata and Dat and sorts the groups newest date first, then
 * SetStandardGroups turns those parallel lists into Group and Child objects for ExpandListAdapter.
 * Tapping a row opens a DailyasignDlg with that note's fields, and the back key returns to one of
 * two home fragments chosen by Ins_Type.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State lives in fields because the Volley callbacks and the adapter run after onCreateView
 * returns. setJSONData clears and refills the grouping fields on each call, so a later body
 * replaces the earlier one rather than adding to it.
 */
public class TodayDairyNoteFragment extends Fragment {
    private static final java.lang.String TAG = "ReportCardSubFragment";
    ExpandableListView expListView;
    String serurl, stuid, name, clcd, aycd, DbCnString, Ins_Type;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    ExpandableLayoutListView expandableLayoutListView;
    String date;
    TextView hdrtxt, datetxt, countshow, next, prev;
    private ArrayList<Group> ExpListItems;
    private ExpandListAdapter ExpAdapter;
    private ExpandableListView ExpandList;
    RotateLoading rotateLoading;
    CoordinatorLayout coordinatorLayout;
    ImageView imagerelax;
    boolean checktot = true;
    StringRequest jsonRequest;


    /**
     * One entry per group, aligned by index with Dat. Each entry holds six equal-length lists in a
     * fixed order: status, type, subject, content, due date, note id. SetStandardGroups reads them
     * by these positions, so the order must not change.
     */
    ArrayList<ArrayList<ArrayList<String>>> EXdata = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Distinct nonzero cnid values from the last body. As a HashSet, its iteration order does not
     * follow the response; the date sort in setJSONData sets the final group order.
     */
    HashSet<Integer> RcId = new HashSet<Integer>();
    //list
    ArrayList<String> Dat = new ArrayList<>();
    /**
     * These six list fields get fresh instances for every group in setJSONData, so after a call
     * they refer to the last group built, not to all rows.
     */
    ArrayList<String> Detail = new ArrayList<String>();
    ArrayList<String> Sub = new ArrayList<>();
    ArrayList<String> ddt = new ArrayList<>();
    ArrayList<String> hwid = new ArrayList<>();
    ArrayList<String> status = new ArrayList<>();
    ArrayList<String> type = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.today_dairy_fragment, container, false);
        // Today's date in the same dd-MM-yyyy form the group titles use, shown in datetxt.
        date = (new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())).format(new Date());


        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        // The spinner is stopped on any response, and on an error only while offline; after an
        // error with a connection it keeps running.
        rotateLoading.start();

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

        ExpandList = (ExpandableListView) rootView.findViewById(R.id.exp_list);


        hdrtxt = (TextView) rootView.findViewById(R.id.hdrtxt);
        prev = (TextView) rootView.findViewById(R.id.hdrtxt2);
        next = (TextView) rootView.findViewById(R.id.hdrtxt3);
        countshow = (TextView) rootView.findViewById(R.id.countshow);
        datetxt = (TextView) rootView.findViewById(R.id.datetxt);

        imagerelax = (ImageView) rootView.findViewById(R.id.imagerelax);

        // Each value defaults to null when absent. serurl, clcd, aycd and stuid are joined into
        // the request URL as they are, so a missing one appears as the text "null" in the path.
        SharedPreferences spref = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = spref.getString("serurl", null);
        stuid = spref.getString("Stuid", null);
        clcd = spref.getString("clcd", null);
        aycd = spref.getString("aycd", null);
        DbCnString = spref.getString("DbCnString", null);
        Ins_Type = spref.getString("Ins_Type", null);

        Log.d(TAG, "onCreateView: " + name);


        // Dat is empty on first creation, so today's date shows before any response arrives.
        if (Dat.isEmpty()) {
            datetxt.setText(date);
        }


        // The argument becomes the last path segment of the request; this fragment only ever
        // passes 0.
        callUrll1(0);


        return rootView;

    }

    /**
     * Fetches the note list and routes the body to setJSONData, so a fresh response and the cached
     * fallback go through one renderer. Example: with clcd A, aycd B, stuid C and value 0, the URL
     * is serurl followed by Assignmentsnew/A/B/C/today/0.
     */
    public void callUrll1(int value) {

        String url = serurl + "Assignmentsnew/" + clcd + "/" + aycd + "/" + stuid + "/today/" + value ;
        Log.d(TAG, "onCreateView: " + url);

        jsonRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rotateLoading.stop();
                        Log.d("HttpResponse", response);

                        // getActivity() returns null once the fragment is detached; the resulting
                        // exception is caught below and the response is dropped.
                        try {
                            // The raw body is cached before parsing, so even a body setJSONData
                            // cannot parse becomes the fallback for later failed requests.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE).edit();
                            editor.putString("data", response);
                            editor.apply();
                            setJSONData(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {


                    // fall back to the last cached response
                    SharedPreferences Shspr = getActivity().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE);
                    // The default "no" means nothing has been cached yet; in that case the list is
                    // left as it was.
                    String data = Shspr.getString("data", "no");
                    if (!data.equalsIgnoreCase("no")) {
                        setJSONData(data);
                    }


                    // The cached data, if any, is already drawn at this point; the red indefinite
                    // message only tells whether the device had a connection.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar mSnackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);

                        View mView = mSnackbar.getView();

                        mView.setBackgroundColor(Color.RED);

                        TextView mSnackbarText = (TextView) mView.findViewById(R.id.snackbar_text);

                        mSnackbarText.setTextColor(Color.WHITE);

                        mSnackbar.show();
                    } else {
                        Snackbar mSnackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);

                        View mView = mSnackbar.getView();

                        mView.setBackgroundColor(Color.RED);

                        TextView mSnackbarText = (TextView) mView.findViewById(R.id.snackbar_text);

                        mSnackbarText.setTextColor(Color.WHITE);

                        mSnackbar.show();
                        rotateLoading.stop();
                    }


                } catch (Exception c) {
                }


            }
        }) {
            @Override
            public Priority getPriority() {
                // IMMEDIATE asks Volley to dispatch this request ahead of lower-priority requests
                // waiting in the queue.
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, "AssignmentFragment");


    }


    /**
     * Rebuilds the whole list from one JSON body. Rows with cnid 0 are left out; every other row
     * lands in the group for its cnid. Any failure, such as a missing key, a non-numeric cnid or a
     * date not in dd-MM-yyyy form, jumps to the catch, which hides the list and shows imagerelax.
     */
    private void setJSONData(String response) {
        try {
            hdrtxt.setText("Dairy Note");
            // The header slides in from -500 on the x axis over 900 ms each time data is rendered,
            // including from the cache.
            ViewAnimator.animate(hdrtxt).translationX(-500, 0).decelerate().duration(900).start();


            JSONObject jsonBody = new JSONObject(response);

            JSONArray arr = jsonBody.getJSONArray("Assignments_newResult");
            Log.i("HttpResponse", arr.toString());
            // The collections are cleared first, so a repeated call starts from nothing.
            RcId.clear();
            Dat.clear();
            for (int i = 0; i < arr.length(); i++) {

                // cnid arrives as a string and must parse as an int; 0 marks rows that belong to
                // no group.
                if (Integer.parseInt(arr.getJSONObject(i).getString("cnid").toString()) != 0) {
                    RcId.add(Integer.parseInt(arr.getJSONObject(i).getString("cnid").toString()));
                }

            }

            EXdata.clear();
            Dat.clear();

            // Each id makes a full pass over the array, so n distinct ids and m rows cost n*m row
            // reads.
            for (Integer s : RcId) {
                ArrayList<ArrayList<String>> Header = new ArrayList<>();
                status = new ArrayList<>();
                type = new ArrayList<>();
                Sub = new ArrayList<>();
                Detail = new ArrayList<>();
                ddt = new ArrayList<>();
                hwid = new ArrayList<>();
                int Flag = 0;
                for (int j = 0; j < arr.length(); j++) {

                    // s is unboxed for this comparison, so it compares values, not Integer
                    // identity.
                    if (s == Integer.parseInt(arr.getJSONObject(j).getString("cnid").toString())) {

                        // Flag counts the rows found for this id. Only the first row contributes
                        // the group title, so later rows with another cndt do not change it.
                        if (Flag == 0) {

                            Dat.add(arr.getJSONObject(j).getString("cndt").toString());
                        }
                        //Add child Items
                        Flag++;
                        {
                            // The six lists are new for each group, so a group holds only its
                            // own rows.
                            status.add("");
                            type.add(arr.getJSONObject(j).getString("cntype").toString());
                            Sub.add(arr.getJSONObject(j).getString("sunm").toString());
                            Detail.add(arr.getJSONObject(j).getString("cncontent").toString());
                            ddt.add(arr.getJSONObject(j).getString("cnduedt").toString());
                            hwid.add(arr.getJSONObject(j).getString("cnid").toString());


                        }
                    }


                }
                // Header keeps this group's six lists.
                Header.add(status);
                Header.add(type);
                Header.add(Sub);
                Header.add(Detail);
                Header.add(ddt);
                Header.add(hwid);

                //add Header
                EXdata.add(Header);

                {
                    // The group just added moves up past the groups of earlier dates, its title in
                    // Dat and its notes in EXdata together, so the groups run newest date first.
                    // The "dd-MM-yyyy" titles are compared as dates, not as text.
                    SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    // Example: earlier titles are D3, D1, newest first, and the new title D2 falls
                    // between them. at starts at 2; D2 is after D1, so at becomes 1; D2 is not
                    // after D3, so the loop stops and D2 moves to index 1, giving D3, D2, D1. A
                    // title equal to an earlier one stays after it.
                    int at = Dat.size() - 1;
                    while (at > 0 && day.parse(Dat.get(Dat.size() - 1)).after(day.parse(Dat.get(at - 1)))) at--;
                    Dat.add(at, Dat.remove(Dat.size() - 1));
                    EXdata.add(at, EXdata.remove(EXdata.size() - 1));
                }

            }
            Log.i("HttpResponse", EXdata.toString());
            // Dat and EXdata are aligned by index here, which SetStandardGroups relies on.
            ExpListItems = SetStandardGroups();
            ExpAdapter = new ExpandListAdapter(getActivity(), ExpListItems);
            ExpandList.setAdapter(ExpAdapter);
            // The first group, the newest date, opens by default.
            ExpandList.expandGroup(0);


        } catch (Exception e) {
            // When parsing or building fails partway, this fallback view replaces the list; the
            // adapter set by an earlier call is only hidden.
            imagerelax.setVisibility(View.VISIBLE);
            ExpandList.setVisibility(View.GONE);
        }

    }


    /**
     * Group k takes title Dat[k] and one Child per entry of EXdata[k], reading its inner lists by
     * index 0 to 5. The child count comes from list 0, which matches the other five because all
     * six are appended together.
     */
    public ArrayList<Group> SetStandardGroups() {

        // Create a String Array from the ArrayList
        String[] group_names = Dat.toArray(new String[Dat.size()]);
        ArrayList<Group> list = new ArrayList<Group>();
        Group gru1;

        int cnt = 0;
        for (String group_name : group_names) {
            gru1 = new Group();
            gru1.setName(group_name);

            //Inner Array for Child items
            ArrayList<Child> ch1_1 = new ArrayList<Child>();

            for (int m = 0; m < EXdata.get(cnt).get(0).size(); m++) {
                Child child = new Child();
                // Child fields map by position: Anam1 status, Min1 type, Max1 subject, Score1
                // content, Per1 due date, Grade1 note id. The adapter and the dialog arguments
                // read them under these names.
                child.setAnam1(EXdata.get(cnt).get(0).get(m));
                child.setMin1(EXdata.get(cnt).get(1).get(m));
                child.setMax1(EXdata.get(cnt).get(2).get(m));
                child.setScore1(EXdata.get(cnt).get(3).get(m));
                child.setPer1(EXdata.get(cnt).get(4).get(m));
                child.setGrade1(EXdata.get(cnt).get(5).get(m));

                ch1_1.add(child);

            }

            //Set the Child List
            gru1.setItems(ch1_1);
            //Add to the groups array list
            list.add(gru1);
            cnt = cnt + 1;

        }
        return list;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // An exact, case-sensitive match on the value read in onCreateView; any other value goes
        // to HomeFragmentNew.
        if (Ins_Type.equals("College")) {

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Acting on ACTION_UP alone runs the replace once per press, and returning
                    // true stops further back handling.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, new HomeFragmentNewClg()).commit();

                        return true;
                    }
                    return false;
                }
            });


        } else {


            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Same back handling as the College branch, with HomeFragmentNew as the
                    // destination.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, new HomeFragmentNew()).commit();

                        return true;
                    }
                    return false;
                }
            });


        }


    }


    /**
     * Binds Group titles and Child rows to their two layouts. Views are recycled through
     * convertView, so each bind sets every field of the row again.
     */
    public class ExpandListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private ArrayList<Group> groups;

        public ExpandListAdapter(Context context, ArrayList<Group> groups) {

            this.context = context;

            this.groups = groups;

        }

        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getItems().get(childPosition);
        }

        /**
         * Ids are plain positions within the group.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final Child c = (Child) getChild(groupPosition, childPosition);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dailynote_sub_row, null);

            }

            TextView imgstatus = (TextView) convertView.findViewById(R.id.statustext);
            TextView type = (TextView) convertView.findViewById(R.id.type);
            TextView subject = (TextView) convertView.findViewById(R.id.subject);
            TextView details = (TextView) convertView.findViewById(R.id.details);
            TextView duedt = (TextView) convertView.findViewById(R.id.duedt);
            TextView checkwhichone = (TextView) convertView.findViewById(R.id.checkwhichone);
            LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.Lin);
            LinearLayout linear1 = (LinearLayout) convertView.findViewById(R.id.Lin1);
            type.setText(c.getMin1().toString());
            subject.setText(c.getMax1().toString());
            details.setText(c.getScore1().toString());
            duedt.setText("Due Date :" + c.getPer1().toString());

            // Icon choice ignores case: Homework and Activity get their own drawables, and any
            // other type gets the information one.
            if (c.getMin1().toString().equalsIgnoreCase("Homework")) {
                checkwhichone.setBackgroundResource(R.drawable.homework);
            }else if (c.getMin1().toString().equalsIgnoreCase("Activity")) {
                checkwhichone.setBackgroundResource(R.drawable.hactivity);
            }else{
                checkwhichone.setBackgroundResource(R.drawable.information);
            }


            imgstatus.setBackgroundResource(R.drawable.ic_arrow);

            // Backgrounds alternate by child position. Both branches set one, so a recycled view
            // never keeps the other colour.
            if (childPosition % 2 == 0) {
                linear1.setBackground(getResources().getDrawable(R.color.material_white));
            } else {
                linear1.setBackground(getResources().getDrawable(R.color.material_grey50));
            }


            // The click handler reads the Child bound to this row and its group's title.
            linear1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // The dialog receives the note id, type, group date title and content; nlink
                    // is always empty here.
                    args.putString("id", c.getGrade1());
                    args.putString("type", c.getMin1());
                    args.putString("date", ((Group) getGroup(groupPosition)).getName());
                    args.putString("mass", c.getScore1());
                    args.putString("nlink", "");

                    FragmentManager fm = getFragmentManager();
                    DailyasignDlg dialogFragment = new DailyasignDlg();
                    dialogFragment.setTargetFragment(TodayDairyNoteFragment.this, 0);
                    dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dialogFragment.setArguments(args);
                    dialogFragment.show(fm, "DailyasignDlg");

                }
            });


            return convertView;
        }

        public int getChildrenCount(int groupPosition) {

            return groups.get(groupPosition).getItems().size();

        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The arrow is set from isExpanded on every bind, since a recycled group view may come
         * from the opposite state.
         */
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            Group group = (Group) getGroup(groupPosition);
            if (convertView == null) {

                LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.group_item, null);

            }

            TextView tv = (TextView) convertView.findViewById(R.id.group_name);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
            tv.setText(group.getName());

            if (isExpanded) {
                imageView.setImageResource(R.drawable.arrow_down);
            } else {
                imageView.setImageResource(R.drawable.arrow_up);
            }

            return convertView;

        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }


    /**
     * Holder for one group's title and children, both set by SetStandardGroups.
     */
    public static class Group {
        private String Name;
        private ArrayList<Child> Items;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }

        public ArrayList<Child> getItems() {
            return Items;
        }

        public void setItems(ArrayList<Child> items) {
            this.Items = items;
        }

    }

    /**
     * Holds the six strings of one note row; SetStandardGroups fills them from EXdata positions 0
     * to 5 in declaration order.
     */
    public static class Child {
        private String Anam1, Min1, Max1, Score1, Per1, Grade1;

        public String getAnam1() {
            return Anam1;
        }

        public String getMin1() {
            return Min1;
        }

        public String getMax1() {
            return Max1;
        }

        public String getScore1() {
            return Score1;
        }

        public String getPer1() {
            return Per1;
        }

        public String getGrade1() {
            return Grade1;
        }

        //Set the values
        public void setAnam1(String anam1) {
            this.Anam1 = anam1;
        }

        public void setMin1(String min1) {
            this.Min1 = min1;
        }

        public void setMax1(String max1) {
            this.Max1 = max1;
        }

        public void setScore1(String score1) {
            this.Score1 = score1;
        }

        public void setPer1(String per1) {
            this.Per1 = per1;
        }

        public void setGrade1(String grade1) {
            this.Grade1 = grade1;
        }


    }


}
