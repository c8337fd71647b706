/*
 * Fetches a student's pending entries from a server, groups them by RcId and shows them as an
 * expandable list, with one group per distinct nonzero RcId. onCreateView reads connection
 * settings from the "loginSaved" preferences and calls callUrll1(0). On success the raw response
 * is cached in the "AssignmentFragment" preferences and passed to setJSONData, which fills EXdata
 * and Dat; SetStandardGroups then turns these into Group and Child objects for ExpandListAdapter.
 * On a network error any cached response is rendered, then either a placeholder image or a red
 * snackbar is shown depending on connectivity. onResume sends the Back key to one of two home
 * fragments, chosen by Ins_Type.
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
import androidx.fragment.app.Fragment;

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
import com.landario.champ.Util.ExpandableLayoutListView;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the parsed state between the network callback and the adapter; EXdata, RcId and Dat are
 * rebuilt together on each parse.
 */
public class PendingDairyNoteFragment extends Fragment {
    RotateLoading rotateLoading;

    private static final String TAG = "ReportCardSubFragment";
    StringRequest jsonRequest;
    String stuid, serurl, name;
    TextView hdrtxt,prev,next,countshow;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;

    private ExpandListAdapter ExpAdapter;
    ExpandableLayoutListView expandableLayoutListView;
    private ArrayList<Group> ExpListItems;
    private ExpandableListView ExpandList;
    CoordinatorLayout coordinatorLayout;

    String  DbCnString, Ins_Type;
    ImageView imagerelax;
    boolean checktot=true;

    /**
     * One entry per distinct RcId in ascending order; each entry holds six parallel lists in the
     * order status, type, Sub, Detail, ddt, hwid, so index j across the six lists describes one
     * row.
     */
    ArrayList<ArrayList<ArrayList<String>>> EXdata = new ArrayList<>();
    /**
     * Distinct nonzero RcId values from the latest parse; it is cleared before each parse.
     */
    HashSet<Integer> RcId = new HashSet<Integer>();

    /**
     * Group headings, index-aligned with EXdata: one Dat per group, taken from the first row of
     * that group in array order.
     */
    ArrayList<String> Dat = new ArrayList<String>();

