/*
 * Loads the logged-in student's staff list from the server and shows it as an expandable list,
 * with one header per group and one row per teacher. onCreateView reads the saved login values and
 * calls callUrll1(1). On success, the raw response is cached and passed to setJSONData. On
 * failure, the cached copy is rendered if there is one, and a red Snackbar stays on screen.
 * setJSONData fills the parallel tag and EXdata lists, SetStandardGroups turns them into Group and
 * Child objects for ExpandListAdapter, and tapping a row's photo opens MyteacherDilog. onResume
 * sends Back to one of two home screens, chosen by Ins_Type.
 */
package com.landario.champ.myclass;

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
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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

public class MyTeacherFragment extends Fragment {
    StringRequest jsonRequest;
    boolean checktot=true;
    TextView countshow,hdrtxt;
    String serurl,stuid,DbCnString,name,Ins_Type;
    RotateLoading rotateLoading;
    ImageView imagerelax;
    CoordinatorLayout coordinatorLayout;
    private static final String TAG = "MyClassmatesFragment";

    private ArrayList<Group> ExpListItems;
    private ExpandListAdapter ExpAdapter;
    private ExpandableListView ExpandList;
    ExpandableLayoutListView expandableLayoutListView;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myteacher,container, false);
        rotateLoading=(RotateLoading) rootView.findViewById(R.id.rotateloading);
        rotateLoading.start();
        coordinatorLayout=(CoordinatorLayout)rootView.findViewById(R.id.coordinatorLayout);
        ExpandList = (ExpandableListView) rootView.findViewById(R.id.exp_list);
        imagerelax = (ImageView)rootView.findViewById(R.id.imagerelax);
        hdrtxt=(TextView)rootView.findViewById(R.id.hdrtxt);
        // These values were saved at login under "loginSaved"; serurl, stuid and DbCnString become
        // path parts of the request URL, and Ins_Type picks the Back target in onResume.
        SharedPreferences MyPrefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl=MyPrefs.getString("serurl",null);
        stuid=MyPrefs.getString("Stuid",null);
        DbCnString = MyPrefs.getString("DbCnString",null);
        Ins_Type = MyPrefs.getString("Ins_Type",null);
        Log.d(TAG, "onCreateView: "+name);
        // Only page 1 is requested here.
        callUrll1(1);
        return rootView;

    }

    public void callUrll1(int page){

        // No separator is added after serurl, so it must end with one. Example: serurl "S/", stuid
        // "12", DbCnString "D", page 1 gives "S/myclass_staff/12/D/staff/1".
        String url=serurl+"myclass_staff/"+stuid+"/"+DbCnString+"/staff/"+page;
        Log.d(TAG, "onCreateView: "+url);
        jsonRequest = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The spinner is stopped before parsing, so it stops even if the body is
                        // unusable.
                        rotateLoading.stop();
                        Log.d("HttpResponse",response);
                        try {
                            // The raw body is kept under "MyClassTabFragment"/"data" so the error
                            // listener can show the last good list when the request later fails.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyClassTabFragment", Context.MODE_PRIVATE).edit();
                            editor.putString("data", response);
                            editor.commit();
                            // setJSONData catches its own parse errors, so this catch only sees
                            // failures from caching.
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
                            SharedPreferences prefs = getActivity().getSharedPreferences("MyClassTabFragment", Context.MODE_PRIVATE);
                            // "no" marks an empty cache. The check ignores case, so a cached body
                            // that is literally "no" would also be ignored.
                            String restoredText = prefs.getString("data", "no");
                            if (!restoredText.equalsIgnoreCase("no")) {
                                // Stale cached data is drawn first, and the Snackbar below is
                                // shown over it.
                                setJSONData(restoredText);
                            }

                            // The message depends on connectivity: with a connection the failure
                            // is reported as a general error, and without one as no internet. Both
                            // use an indefinite red bar and stop the spinner.
                            if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);


                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(Color.RED);
                                // snackbar_text is the Material Snackbar's own message view; it is
                                // turned white so the text reads on the red background.
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                snackbar.show();
                                rotateLoading.stop();
                            } else {
                                Snackbar snackbar = Snackbar
                                        .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);


                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(Color.RED);
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                snackbar.show();
                                rotateLoading.stop();
                            }

                        } catch (Exception e) {

                        }
                    }
                }){
            // IMMEDIATE makes Volley dispatch this request ahead of lower-priority requests in the
            // same queue.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, "MyClassTabFragment");
    }

    /**
     * EXdata has one entry per group. Each entry holds three lists in a fixed order (names,
     * photos, subjects), and the same index across them describes the same person.
     */
    ArrayList<ArrayList<ArrayList<String>>> EXdata=new ArrayList<>();
    /**
     * rcid holds the distinct nonzero group ids. Because it is a HashSet, groups are built in hash
     * iteration order, not in response order.
     */
    HashSet<Integer> rcid =new HashSet<Integer>();
    /**
     * tag holds one header per group, in the same order as EXdata, because both are appended in
     * the same loop.
     */
    ArrayList<String> tag= new ArrayList<>();
    private void setJSONData(String response) {

        try {
            // The header slides in from 500 px to the left over 900 ms.
            hdrtxt.setText("My Teacher");
            ViewAnimator
                    .animate(hdrtxt)
                    .translationX(-500,0)
                    .decelerate()
                    .duration(900)
                    .start();
            // Expects an object with the array "myclass_staffResult", where each element has the
            // string fields rcid, tag, Name, ImagePath and subname. A missing field or a
            // non-numeric rcid throws and lands in the catch below.
            JSONObject obj1 = new JSONObject(response);
            JSONArray jarr1 = obj1.getJSONArray("myclass_staffResult");

            Log.i("HttpResponse",jarr1.toString());
            // The lists are cleared so that a repeated call rebuilds the groups instead of
            // appending duplicates.
            rcid.clear();tag.clear();EXdata.clear();
            for(int j=0;j<jarr1.length();j++) {
                // Rows with rcid 0 never get a group, so they are never displayed.
                if(Integer.parseInt(jarr1.getJSONObject(j).getString("rcid").toString())!=0){
                    rcid.add(Integer.parseInt(jarr1.getJSONObject(j).getString("rcid").toString()));}
            }
            // Example: rows with rcid 3, 3, 5 and 0 give the set {3, 5}. Group 3 gets two people,
            // group 5 gets one, and the 0 row is dropped.
            for(Integer mrcid : rcid ) {
                ArrayList<String> nameList=new ArrayList<>();
                ArrayList<String> photoList=new ArrayList<>();
                ArrayList<String> subjectList=new ArrayList<>();
                ArrayList<ArrayList<String>> mainli=new ArrayList<>();
                int countgroup=0;
                for (int i = 0; i < jarr1.length(); i++)
                    if (mrcid == Integer.parseInt(jarr1.getJSONObject(i).getString("rcid").toString())){
                        // The header is taken from the first matching row; the tag values of later
                        // rows in the same group are ignored.
                        if(countgroup==0){
                            tag.add(jarr1.getJSONObject(i).getString("tag").toString());
                        }
                        countgroup++;
                        nameList.add(jarr1.getJSONObject(i).getString("Name").toString());
                        photoList.add(jarr1.getJSONObject(i).getString("ImagePath").toString());
                        subjectList.add(jarr1.getJSONObject(i).getString("subname").toString());
                    }
                Log.d(TAG, "setJSONData: "+ tag);
                // The order of these three adds matters: SetStandardGroups reads index 0 as names,
                // 1 as photos and 2 as subjects.
                mainli.add(nameList);
                mainli.add(photoList);
                mainli.add(subjectList);
                EXdata.add(mainli);
            }
            Log.i("HttpResponse",EXdata.toString());

            // The list is rebuilt and a new adapter is set, and the first group is opened.
            ExpListItems = SetStandardGroups();
            ExpAdapter = new ExpandListAdapter(getActivity(), ExpListItems);
            ExpandList.setAdapter(ExpAdapter);
            ExpandList.expandGroup(0);

        }
        catch (Exception e){
            // On any failure the list is hidden and the imagerelax image is shown in its place.
            imagerelax.setVisibility(View.VISIBLE);
            ExpandList.setVisibility(View.GONE);

        }
    }
    /**
     * countgroupHeader pairs the n-th header with the n-th EXdata entry. This depends on tag and
     * EXdata having been filled together in setJSONData.
     */
    public ArrayList<Group> SetStandardGroups() {
        String[] tagarr= tag.toArray(new String[tag.size()]);
        ArrayList<Group> list = new ArrayList<Group>();
        int countgroupHeader=0;
        for(String header: tagarr ){
            Group gru1 = new Group();
            gru1.setName(header);
            ArrayList<Child> ch1_1 = new ArrayList<Child>();
            // The child count comes from the names list. The photo and subject lists have the same
            // length because each matching row appends to all three.
            for(int i=0;i<EXdata.get(countgroupHeader).get(0).size();i++){
                Child tempCh = new Child();
                tempCh.setName1(EXdata.get(countgroupHeader).get(0).get(i));
                tempCh.setPhoto1(EXdata.get(countgroupHeader).get(1).get(i));
                tempCh.setSubname1(EXdata.get(countgroupHeader).get(2).get(i));
                ch1_1.add(tempCh);
            }
            gru1.setItems(ch1_1);
            list.add(gru1);
            countgroupHeader++;
        }
        return list;
    }
    /**
     * A list header: the tag text plus the people listed under it.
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
     * One person row: display name, the image path loaded by Glide, and the subject name.
     */
    public class Child {
        private String Name1;
        private String Photo1;
        private String Subname1;

        public String getName1() {
            return Name1;
        }

        public String getPhoto1() {
            return Photo1;
        }

        public String getSubname1() {
            return Subname1;
        }

        public void setName1(String name1) {
            Name1 = name1;
        }

        public void setPhoto1(String photo1) {
            Photo1 = photo1;
        }

        public void setSubname1(String subname1) {
            Subname1 = subname1;
        }
    }
    /**
     * Serves the Group list built by SetStandardGroups; it keeps the list it was given and reads
     * it on every callback.
     */
    public class ExpandListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private ArrayList<Group> groups;
        public ExpandListAdapter(Context context, ArrayList<Group> groups) {
            this.context = context;
            this.groups = groups;
        }


        public Object getChild(int groupPosition, int childPosition) {
            ArrayList<Child> chList = groups.get(groupPosition).getItems();
            return chList.get(childPosition);

        }

        public int getChildrenCount(int groupPosition) {
            ArrayList<Child> chList = groups.get(groupPosition).getItems();
            return chList.size();
        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        /**
         * Group and child ids are just their positions; a child's position counts within its own
         * group.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return true;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            Group group = (Group) getGroup(groupPosition);
            // A new view is inflated only when the list offers no recycled one; otherwise the
            // recycled view is rebound.
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.group_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.group_name);
            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            tv.setText(group.getName());
            // arrow_down is shown for an open group and arrow_up for a closed one.
            if (isExpanded){
                img.setImageResource(R.drawable.arrow_down);}

            else
                img.setImageResource(R.drawable.arrow_up);
            return convertView;
        }

        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final Child cd = (Child) getChild(groupPosition, childPosition);

            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.myteacher_sub_row, null);
            }

            final TextView teachername = (TextView) convertView.findViewById(R.id.teachername);
            final TextView subjectname = (TextView) convertView.findViewById(R.id.subjectname);
            final CircleImageView studentimage = (CircleImageView) convertView.findViewById(R.id.studentimage);
            LinearLayout Lin=(LinearLayout)convertView.findViewById(R.id.Lin);
            LinearLayout Lin1=(LinearLayout)convertView.findViewById(R.id.Lin1);

        teachername.setText(cd.getName1().toString());
            subjectname.setText(cd.getSubname1().toString());
            // The photo path is kept in a local so the click listener below can pass it to the
            // dialog.
            String  photo=cd.getPhoto1().toString();
        // Glide loads the path as a bitmap into the circular view and shows profile_icon until the
        // image arrives.
        RequestBuilder requestBuilder = Glide
                .with(context)
                .asBitmap()
                .load(cd.getPhoto1().toString())
                .placeholder(R.drawable.profile_icon);
        requestBuilder.into(studentimage);
        // Rows alternate by their position within the group: even rows are white and odd rows
        // grey. The background is set on every bind because recycled views keep the old color.
        if (childPosition % 2 == 0) {
            //even
            Lin1.setBackground(getResources().getDrawable(R.color.material_white));
        } else {
            Lin1.setBackground(getResources().getDrawable(R.color.material_grey50));
        }

        // The listener is set again on every bind, so a recycled view opens the dialog for its
        // current row.
        studentimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                // MyteacherDilog reads these two keys; it passes "studentimage" to Glide as a
                // path.
                params.putString("studentname",teachername.getText().toString());
                params.putString("studentimage", photo);
                FragmentManager fm = getFragmentManager();
                MyteacherDilog newFragment = new MyteacherDilog();
                newFragment.setTargetFragment(MyTeacherFragment.this, 0);
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

                newFragment.setArguments(params);
                newFragment.show(fm, "MyclassmatesDilog");
            }
        });

            return convertView;
        }

        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus, or its key listener never receives the
        // Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // "College" chooses HomeFragmentNewClg as the Back target; any other value chooses
        // HomeFragmentNew.
        if(Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {


                    // Only the key release is handled, so one press replaces the fragment once.
                    // Returning true consumes Back so the default handling does not also run.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        Fragment fragment = new HomeFragmentNewClg();
                        // The home fragment replaces this one in frame_container without being
                        // added to the back stack.
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }else {
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {


                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        Fragment fragment = new HomeFragmentNew();
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

}
