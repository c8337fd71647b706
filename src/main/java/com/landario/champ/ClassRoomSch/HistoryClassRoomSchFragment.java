/*
 * Shows a paged history of classroom items fetched over HTTP, grouped into an expandable list
 * where each group is headed by a date. onCreateView reads the server base URL and identifiers
 * from the "loginSaved" preferences and queues two Volley requests. The page-number response sets
 * the total page count and wires the previous/next buttons, and the history response fills the
 * list. setJSONData buckets records by RcId into EXdata and Dat, SetStandardGroups turns those
 * parallel lists into Group and Child objects, and ExpandListAdapter renders each child as a video
 * row or a downloadable document row. The last successful history response is cached in the
 * "ClassRoomFragment" preferences and replayed when either request fails, while pagecount and
 * RcIdPageCount are shared between the button listeners and callUrll1.
 */
package com.landario.champ.ClassRoomSch;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.Util.ExpandableLayoutListView;
import com.landario.champ.youtube_Act;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryClassRoomSchFragment extends Fragment {
    TextView hdrtxt;
    LinearLayout prev, next;
    /**
     * serurl, stuid, DbCnString and Ins_Type are read from preferences in onCreateView and spliced
     * into every request URL and into the back-key choice in onResume.
     */
    String stuid, DbCnString, serurl, Ins_Type, name;
    ExpandableListView expListView;
    StringRequest jsonRequest;
    RotateLoading rotateLoading;
    ImageView imagerelax;
    CoordinatorLayout coordinatorLayout;
    boolean checktot = true;
    /**
     * One entry per distinct non-zero RcId, in ascending id order; each entry holds nine parallel
     * string lists (AbType, CrDt, RcId, SubName, filetitle, pname, ptime, path_or_id, AbFileType),
     * so index y across all nine lists describes the same record.
     */
    ArrayList<ArrayList<ArrayList<String>>> EXdata = new ArrayList<>();
    /**
     * Distinct non-zero record ids of the current response; a HashSet has no order, so setJSONData
     * copies it into a TreeSet before building groups.
     */
    HashSet<Integer> RcId = new HashSet<>();
    /**
     * One CrDt string per group, taken from the first record of each RcId, kept index-aligned with
     * EXdata and later used as the group header text.
     */
    ArrayList<String> Dat = new ArrayList<>();
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    private static final String TAG = "ClassRoomFragment";
    private ExpandListAdapter ExpAdapter;
    private ArrayList<Group> ExpListItems;
    private ExpandableListView ExpandList;
    private ImageView imgPlayPause;
    private YouTubePlayerView youTubePlayerView;
    private MediaPlayer mediaPlayer;
    private SeekBar playerSeekbar;
    private TextView textCurrentTime, textTotalDuration;
    private Handler handler = new Handler();
    TextView countshow;
    TextView totalcount;
    /**
     * pagecount is the 1-based page being shown; RcIdPageCount is the total page count, which
     * stays 0 until the page-number response has been parsed.
     */
    int pagecount = 1,RcIdPageCount;
    ExpandableLayoutListView expandableLayoutListView;

    public HistoryClassRoomSchFragment() {
    }

    private ProgressDialog pDialog;
    public static final int progress_bar_type = 0;

    private static String file_url = " u r l";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_class_room_sch, container, false);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        // The spinner runs until the first history response or error arrives.
        rotateLoading.start();
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        ExpandList = (ExpandableListView) rootView.findViewById(R.id.exp_list);
        hdrtxt = (TextView) rootView.findViewById(R.id.hdrtxt);
        prev = (LinearLayout) rootView.findViewById(R.id.hdrtxt2);
        next = (LinearLayout) rootView.findViewById(R.id.hdrtxt3);
        countshow = (TextView) rootView.findViewById(R.id.countshow);
        totalcount = (TextView) rootView.findViewById(R.id.totalcount);
        imagerelax = (ImageView) rootView.findViewById(R.id.imagerelax);
        // Each value is null when its key is absent; the URLs below are built by string
        // concatenation, so a null would appear in them as the text "null".
        SharedPreferences sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = sp.getString("serurl", null);
        stuid = sp.getString("Stuid", null);
        DbCnString = sp.getString("DbCnString", null);
        Ins_Type = sp.getString("Ins_Type", null);
        Log.d(TAG, "onCreateView: "+name);

        // Both requests are queued back to back with no ordering between their responses; at this
        // moment RcIdPageCount is still 0, so the last-page check inside callUrll1(1) does not
        // fire for the first load.
        pageNumberUrl();
        callUrll1(1);

        return rootView;
    }

    private void pageNumberUrl() {
        // Asks for page 1 of the page-number endpoint; only the RcId values of its records matter,
        // because getPageCount uses them to set the total.
        String url = serurl + "onlineclassRoom/" + stuid + "/" + DbCnString + "/pageno/1";
        Log.d(TAG, "onCreateView: "+url);
        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            getPageCount(response);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        try
                        {
                            // On failure, the cached history payload is parsed as if it were the
                            // page-number response; both are read through the
                            // "videoclassroomResult" key. When nothing is cached, or an exception
                            // is swallowed, RcIdPageCount stays 0 and the buttons get no
                            // listeners.
                            SharedPreferences sp = getActivity().getSharedPreferences("ClassRoomFragment", Context.MODE_PRIVATE);
                            String dt = sp.getString("data", "no");
                            if (!dt.equalsIgnoreCase("no"))
                            {
                                getPageCount(dt);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                })
        {@Override
        public Priority getPriority() {
            return Priority.IMMEDIATE;
        }
        };
        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);

    }

    /**
     * Sets the total from the response and then installs the previous/next listeners; a missing
     * key or non-numeric RcId throws before the listeners are set, and the empty catch at the end
     * leaves the buttons inert.
     */
    public void getPageCount(String response)
    {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            Log.d("HttpResponse", response);
            JSONArray recordArray = jsonResponse.getJSONArray("videoclassroomResult");
            // Each pass overwrites RcIdPageCount, so the total is the RcId of the last element:
            // records with RcId 1, 2, 3 give 3. An empty array leaves the previous value, 0 on
            // first load, and that value is still shown.
            for (int i = 0; i < recordArray.length(); i++)
            {
                RcIdPageCount = Integer.parseInt(recordArray.getJSONObject(i).getString("RcId").toString());
            }
            totalcount.setText(RcIdPageCount+"");
            Log.d(TAG, "getPageCount: "+RcIdPageCount);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page 1 the counter is not decremented, so the click refetches page 1 and
                // disables previous; otherwise it steps back, e.g. pagecount 3 becomes 2 and page
                // 2 is fetched. Next is re-enabled in both branches.
                if (pagecount < 2)
                {
                    prev.setEnabled(false);
                    next.setEnabled(true);
                }
                else
                {
                    prev.setEnabled(true);
                    next.setEnabled(true);
                    pagecount--;
                }
                Log.d(TAG, "getPageCount: "+pagecount+" / "+RcIdPageCount);
                callUrll1(pagecount);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter moves before the check, so the fetch happens only while the new page
                // is within the total, and previous works again. Past it, the button is disabled
                // instead.
                pagecount++;
                if (pagecount <= RcIdPageCount)
                {
                    prev.setEnabled(true);
                    Log.d(TAG, "getPageCount: "+pagecount+" / "+RcIdPageCount);
                    callUrll1(pagecount);
                }
                else
                {
                    next.setEnabled(false);
                }
            }
        });
    } catch (Exception e) {

        }
    }

    /**
     * Fetches one history page; reaching the total disables next and enables previous, e.g. with a
     * total of 3, calling with 3 disables next.
     */
    public void callUrll1(int pageNo) {

        if(pageNo == RcIdPageCount) {
            next.setEnabled(false);
            prev.setEnabled(true);
        }

        String url = serurl + "onlineClassroom/" + stuid + "/" + DbCnString + "/history/"+pageNo;
        Log.d(TAG, "onCreateView: "+url);
        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner stops before parsing, so it also stops when the payload
                        // later fails to parse.
                        rotateLoading.stop();
                        Log.d("HttpResponse", response);

                        try {
                            // The raw response is cached before parsing and overwrites whichever
                            // page was cached before; the error path therefore replays the most
                            // recently fetched page, not necessarily pageNo. commit() writes
                            // synchronously.
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("ClassRoomFragment", Context.MODE_PRIVATE).edit();
                            editor.putString("data", response);
                            editor.commit();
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
                            // The cached page is rendered first. If the device then reports a
                            // connection, the relax image replaces the list even though cached
                            // data was just loaded into it; offline, the cached list stays visible
                            // under the red snackbar.
                            SharedPreferences sp = getActivity().getSharedPreferences("ClassRoomFragment", Context.MODE_PRIVATE);
                            String dt = sp.getString("data", "no");
                            if (!dt.equalsIgnoreCase("no")) {
                                setJSONData(dt);
                            }

                            if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                                imagerelax.setVisibility(View.VISIBLE);
                                ExpandList.setVisibility(View.GONE);
                                rotateLoading.stop();
                            } else {
                                // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or
                                // replaced; nothing in this class dismisses it.
                                final Snackbar snackbar = Snackbar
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
                }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);
    }

    /**
     * Parses one history payload, rebuilds the adapter from scratch and expands the first group;
     * any exception, such as a missing JSON key or a non-numeric RcId, shows the relax image and
     * hides the list instead.
     */
    private void setJSONData(String response)
    {
        try {

            hdrtxt.setText("ClassRoom");
            // Slides the header in from 500 px to the left over 900 ms on every parse, including
            // replays of cached data.
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            JSONObject jsonResponse = new JSONObject(response);


            JSONArray recordArray = jsonResponse.getJSONArray("videoclassroomResult");

            Log.i("HttpResponse", recordArray.toString());

            // Clearing all three collections makes a new page replace the old groups rather than
            // append to them.
            RcId.clear();
            Dat.clear();
            EXdata.clear();
            for (int i = 0; i < recordArray.length(); i++) {

                // Records whose RcId is 0 are never grouped, so they never appear in the list.
                if (Integer.parseInt(recordArray.getJSONObject(i).getString("RcId").toString()) != 0) {
                    RcId.add(Integer.parseInt(recordArray.getJSONObject(i).getString("RcId").toString()));

                }
            }
            // The TreeSet orders ids ascending, so groups appear in increasing RcId order whatever
            // the server order; ids {7, 3, 5} give groups 3, 5, 7.
            TreeSet tree = new TreeSet();
            tree.addAll(RcId);

            Log.d(TAG, "RcId-data1: "+RcId+" / "+tree);


            for (Object o : tree)
            {

                ArrayList<String> abTypes = new ArrayList<String>();
                ArrayList<String> crDts = new ArrayList<String>();
                ArrayList<String> rcIds = new ArrayList<String>();
                ArrayList<String> subNames = new ArrayList<String>();
                ArrayList<String> fileTitles = new ArrayList<String>();
                ArrayList<String> pNames = new ArrayList<String>();
                ArrayList<String> pTimes = new ArrayList<String>();
                ArrayList<String> pathsOrIds = new ArrayList<String>();
                ArrayList<String> abFileTypes = new ArrayList<String>();

                ArrayList<ArrayList<String>> EX = new ArrayList<ArrayList<String>>();
                Log.d(TAG, "nameArraylen:1 "+recordArray.length());
                int a = 0;
                // Rescans the whole array for every id, keeping matches in server order; a
                // record's fields become one child only in its own group. Example: RcIds [5, 3, 5]
                // give group 3 with one child and group 5 with two, dated from the first record
                // with RcId 5.
                for (int i = 0; i < recordArray.length(); i++) {

                    if (((Integer) o) == Integer.parseInt(recordArray.getJSONObject(i).getString("RcId").toString())) {

                        // Only the first matching record adds to Dat, which keeps exactly one date
                        // per group and keeps Dat aligned with EXdata.
                        if (a == 0) {

                            Dat.add(recordArray.getJSONObject(i).getString("CrDt").toString());
                        }
                        a++;

                        abTypes.add(recordArray.getJSONObject(i).getString("AbType").toString());
                        crDts.add(recordArray.getJSONObject(i).getString("CrDt").toString());
                        rcIds.add(recordArray.getJSONObject(i).getString("RcId").toString());
                        subNames.add(recordArray.getJSONObject(i).getString("SubName").toString());
                        fileTitles.add(recordArray.getJSONObject(i).getString("filetitle").toString());
                        pNames.add(recordArray.getJSONObject(i).getString("pname").toString());
                        pTimes.add(recordArray.getJSONObject(i).getString("ptime").toString());
                        pathsOrIds.add(recordArray.getJSONObject(i).getString("path_or_id").toString());
                        abFileTypes.add(recordArray.getJSONObject(i).getString("AbFileType").toString());

                    }
                    Log.d(TAG, "nameArraylen: "+i);
                }
                //----pagecount-----
                countshow.setText(""+pagecount);

                Log.d(TAG, "setJSONData: "+Dat);
//----add arraylist
                EX.add(abTypes);
                EX.add(crDts);
                EX.add(rcIds);
                EX.add(subNames);
                EX.add(fileTitles);
                EX.add(pNames);
                EX.add(pTimes);
                EX.add(pathsOrIds);
                EX.add(abFileTypes);


                EXdata.add(EX);

            }

            Log.i("HttpResponse", EXdata.toString());
            ExpListItems = SetStandardGroups();
            ExpAdapter = new ExpandListAdapter(getActivity(), ExpListItems);
            ExpandList.setAdapter(ExpAdapter);
            // Each new adapter opens the first group; if no group exists, any exception it raises
            // goes to the catch below.
            ExpandList.expandGroup(0);




        } catch (Exception e) {
            imagerelax.setVisibility(View.VISIBLE);
            ExpandList.setVisibility(View.GONE);
        }


    }

    /**
     * Walks Dat and EXdata together by index j, so both must hold the same number of entries in
     * the same order; each group's child count is the size of its AbType list. Index 1, CrDt, is
     * not copied into the children because the date already serves as the group name.
     */
    public ArrayList<Group> SetStandardGroups() {
        String[] group_names = Dat.toArray(new String[Dat.size()]);


        ArrayList<Group> list = new ArrayList<Group>();
        ArrayList<Child> ch_list;

        int j = 0;
        for (String group_name : group_names) {

            Group gru1 = new Group();
            gru1.setName(group_name);
            ch_list = new ArrayList<Child>();
            for (int y = 0; y < EXdata.get(j).get(0).size(); y++) {

                Child ch1 = new Child();
                ch1.setAbtype1(EXdata.get(j).get(0).get(y));
                ch1.setRcId1(EXdata.get(j).get(2).get(y));
                ch1.setSubName1(EXdata.get(j).get(3).get(y));
                ch1.setfiletitle1(EXdata.get(j).get(4).get(y));
                ch1.setpname1(EXdata.get(j).get(5).get(y));
                ch1.setptime1(EXdata.get(j).get(6).get(y));
                ch1.setpath_or_Id(EXdata.get(j).get(7).get(y));
                ch1.setAbFileType1(EXdata.get(j).get(8).get(y));
                ch_list.add(ch1);
            }
            gru1.setItems(ch_list);
            list.add(gru1);
            j++;
        }

        return list;
    }


    // Back key returns to the home fragment for the institution type
    @Override
    public void onResume() {
        super.onResume();

        // Focus in touch mode lets the root view receive the back key, which the listener below
        // needs.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // A case-sensitive match on "College" selects the college home fragment; any other value,
        // including other spellings of it, goes to the general home fragment.
        if (Ins_Type.equals("College")) {
            getView().setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    // Acting only on ACTION_UP replaces the fragment once per press, and returning
                    // true consumes the key so the activity does not also handle it.
                    if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                    {

                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNewClg()).commit();

                        return true;
                    }
                    return false;
                }
            } );

        }
        else {
            getView().setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragmentNew()).commit();
                        return true;
                    }
                    return false;
                }
            } );
        }

    }

    /**
     * Holds one history record for the adapter; the adapter reads path_or_Id1 as a field directly,
     * which works because Child is an inner class of the same fragment.
     */
    public class Child {
         private String Abtype1, CrDt1, RcId1, SubName1, filetitle1, pname1, ptime1,path_or_Id1,AbFileType1;

        public String getAbtype1() {
            return Abtype1;
        }
        public String getCrDt1() {
            return CrDt1;
        }
        public String getRcId1() {
            return RcId1;
        }
        public String getSubName1() {
            return SubName1;
        }
        public String getfiletitle1() {
            return filetitle1;
        }
        public String getPname1() {
            return pname1;
        }
        public String getPtime1() {
            return ptime1;
        }
        public String getpath_or_Id1() {
            return path_or_Id1;
        }
        public String getAbFileType11() {
            return AbFileType1;
        }


        public void setAbtype1(String Abtype1) {
            this.Abtype1 = Abtype1;
        }
        public void setCrDt11(String CrDt1) {
            this.CrDt1 = CrDt1;
        }
        public void setRcId1(String RcId1) {
            this.RcId1 = RcId1;
        }
        public void setSubName1(String SubName1) {
            this.SubName1 = SubName1;
        }
        public void setfiletitle1(String filetitle1) {
            this.filetitle1 = filetitle1;
        }
        public void setpname1(String pname1) {
            this.pname1 = pname1;
        }
        public void setptime1(String ptime1) {
            this.ptime1 = ptime1;
        }
        public void setpath_or_Id(String path_or_Id1) {
            this.path_or_Id1 = path_or_Id1;
        }
        public void setAbFileType1(String AbFileType1) {
            this.AbFileType1 = AbFileType1;
        }

    }

    /**
     * Adapts the Group list built by SetStandardGroups; the list is used as given, so a new page
     * needs a new adapter, as setJSONData creates.
     */
    public class ExpandListAdapter extends BaseExpandableListAdapter {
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

        /**
         * Rows are recycled through convertView, so every visibility, text and background is set
         * on each bind; otherwise a reused row would keep the previous child's layout.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, final ViewGroup parent) {

            final Child child = (Child) getChild(groupPosition, childPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.classroom_row, null);
            }

            // subname1 and subname12 both resolve to R.id.language, the same view, so the
            // visibility set on subname12 below applies to that single subject label.
            TextView subname1 = (TextView) convertView.findViewById(R.id.language);
            TextView pname1 = (TextView) convertView.findViewById(R.id.period);
            TextView subname12 = (TextView) convertView.findViewById(R.id.language);
            TextView filetitle1 = (TextView) convertView.findViewById(R.id.video_type);
            TextView ptime1 = (TextView) convertView.findViewById(R.id.date_time);

            LinearLayout lin = (LinearLayout) convertView.findViewById(R.id.Lin);
            LinearLayout lin1 = (LinearLayout) convertView.findViewById(R.id.Lin1);

            Button docdown = (Button) convertView.findViewById(R.id.docdown);
            ImageView doc_img = (ImageView) convertView.findViewById(R.id.doc_img);
            ImageView video_img = (ImageView) convertView.findViewById(R.id.video_img);
            TextView docfnm = (TextView) convertView.findViewById(R.id.doc_type);
            Button youtube_play_but = (Button) convertView.findViewById(R.id.youtube_play_but);
            LinearLayout documentLayout = (LinearLayout) convertView.findViewById(R.id.document_layout);
            LinearLayout videoLayout = (LinearLayout) convertView.findViewById(R.id.video_layout);
            ImageView video_image = (ImageView) convertView.findViewById(R.id.video_img);

            subname1.setText(child.getSubName1().toString());
            pname1.setText(child.getPname1());
            subname12.setText(child.getSubName1().toString());
            filetitle1.setText(child.getfiletitle1().toString());
            ptime1.setText(child.getPtime1().toString());

            // Only the first child of a group shows period, time and subject; in a group of three,
            // child 0 shows them and children 1 and 2 show only their content.
            if (childPosition > 0) {
                pname1.setVisibility(View.GONE);
                ptime1.setVisibility(View.GONE);
                subname12.setVisibility(View.GONE);
            } else {
                pname1.setVisibility(View.VISIBLE);
                ptime1.setVisibility(View.VISIBLE);
                subname12.setVisibility(View.VISIBLE);
            }


            //-----------------------video display.....................

            if (child.getAbtype1().toString().equalsIgnoreCase("V")) {
                videoLayout.setVisibility(View.VISIBLE);
                filetitle1.setVisibility(View.VISIBLE);
                docdown.setVisibility(View.GONE);
                docfnm.setVisibility(View.GONE);
                doc_img.setVisibility(View.GONE);
                documentLayout.setVisibility(View.GONE);

                youtube_play_but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), youtube_Act.class);
                        i.putExtra("key",child.path_or_Id1);
                        startActivity(i);
                    }
                });
            } else {
                videoLayout.setVisibility(View.GONE);
                filetitle1.setVisibility(View.GONE);
                docdown.setVisibility(View.VISIBLE);
                docfnm.setVisibility(View.VISIBLE);
                doc_img.setVisibility(View.VISIBLE);
                documentLayout.setVisibility(View.VISIBLE);

            }


            String typefile = child.getfiletitle1().toString();
            String docfile = child.getAbFileType11().toString();

            // This second check runs after the first and overrides part of it. "D" or "I" show the
            // download views. Any other type, including "V", shows the video views and hides
            // download. For an AbType such as "X", the first block makes documentLayout visible
            // and this else leaves it visible while also showing videoLayout.
            if (child.getAbtype1().toString().equalsIgnoreCase("D") || child.getAbtype1().toString().equalsIgnoreCase("I")) {
                //--------------------download

                Log.i("docfiles", "if1");

                docdown.setVisibility(View.VISIBLE);
                docfnm.setVisibility(View.VISIBLE);
                doc_img.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                filetitle1.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);

                docfnm.setText(child.getfiletitle1().toString());

                // The icon is chosen by extension, case-insensitively; an extension not listed
                // leaves whatever icon the recycled row already had.
                if (child.getAbFileType11().toString().equalsIgnoreCase(".docx")||child.getAbFileType11().toString().equalsIgnoreCase(".doc")) {
                    doc_img.setImageResource(R.drawable.docx);
                }
                else if (child.getAbFileType11().toString().equalsIgnoreCase(".xls")||child.getAbFileType11().toString().equalsIgnoreCase(".xlsx")) {
                    doc_img.setImageResource(R.drawable.excel);
                }
                else if (child.getAbFileType11().toString().equalsIgnoreCase(".ppt")||child.getAbFileType11().toString().equalsIgnoreCase(".pptx")||child.getAbFileType11().toString().equalsIgnoreCase(".pptm")) {
                    doc_img.setImageResource(R.drawable.pptx);
                }
                else if (child.getAbFileType11().toString().equalsIgnoreCase(".pdf")) {
                    doc_img.setImageResource(R.drawable.pdf_you_img);
                }
                else if (child.getAbFileType11().toString().equalsIgnoreCase(".png")||child.getAbFileType11().toString().equalsIgnoreCase(".jpg") || child.getAbFileType11().toString().equalsIgnoreCase(".jpeg")| child.getAbFileType11().toString().equalsIgnoreCase(".gif")) {
                    doc_img.setImageResource(R.drawable.ic_photo);
                }
                Log.i("docfiles", "if1");

                // Downloads path_or_id through the system DownloadManager, naming the file
                // filetitle plus AbFileType, e.g. "Notes" and ".pdf" give "Notes.pdf". On Android
                // 10 and later it lands under Documents/mychamp, and on older releases under a
                // public "/mychamp" directory.
                docdown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String filename = child.getfiletitle1().toString();
                        String fileType=child.getAbFileType11().toString();
                        DownloadManager downloadmanager  = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse(child.path_or_Id1);
                        DownloadManager.Request request = new DownloadManager.Request(uri);

                        request.setVisibleInDownloadsUi(true);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, "/mychamp/"+filename+fileType);
                        }else{
                            request.setDestinationInExternalPublicDir("/mychamp", filename+fileType);
                        }
                        request.allowScanningByMediaScanner();
                        downloadmanager.enqueue(request);



                    }
                });
                Log.i("docfiles", "if2");


            }


            else {
                Log.i("docfiles", "else");
                docdown.setVisibility(View.GONE);
                docfnm.setVisibility(View.GONE);
                doc_img.setVisibility(View.GONE);

                videoLayout.setVisibility(View.VISIBLE);
                filetitle1.setVisibility(View.VISIBLE);

                videoLayout.setVisibility(View.VISIBLE);
            }

            if (child.getSubName1().toString().equalsIgnoreCase("Homework")) {



            } else if (child.getSubName1().toString().equalsIgnoreCase("Activity")) {

            }

            String attachorpt = child.getfiletitle1().toString();
            if (attachorpt.equalsIgnoreCase("S")) {

            }

            // Alternates row shading by child position within a group: 0 white, 1 grey, 2 white.
            if (childPosition % 2 == 0) {
                lin1.setBackground(getResources().getDrawable(R.color.material_white));
            } else {
                lin1.setBackground(getResources().getDrawable(R.color.material_grey50));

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
            ImageView img = (ImageView) convertView.findViewById(R.id.img);

            tv.setText(group.getName());

            // Expanded groups show arrow_down and collapsed ones arrow_up.
            if (isExpanded) {

                img.setImageResource(R.drawable.arrow_down);
            } else {
                img.setImageResource(R.drawable.arrow_up);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * A group's name is the CrDt string of its first record, and its items are the children built
     * for that RcId.
     */
    public class Group {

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
     * Queues a download of url with title "MyChamp" and filename as the description. On Android 10
     * and later it saves filename plus fileType into the public Downloads directory. Older
     * releases save into the app's own external Downloads directory under the fixed relative name
     * "/MyChamp/Documents", so filename and fileType do not affect the stored name there.
     */
    public void downfile(String url,String filename, String fileType) {
        Log.i("indata",url+"/"+filename+"/"+fileType);

        DownloadManager downloadmanager  = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename+fileType);
        }else{
            request.setDestinationInExternalFilesDir(getActivity().getBaseContext(), Environment.DIRECTORY_DOWNLOADS, "/MyChamp/Documents");
        }

        request.allowScanningByMediaScanner();

        request.setTitle("MyChamp");
        request.setDescription(filename);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadmanager.enqueue(request);
    }
}