    public PendingDairyNoteFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.pending_dairy_fragment, container, false);
        rotateLoading = view.findViewById(R.id.rotateloading);
        // The spinner keeps running until the response or error callback stops it.
        rotateLoading.start();
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        ExpandList = view.findViewById(R.id.exp_list);

        hdrtxt=view.findViewById(R.id.hdrtxt);
        prev=view.findViewById(R.id.hdrtxt2);
        next=view.findViewById(R.id.hdrtxt3);
        countshow=view.findViewById(R.id.countshow);
        imagerelax=view.findViewById(R.id.imagerelax);

        // These values must already be saved under "loginSaved"; Ins_Type read here is needed
        // non-null later, because onResume calls equals on it.
        SharedPreferences prefs = this.getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = prefs.getString("serurl", null);
        stuid=prefs.getString("Stuid", null);
        DbCnString=prefs.getString("DbCnString", null);
        Ins_Type = prefs.getString("Ins_Type", null);
        Log.d(TAG, "onCreateView: "+name);
        // Loads page 0 of the pending list.
        callUrll1(0);



        return view;
    }

    /**
     * Builds serurl + "Assignmentsnew/{stuid}/{DbCnString}/pending/{page}" with no separator
     * inserted before it, so serurl must end with a slash; for example, serurl "S/", stuid "12",
     * DbCnString "D" and page 0 give "S/Assignmentsnew/12/D/pending/0".
     */
    public void callUrll1(int page)
    {
        String uri="Assignmentsnew/"+stuid+"/"+DbCnString+"/pending/"+page;
        String Url = serurl+uri;
        Log.d(TAG, "onCreateView: "+Url);
        jsonRequest = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopped before parsing, so the spinner stops even if parsing fails.
                rotateLoading.stop();
                Log.d("HttpResponse", response);
                try {
                    // The raw body is cached under "data" before parsing; commit writes
                    // synchronously. If the fragment is detached, getActivity returns null and the
                    // exception is only printed, so the response is neither cached nor displayed.
                    SharedPreferences prefs = getActivity().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("data", response);
                    editor.commit();
                    setJSONData(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    // Offline fallback: "no" marks a missing cache, so a stored body equal to "no"
                    // in any case would also be skipped.
                    SharedPreferences prefs = getActivity().getSharedPreferences("AssignmentFragment", Context.MODE_PRIVATE);
                    String val = prefs.getString("data", "no");
                    if(!val.equalsIgnoreCase("no"))
                    {
                        setJSONData(val);
                    }
                    // Once any cache has been rendered, a connected device still gets the
                    // placeholder image with the list hidden, while a disconnected device gets an
                    // indefinite red snackbar and keeps whatever list is shown.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        imagerelax.setVisibility(View.VISIBLE);
                        ExpandList.setVisibility(View.GONE);
                        rotateLoading.stop();
                    } else {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View sbarView = snackbar.getView();
                        sbarView.setBackgroundColor(Color.RED);
                        // Recolours the Snackbar's own message TextView so white text stays
                        // readable on the red background.
                        TextView textView = (TextView) sbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        rotateLoading.stop();

                    }

                }
                catch (Exception e){}
            }
        }) {

            // IMMEDIATE priority lets Volley dispatch this ahead of lower-priority requests
            // waiting in the shared queue.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;

            }
        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "AssignmentFragment");
    }

    /**
     * Expects an object holding the array "Assignments_newResult", whose elements carry the string
     * fields RcId, Dat, status, type, Sub, Detail, ddt and hwid. Any failure, such as a missing
     * key or a non-numeric RcId, jumps to the catch block, which shows the placeholder and hides
     * the list.
     */
    private void setJSONData(String data) {
        try {
            hdrtxt.setText("Dairy Note");
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();
            JSONObject Root = new JSONObject(data);
            JSONArray Data = Root.getJSONArray("Assignments_newResult");
            Log.i("HttpResponse", Data.toString());
            // Clearing both lists stops a second parse (cache first, then fresh data) from
            // stacking stale groups.
            RcId.clear();
            Dat.clear();
            for (int i = 0; i < Data.length(); i++) {
                // Rows whose RcId is 0 get no group, so they are never displayed.
                if(Integer.parseInt(Data.getJSONObject(i).getString("RcId").toString())!=0)
                {
                    RcId.add(Integer.parseInt(Data.getJSONObject(i).getString("RcId").toString()));
                }
            }
            // TreeSet sorts the ids ascending, because HashSet iteration has no order; for example
            // RcId values 7, 3, 7, 0 give {3, 7}, which means two groups with ids 3 and then 7.
            TreeSet<Integer> set = new TreeSet<>();
            set.addAll(RcId);
            Log.d(TAG, "RcId-data: "+RcId+" / "+set);
            EXdata.clear();
            // Each id rescans every row, so the cost grows with groups times rows.
            for(Integer w:set) {
                ArrayList<String> Detail = new ArrayList<String>();
                ArrayList<String> Sub = new ArrayList<String>();
                ArrayList<String> ddt = new ArrayList<String>();
                ArrayList<String> hwid = new ArrayList<String>();
                ArrayList<String> status = new ArrayList<String>();
                ArrayList<String> type = new ArrayList<String>();
                ArrayList<ArrayList<String>> Cat=new ArrayList<ArrayList<String>>();
                int itk=0;
                for (int i = 0; i < Data.length(); i++) {
                    // w unboxes here, so the comparison is numeric rather than by reference.
                    if (w == Integer.parseInt(Data.getJSONObject(i).getString("RcId").toString())) {
                        // itk makes only the first matching row supply the group's Dat; later rows
                        // with the same RcId but a different Dat do not change the heading.
                        if (itk == 0) {
                            Dat.add(Data.getJSONObject(i).getString("Dat").toString());
                        }
                        itk++;
                        status.add(Data.getJSONObject(i).getString("status").toString());
                        type.add(Data.getJSONObject(i).getString("type").toString());
                        Sub.add(Data.getJSONObject(i).getString("Sub").toString());
                        Detail.add(Data.getJSONObject(i).getString("Detail").toString());
                        ddt.add(Data.getJSONObject(i).getString("ddt").toString());
                        hwid.add(Data.getJSONObject(i).getString("hwid").toString());

                    }

                }
                // This add order fixes the indices 0 to 5 that SetStandardGroups reads back.
                Cat.add(status);
                Cat.add(type);
                Cat.add(Sub);
                Cat.add(Detail);
                Cat.add(ddt);
                Cat.add(hwid);
                EXdata.add(Cat);
            }
            Log.d("HttpResponse", EXdata.toString());
            ExpListItems = SetStandardGroups();
            ExpAdapter = new ExpandListAdapter(getActivity(), ExpListItems);
            ExpandList.setAdapter(ExpAdapter);
            // The first group opens by default.
            ExpandList.expandGroup(0);
        } catch (Exception e) {
            imagerelax.setVisibility(View.VISIBLE);
            ExpandList.setVisibility(View.GONE);
        }
    }

    /**
     * Relies on Dat and EXdata having equal length and order. setJSONData guarantees this, because
     * every id in the set matches at least one row and adds exactly one Dat. Children receive
     * status in Anam1, type in Min1, Sub in Max1, Detail in Score1, ddt in Per1 and hwid in
     * Grade1.
     */
    public ArrayList<Group> SetStandardGroups() {

        String[] group_names = Dat.toArray(new String[Dat.size()]);
        ArrayList<Group> list = new ArrayList<Group>();
        ArrayList<Child> ch_list;
        int cnt=0;
        for (String group_name : group_names) {
            Group gru = new Group();
            gru.setName(group_name);
            ch_list = new ArrayList<Child>();

            // The status list sets the child count; all six lists share that length because each
            // matching row appends to every one of them.
            for (int j = 0; j < EXdata.get(cnt).get(0).size(); j++) {
                Child ch = new Child();
                ch.setAnam1(EXdata.get(cnt).get(0).get(j));
                ch.setMin1(EXdata.get(cnt).get(1).get(j));
                ch.setMax1(EXdata.get(cnt).get(2).get(j));
                ch.setScore1(EXdata.get(cnt).get(3).get(j));
                ch.setPer1(EXdata.get(cnt).get(4).get(j));
                ch.setGrade1(EXdata.get(cnt).get(5).get(j));
                ch_list.add(ch);

            }
            cnt++;
            gru.setItems(ch_list);
            list.add(gru);
        }
        return list;
    }

    /**
     * A heading, which is the Dat text, plus the rows listed under it.
     */
    public static class Group {
        private String Name;
        private ArrayList<Child> Items;
        public String getName() {
            return Name;
        }
        public void setName(String name) {
            Name = name;
        }
        public ArrayList<Child> getItems() {
            return Items;
        }
        public void setItems(ArrayList<Child> Items) {
            this.Items = Items;
        }
    }


    /**
     * One displayed row; the field names do not describe the content, so use the mapping filled in
     * by SetStandardGroups.
     */
    public static class Child {

        private String Anam1;
        private String Min1;
        private String Max1;
        private String Score1;
        private String Per1;
        private String Grade1;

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

        public void setAnam1(String anam1) {
            Anam1 = anam1;
        }

        public void setMin1(String min1) {
            Min1 = min1;
        }

        public void setMax1(String max1) {
            Max1 = max1;
        }

        public void setScore1(String score1) {
            Score1 = score1;
        }

        public void setPer1(String per1) {
            Per1 = per1;
        }

        public void setGrade1(String grade1) {
            Grade1 = grade1;
        }
    }

    /**
     * Keeps the given list without copying it; group and child ids are simply their positions.
     */
    public static class ExpandListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private ArrayList<Group> groups;

        public ExpandListAdapter(Context context, ArrayList<Group> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            ArrayList<Child> chList = groups.get(groupPosition).getItems();
            return chList.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Child child = (Child) getChild(groupPosition, childPosition);
            // Inflates a new row only when no recycled view is supplied; a null parent is passed,
            // so the row is not attached here.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.dailynote_sub_row, null);
            }
            TextView status = (TextView) convertView.findViewById(R.id.statustext);
            TextView type = (TextView) convertView.findViewById(R.id.type);
            TextView subject = (TextView) convertView.findViewById(R.id.subject);
            TextView details = (TextView) convertView.findViewById(R.id.details);
            TextView due = (TextView) convertView.findViewById(R.id.duedt);
            TextView checkwhichone=(TextView)convertView.findViewById(R.id.checkwhichone);

            LinearLayout lin=(LinearLayout)convertView.findViewById(R.id.Lin);
            LinearLayout lin1=(LinearLayout)convertView.findViewById(R.id.Lin1);


            // The raw status is overwritten just below with C or P.
            status.setText(child.getAnam1().toString());
            type.setText(child.getMin1().toString());
            subject.setText(child.getMax1().toString());
            details.setText(child.getScore1().toString());
            due.setText("Due Date :"+child.getPer1().toString());
            // The type picks the icon, compared without case: Homework, Activity, or the
            // information icon for any other value.
            if(child.getMin1().toString().equalsIgnoreCase("Homework")){
                checkwhichone.setBackgroundResource(R.drawable.homework);
            }
            else if(child.getMin1().toString().equalsIgnoreCase("Activity")){
                checkwhichone.setBackgroundResource(R.drawable.hactivity);
            }
            else {
                checkwhichone.setBackgroundResource(R.drawable.information);
            }
            // Status "S" in any case shows "C" on a green circle; every other value, including
            // empty, shows "P" on a red circle.
            if(child.getAnam1().toString().equalsIgnoreCase("S")){
               status.setText("C");
               status.setBackgroundResource(R.drawable.green_cir);
           }
           else {
                status.setBackgroundResource(R.drawable.red_cir);
                status.setText("P");
           }
           if (childPosition % 2 != 0) {
           } else {
           }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<Child> chList = groups.get(groupPosition).getItems();
            return chList.size();

        }


        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Group group = (Group) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.group_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.group_name);
            ImageView img=(ImageView)convertView.findViewById(R.id.img);
            tv.setText(group.getName());
            // arrow_down marks an expanded group and arrow_up a collapsed one.
            if(isExpanded){
                img.setImageResource(R.drawable.arrow_down);
            }
            else {
                img.setImageResource(R.drawable.arrow_up);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

    }
    /**
     * Makes the root view focusable and focused so it receives key events; only a released Back
     * key is consumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        // Exact, case-sensitive match on "College" selects HomeFragmentNewClg; any other value
        // selects HomeFragmentNew.
        if (Ins_Type.equals("College")){
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Replaces the content of frame_container with the home fragment;
                        // returning true stops further Back handling, and other keys return false
                        // and pass through.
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

}
