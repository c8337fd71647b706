/*
 * Shows the student's classmates one page at a time, grouped by gender in an expandable list. Two
 * GET requests are built from the saved server URL, student id and connection string: one fetches
 * the page count and one fetches a page of students. Each reply is cached in the
 * "MyClassTabFragment" preferences and replayed when a later request fails. setJSONData turns a
 * page reply into parallel gender labels and name/photo lists. SetStandardGroups then turns those
 * into Group and Child objects for ExpandListAdapter. The prev and next rows change pagecount and
 * request the new page, and the back key returns to a home fragment chosen by Ins_Type.
 */
package com.landario.champ.myclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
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
import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.Util.ExpandableLayoutListView;
import com.victor.loading.rotate.RotateLoading;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyClassmatesFragment extends Fragment {

    private static final String TAG = "MyClassmatesFragment";
    private ExpandableListView ExpandList;
    private ExpandListAdapter ExpAdapter;
    private ArrayList<Group> ExpListItems;
    CoordinatorLayout coordinatorLayout;
    TextView hdrtxt,totalcount,countshow;
    LinearLayout next,prev;
    ImageView imagerelax;
    /**
     * Total number of pages. It stays 0 until a count reply is parsed, so the first callUrll1(1)
     * leaves "next" disabled.
     */
    int RcIdPageCount;
    RotateLoading rotateLoading;
    /**
     * Both request methods reuse this field, so it holds only the most recently built request.
     */
    StringRequest jsonRequest;
    String DbCnString,serurl,stuid,Ins_Type,name;
    ExpandableListView expListView;
    ExpandableLayoutListView expandableLayoutListView;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    boolean checktot = true;
    /**
     * One entry per gender group; each entry holds two parallel lists, index 0 for names and index
     * 1 for Base64 photos, matched by position.
     */
    ArrayList<ArrayList<ArrayList<String>>> EXdata = new ArrayList<>();
    /**
     * Distinct non-zero gender ids from the current page; the set's iteration order decides the
     * order of the groups.
     */
    HashSet<Integer> genderid = new HashSet<>();
    /**
     * Group labels, filled in the same loop as EXdata, so Gender.get(i) labels EXdata.get(i).
     */
    ArrayList<String> Gender = new ArrayList<>();
    /**
     * Current page, counted from 1.
     */
    int pagecount=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_myclassmates, container, false);

        rotateLoading=(RotateLoading)v.findViewById(R.id.rotateloading);
        rotateLoading.start();
        coordinatorLayout=(CoordinatorLayout)v.findViewById(R.id.coordinatorLayout);
        ExpandList = (ExpandableListView)v.findViewById(R.id.exp_list);
        hdrtxt=(TextView)v.findViewById(R.id.hdrtxt);
        prev=(LinearLayout) v.findViewById(R.id.hdrtxt2);
        next=(LinearLayout) v.findViewById(R.id.hdrtxt3);
        countshow=(TextView)v.findViewById(R.id.countshow);
        totalcount=(TextView)v.findViewById(R.id.totalcount);
        imagerelax=(ImageView) v.findViewById(R.id.imagerelax);

        //retrive the id and data base connection string data
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        // These values were saved at login; each defaults to null when its key is absent.
        serurl = sharedPreferences.getString("serurl", null);
        stuid = sharedPreferences.getString("Stuid", null);
        DbCnString = sharedPreferences.getString("DbCnString", null);
        Ins_Type = sharedPreferences.getString("Ins_Type", null);

        Log.d(TAG, "onCreateView: " + name);

        // Both requests start together, so page 1 can be asked for before RcIdPageCount is set;
        // the count's reply then sets "next" again.
        pageNumberUrl();
        callUrll1(1);

        return v;
    }

    private void pageNumberUrl() {

            // Page 0 of the pageno path is the request that returns the page count, not student
            // rows.
            String url = serurl + "myclass/" + stuid + "/" + DbCnString + "/pageno/" + "0";

        Log.d(TAG, "onCreateView: " + url);

        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {

                        try {
                            // The raw reply is written with commit(), which is synchronous, before
                            // parsing, so the error branch can replay it later.
                            getActivity().getSharedPreferences("MyClassTabFragment", Context.MODE_PRIVATE).edit().putString("pageno", response).commit();
                            getPageCount(response);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                try {

                    // fall back to the last saved response
                    SharedPreferences sp2 = getActivity().getSharedPreferences("MyClassTabFragment", Context.MODE_PRIVATE);
                    // "no" is the marker for nothing cached yet.
                    String retrivedata= sp2.getString("pageno", "no");

                    if(!retrivedata.equalsIgnoreCase("no")){

                        // The last page-count reply is kept apart from the student page, so
                        // offline the count is still the number of pages.
                        getPageCount(retrivedata);

                    }
                }
                catch (Exception e){

                }
            }
        }) {

            /**
             * Run this request before others in the queue
             */
            @Override
            public Priority getPriority() {
                // Volley dispatches IMMEDIATE requests ahead of lower-priority ones waiting in the
                // queue.
                return Priority.IMMEDIATE;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "MyClassTabFragment");
    }

    /**
     * Takes the "genderid" value of each element in "myclassResult" as the page count, so the last
     * element wins. For example, [{"genderid":"4"}] gives 4 pages. The prev/next click listeners
     * are only installed here, so they do nothing until a count reply or cached count has been
     * parsed. Any parse error is swallowed and leaves the previous count in place.
     */
    public void getPageCount(String response) {
        try {

            JSONObject jsn = new JSONObject(response);
            Log.d("HttpResponse", response);
            JSONArray jsonob = jsn.getJSONArray("myclassResult");

            for(int i=0; i<jsonob.length(); i++) {

                JSONObject obj = jsonob.getJSONObject(i);

                String count=obj.getString("genderid");
                RcIdPageCount=Integer.parseInt(count.toString());

            }

            totalcount.setText(""+RcIdPageCount);
            // With pagecount 1 and a count of 4, "next" is enabled; with a count of 1, it is not.
            next.setEnabled(pagecount<RcIdPageCount);

            Log.d(TAG, "getPageCount: " + RcIdPageCount);



            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On page 1 the page number stays put; the button states are reset and page 1
                    // is requested again. From page 3, the page drops to 2 and page 2 is
                    // requested.
                    if(pagecount<2){


                        prev.setEnabled(false);
                        next.setEnabled(true);

                    }else{
                        prev.setEnabled(true);
                        next.setEnabled(true);
                        pagecount= pagecount-1;
                    }
                    Log.d(TAG, "getPageCount: "+ pagecount+" / "+RcIdPageCount);
                    callUrll1(pagecount);

                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With 3 pages, a click on page 2 moves to page 3. A further click only
                    // disables the button, since pagecount is no longer below RcIdPageCount.
                    if (pagecount<RcIdPageCount) {
                    pagecount = pagecount+1;
                    Log.d(TAG, "getPageCount: "+ pagecount+" / "+RcIdPageCount);
                    callUrll1(pagecount);


                    }else{
                        next.setEnabled(false);
                    }




                }
            });

        }
        catch (Exception e) {

        }
    }

    /**
     * Requests one page of classmates, where page counts from 1. For example, page 1 of 3 enables
     * only "next", and page 3 of 3 enables only "prev".
     */
    public void callUrll1(final int page) {

        // "next" is enabled only before the last page, "previous" only after the first.
        next.setEnabled(page<RcIdPageCount);
        prev.setEnabled(page>1);

        String url = serurl +"myclass/"+stuid+"/"+DbCnString+"/student/"+page;

        Log.d(TAG, "onCreateView: " + url);

        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {

                        // The spinner is stopped before parsing, so it also stops when the reply
                        // turns out to be malformed.
                        rotateLoading.stop();

                        Log.d("HttpResponse", response);

                        try {


                            // save in shared prefrence
                            SharedPreferences sp2 = getActivity().getSharedPreferences("MyClassTabFragment", Context.MODE_PRIVATE);
                            SharedPreferences.Editor e = sp2.edit();
                            // Only one "data" entry is kept, so the error fallback shows whichever
                            // page last loaded, not the page that was asked for.
                            e.putString("data", response);
                            e.commit();

                            setJSONData(response);

                        }

                     catch (Exception e) {
                        e.printStackTrace();

                    }






                }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

                try {
                    // fall back to the last saved response
                    SharedPreferences sp2 = getActivity().getSharedPreferences("MyClassTabFragment", Context.MODE_PRIVATE);
                    String retrivedata= sp2.getString("data", "no");

                        if(!retrivedata.equalsIgnoreCase("no")){

                            // The cached page is shown first; the red snackbar then appears on top
                            // of it.
                            setJSONData(retrivedata);

                        }

                        // The message tells a server error apart from having no connectivity; both
                        // branches stop the spinner.
                        if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {


                            // LENGTH_INDEFINITE keeps the message on screen until it is dismissed
                            // or replaced.
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);


                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.RED);

                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);

                            snackbar.show();
                            rotateLoading.stop();


                        }
                        else {
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);


                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.RED);

                            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);

                            snackbar.show();

                            // stop the loading animation
                            rotateLoading.stop();
                        }



                }
                catch (Exception e){

                }



            }
        }) {

            /**
             * Run this request before others in the queue
             */
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, "MyClassTabFragment");
    }

    /**
     * Rebuilds the whole list from one page reply in two passes over "myclassResult". The first
     * pass collects the distinct non-zero gender ids. The second pass, run once per id, gathers
     * the matching names and photos and takes the "Gender" text of the first match as the label.
     * For example, ids [1, 2, 1] give a group for 1 with two students and a group for 2 with one;
     * an element with id 0 is left out. Any exception shows imagerelax and hides the list.
     */
    private void setJSONData(String response) {
        try{

        hdrtxt.setText("My Classmates");
            ViewAnimator
                    .animate(hdrtxt)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();


        JSONObject jsn = new JSONObject(response);


        JSONArray jsonob = jsn.getJSONArray("myclassResult");

        Log.i("HttpResponse",jsonob.toString());

        // Clearing first makes a new page replace the previous one instead of being added to it.
        genderid.clear();
        Gender.clear();
        EXdata.clear();
        for(int i=0; i<jsonob.length(); i++) {

            JSONObject obj = jsonob.getJSONObject(i);

            String gender=obj.getString("genderid");

            if(Integer.parseInt(gender.toString())!= 0){
                genderid.add(Integer.parseInt(gender.toString()));

            }


        }


        // group names and photos by gender
        for(Integer Gend: genderid)
        {
            int count=0;
            ArrayList<String> nameList = new ArrayList<>();
            ArrayList<String> photoList = new ArrayList<>();

            ArrayList<ArrayList<String>> MainList = new ArrayList<>();


            for(int i=0; i<jsonob.length(); i++) {

                JSONObject obj = jsonob.getJSONObject(i);

                if(Gend==Integer.parseInt(obj.getString("genderid").toString()))
                {
                    // count is 0 only for the first matching element, so each group adds exactly
                    // one label.
                    if(count==0){
                        Gender.add(obj.getString("Gender").toString());
                    }
                    count=count+1;

                    nameList.add(obj.getString("Name").toString());
                    photoList.add(obj.getString("photo").toString());
                }
            }

            // Runs once per group but always writes the same value: the current page number.
            countshow.setText(""+pagecount);

            Log.d(TAG, "setJSONData: "+Gender);
            MainList.add(nameList);
            MainList.add(photoList);
            EXdata.add(MainList);
        }

        Log.i("HttpResponse",EXdata.toString());

        /** Creating an array list to setup the groups */
        ExpListItems = SetStandardGroups();
        /** Creating the ExpandListAdapter object */
        ExpAdapter = new ExpandListAdapter(getActivity(),ExpListItems);
        /** Setting the list adapter for the ExpandableListView */
        ExpandList.setAdapter(ExpAdapter);
        // The first group is opened on every load, including after page changes.
        ExpandList.expandGroup(0);
    }
    catch (Exception e){
        imagerelax.setVisibility(View.VISIBLE);
        ExpandList.setVisibility(View.GONE);
    }
    }


    
    /**
     * Pairs each label in Gender with the EXdata entry at the same index. This relies on
     * setJSONData having filled both lists in the same loop. Each Child takes the name and photo
     * at the same position in the two inner lists.
     */
    public ArrayList<Group> SetStandardGroups() {
        ArrayList<Group> list = new ArrayList<Group>();
        ArrayList<Child> ch_list;


        int size1 = Gender.size();
        String []classgroup = new String[size1];

        classgroup = Gender.toArray(classgroup);
        int ii=0;
        for(String item : classgroup)
        {
            Group gru = new Group();
            gru.setName(item);
            ch_list = new ArrayList<Child>();
            for(int i=0;i < EXdata.get(ii).get(0).size();i++)
            {
                Child ch = new Child();
                ch.setName1(EXdata.get(ii).get(0).get(i));
                ch.setPhoto1(EXdata.get(ii).get(1).get(i));
                ch_list.add(ch);
            }
            gru.setItems(ch_list);
            list.add(gru);
            ii+=1;


        }

        return list;
    }
    /**
     * One expandable group: a gender label and its students.
     */
    public class Group {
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

        public void setItems(ArrayList<Child> items) {
            Items = items;
        }
    }

    /**
     * One student row: a display name and the photo as a Base64 string.
     */
    public class Child {
        private String Name1;
        private String Photo1;

        public String getName1() {
            return Name1;
        }

        public String getPhoto1() {
            return Photo1;
        }



        public void setName1(String Name) {
            this.Name1 = Name;
        }

        public void setPhoto1(String Photo) {
            this.Photo1 = Photo;
        }

    }
    /*************  CustomAdapter ****************/
    public class ExpandListAdapter extends BaseExpandableListAdapter {
        /**
         * Used only to get the inflater service when a row view must be created.
         */
        private Context context;
        private ArrayList<Group> groups;
        public ExpandListAdapter(Context context,
                                 ArrayList<Group> groups) {
            this.context = context;
            this.groups = groups;
        }
        public Object getChild (int groupPosition, int childPosition){
            // Reads straight from the Group list built by SetStandardGroups; positions come from
            // the ExpandableListView.
            ArrayList<Child> chlist = groups.get(groupPosition).getItems();
            return chlist.get(childPosition);
        }
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View
                convertView, ViewGroup parent) {
            final Child ch = (Child) getChild(groupPosition, childPosition);
            // Rows are inflated only when there is no recycled view, so every view inside must be
            // set again on each call, including the background.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.myclassmates_sub_row, null);
            }

            TextView studentname =(TextView)convertView.findViewById(R.id.studentname);
            final CircleImageView studentimage=(CircleImageView)convertView.findViewById(R.id.studentimage);
            LinearLayout lin=(LinearLayout)convertView.findViewById(R.id.Lin);
            LinearLayout lin1=(LinearLayout)convertView.findViewById(R.id.Lin1);
            studentname.setText(ch.getName1().toString());

            final String  photo =ch.getPhoto1().toString();
            // photo arrives as a Base64 string
                byte[] photoBytes = Base64.decode(ch.getPhoto1().toString(), Base64.DEFAULT);


                Glide.with(context)
                        .asBitmap().load(photoBytes).placeholder(R.drawable.profile_icon)
                        .into(studentimage);
            Log.d(TAG, "getChildView: "+photo);



            // Even child positions within a group get a white background and odd ones grey, giving
            // alternating row shading.
            if (childPosition % 2 == 0) {
                lin1.setBackground( (getResources().getDrawable(R.color.material_white)));
            } else {
                lin1.setBackground( (getResources().getDrawable(R.color.material_grey50)));

            }
            studentimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The dialog gets the displayed name and the still-encoded photo string
                    // through its arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("studentname", studentname.getText().toString());
                    bundle.putString("studentimage", photo);


                    FragmentManager fm = getFragmentManager();
                    MyclassmatesDilog dialog=new MyclassmatesDilog();
                    // This fragment is set as the target, so the dialog can refer back to the list
                    // that opened it.
                    dialog.setTargetFragment(MyClassmatesFragment.this, 0);
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dialog.setArguments(bundle);
                    dialog.show(fm, "MyclassmatesDilog");
                }
            });
            return convertView;
        }
        public int getChildrenCount(int groupPosition) {
            ArrayList<Child> chlist = groups.get(groupPosition).getItems();
            return chlist.size();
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {         Group group = (Group) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.group_item_classmates, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.group_name);
            ImageView img1=(ImageView)convertView.findViewById(R.id.dummyimg);
            ImageView img=(ImageView)convertView.findViewById(R.id.img);

            tv.setText(group.getName());

            // A label equal to "HE", ignoring case, gets the boy icon; any other label gets the
            // girl icon.
            if(tv.getText().toString().equalsIgnoreCase("HE")){
                img1.setImageResource(R.drawable.boy);
            }else{
                img1.setImageResource(R.drawable.girl);
            }


            // The arrow reflects the group's state each time the row is bound.
            if (isExpanded){
                img.setImageResource(R.drawable.arrow_down);


            }else{
                img.setImageResource(R.drawable.arrow_up);
            }


            return convertView;
        }
        public boolean hasStableIds() {
            return true;
        }
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // The view must be focusable and focused, otherwise the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();


        // "College" selects the college home screen; any other value selects the default home
        // screen.
        if(Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP gives one replacement per press. Returning true
                    // consumes the key, so the activity does not also handle back.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                        Fragment fragment = new HomeFragmentNewClg();
                        FragmentManager fragmentManager = getFragmentManager();
                        // The home fragment replaces this screen in frame_container, the
                        // activity-level container, rather than being pushed on the back stack.
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();


                        return true;
                    } else {

                        return false;
                    }
                }
            });
        }else{
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                        Fragment fragment = new HomeFragmentNew();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();


                        return true;
                    } else {

                        return false;
                    }
                }
            });
        }
    }



}
