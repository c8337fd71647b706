/*
 * Shows a student's report card: a list of per-subject rows and a bar chart of percentages, both
 * built from one server response. onCreateView builds the request URL from values in the
 * "loginSaved" preferences and sends it through Volley. A successful response is cached and passed
 * to setJSONData; on failure the last cached response is shown instead, along with a snackbar.
 * setJSONData refills seven parallel lists, which the adapter, the axis formatter and both
 * selection handlers read by position. Tapping a bar or a row opens ReportCardSubFragment for that
 * entry, and onResume sends the back key to a home fragment chosen by Ins_Type.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.R;
import com.landario.champ.SubFragment.ReportCardSubFragment;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnChartValueSelectedListener so that bar taps on mChart come back to onValueSelected.
 */
public class ReportCardFragment extends Fragment implements OnChartValueSelectedListener {
    CoordinatorLayout coordinatorLayout;
    public CustomAdapter adapter1;

    StringRequest jsonRequest;

    ListView list;

    TextView hdrtxt;

    RotateLoading rotateLoading;

    private BarChart mChart;

    /**
     * Parallel lists: index i of each one describes the same subject entry. Only setJSONData fills
     * them, and it clears them first. getCount sizes the list from Id, while getView reads the
     * other lists at the same index.
     */
    ArrayList<String> Aname = new ArrayList<>();
    ArrayList<String> Min   = new ArrayList<>();
    ArrayList<String> Max   = new ArrayList<>();
    ArrayList<String> Score = new ArrayList<>();
    ArrayList<String> Per   = new ArrayList<>();
    ArrayList<String> Grade = new ArrayList<>();
    ArrayList<String> Id    = new ArrayList<>();

    /**
     * Both are read from preferences in onCreateView. onResume calls equals on Ins_Type, so it
     * must be non-null by then.
     */
    String serurl,Ins_Type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_reportcard, container, false);

        //---------------------bar chart-----------------
        mChart = (BarChart) view.findViewById(R.id.chart1);
        // Registering this fragment is what routes bar taps to onValueSelected.
        mChart.setOnChartValueSelectedListener(this);

        //------Loading bar make start------//
        rotateLoading = (RotateLoading)view.findViewById(R.id.rotateloading);
        // The spinner runs until the request finishes. Both the success path and the error path
        // stop it.
        rotateLoading.start();
        //----------------------------------

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);

        list          = (ListView)view.findViewById(R.id.rating_list);
        hdrtxt        = (TextView) view.findViewById(R.id.hdrtxt);

        // Keys missing from these preferences come back as null and are joined into the URL as the
        // text "null".
        SharedPreferences getPrefs = getActivity().getSharedPreferences("loginSaved",Context.MODE_PRIVATE);

        Ins_Type = getPrefs.getString("Ins_Type", null);
        serurl   = getPrefs.getString("serurl", null);
        String Stuid = getPrefs.getString("Stuid", null);
        String Clcd  = getPrefs.getString("clcd", null);
        String Aycd  = getPrefs.getString("aycd", null);
        String Clid  = getPrefs.getString("clid", null);
        String Scid  = getPrefs.getString("scid", null);
        String Crid  = getPrefs.getString("crid", null);

        // Seven path segments follow "StuReport/", then the literal 0 and "head". For example,
        // Clcd "C1", Aycd "A1", Stuid "S1", Clid "L1", Scid "N1" and Crid "R1" give serurl +
        // "StuReport/C1/A1/S1/L1/N1/R1/0/head".
        String req = serurl + "StuReport/" + Clcd + "/" + Aycd + "/" + Stuid + "/" +
                Clid + "/" + Scid + "/" + Crid + "/" + 0 + "/" + "head" ;

        Log.d("ReportCardFragment", "onCreateView: "+req);

        // A GET request whose body is delivered as raw text, so parsing happens in setJSONData
        // rather than in Volley.
        jsonRequest = new StringRequest(Request.Method.GET, req,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Stopped before parsing, so the spinner also stops when the body turns
                        // out to be malformed.
                        rotateLoading.stop();

                        // Parsing json
                        try {

                            // The raw body is cached under "data" before it is parsed, so any body
                            // is stored, readable or not. Each success overwrites it, and the
                            // error listener reads it back.
                            SharedPreferences.Editor saveData = getActivity()
                                    .getSharedPreferences("ReportCardFragment", Context.MODE_PRIVATE).edit();
                            saveData.putString("data",response);
                            saveData.apply();

                            setJSONData(response);

                        } catch (Exception e) {
                            // If the fragment has been detached, getActivity() returns null and
                            // the resulting exception ends up here.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try
                {
                    // "no" is the default that marks an empty cache. A cached body equal to "no",
                    // in any letter case, is also treated as absent.
                    SharedPreferences getPrefs = getActivity().getSharedPreferences("ReportCardFragment", Context.MODE_PRIVATE);
                    String data = getPrefs.getString("data", "no");
                    if(!data.equalsIgnoreCase("no") )
                    {
                        setJSONData(data);
                    }

                    // Only the message depends on connectivity. Any cached data has already been
                    // rendered above in either case.
                    boolean status= CheckInternetConnection.getConnectivityStatusOnly(getActivity());

                    if(status)
                    {
                        // LENGTH_INDEFINITE keeps the snackbar visible until it is dismissed or
                        // replaced.
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                        //---------stop Loading------

                        rotateLoading.stop();
                        //--------------------
                    }
                    else
                    {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                        //---------stop Loading------
                        rotateLoading.stop();
                        //--------------------
                    }
                }
                catch (Exception e)
                {

                }
            }
        }) {
            @Override
            public Priority getPriority() {
                // IMMEDIATE lets the queue dispatch this request ahead of requests with a lower
                // priority.
                return Priority.IMMEDIATE;
            }
        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonRequest, TAG);

        // The view is returned while the request is still in flight. The list and chart are filled
        // later from a listener callback.
        return view;
    }

    /**
     * Expects a JSON object holding an array "Resreportcard", whose elements carry the string
     * fields Aname, Min, Max, Score, Per, Grade and Id. Any exception ends the method silently at
     * the outer catch.
     */
    private void setJSONData(String data) {
        try {


            // The header is set and animated before parsing, so it appears even when the data
            // cannot be read.
            hdrtxt.setText("Report Card");
            ViewAnimator.animate(hdrtxt)
                    .translationX(-500, 0)
                    .decelerate()
                    .duration(900)
                    .start();

            // If an element lacks a key, getString throws partway through that element. For
            // example, if element j has Aname and Min but no Max, Aname and Min end with j+1 items
            // while the later lists keep j.
            JSONObject obj = new JSONObject(data);
            JSONArray jArray = obj.getJSONArray("Resreportcard");

            Log.i("HttpResponse", jArray.toString());

            // Clearing first means a second call replaces the earlier entries instead of appending
            // to them.
            Aname.clear();
            Min.clear();
            Max.clear();
            Score.clear();
            Per.clear();
            Grade.clear();
            Id.clear();

            for (int j = 0; j < jArray.length(); j++) {


                Aname.add(jArray.getJSONObject(j).getString("Aname"));
                Min.add(jArray.getJSONObject(j).getString("Min"));
                Max.add(jArray.getJSONObject(j).getString("Max"));
                Score.add(jArray.getJSONObject(j).getString("Score"));
                Per.add(jArray.getJSONObject(j).getString("Per"));
                Grade.add(jArray.getJSONObject(j).getString("Grade"));
                Id.add(jArray.getJSONObject(j).getString("Id"));

            }

            // A fresh adapter is built on each call. It reads the shared lists directly and does
            // not take a copy.
            adapter1 = new CustomAdapter(getActivity());

            // post queues setAdapter on the list's message loop, so it runs after the current
            // callback has returned.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });

            // With an empty array the chart is left untouched, and the list shows no rows.
            if(!Aname.isEmpty()) {
                mChart.setDrawBarShadow(false);
                mChart.setDrawValueAboveBar(true);

                mChart.getDescription().setEnabled(false);

                // scaling can now only be done on x- and y-axis separately
                mChart.setPinchZoom(false);

                mChart.setDrawGridBackground(false);

                DayAxisValueFormatter custom = new DayAxisValueFormatter(mChart);

                XAxis xAxis = mChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                mChart.getAxisLeft().setDrawGridLines(false);

                xAxis.setGranularity(1f); // one label per entry
                xAxis.setValueFormatter(custom);

                YAxis leftAxis = mChart.getAxisLeft();
                leftAxis.setLabelCount(5, false);
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                leftAxis.setSpaceTop(15f);
                // Both axes are fixed to 0–100, because the plotted values are the Per
                // percentages.
                leftAxis.setAxisMinimum(0f);
                leftAxis.setAxisMaximum(100f);

                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setLabelCount(5, false);
                rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                rightAxis.setSpaceTop(15f);
                rightAxis.setAxisMinimum(0f);
                rightAxis.setAxisMaximum(100f);

                ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

                // Bar i takes x = i and y = Per[i] parsed as a float, and text that cannot be
                // parsed becomes 0. For example, Per ["78.5", "AB"] gives the bars (0, 78.5) and
                // (1, 0).
                for (int i = 0; i < Per.size(); i++) {

                    float val;
                    try {
                        val = Float.parseFloat(Per.get(i));
                    } catch (Exception e) {
                        val = 0;
                    }

                    yVals1.add(new BarEntry(i, val));
                }

                // If the chart already holds a data set, its values are replaced in place and the
                // chart is told to refresh. Otherwise a new styled set is built.
                if (mChart.getData() != null &&
                        mChart.getData().getDataSetCount() > 0) {
                    ((BarDataSet) mChart.getData().getDataSetByIndex(0)).setValues(yVals1);
                    mChart.getData().notifyDataChanged();
                    mChart.notifyDataSetChanged();
                } else {
                        BarDataSet set1 = new BarDataSet(yVals1, "Overall percentage");
                        set1.setDrawIcons(false);
                        set1.setColors(ColorTemplate.MATERIAL_COLORS);
                        set1.setBarBorderColor(Color.GRAY);


                    ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                    dataSets.add(set1);

                    BarData barData = new BarData(dataSets);
                    barData.setValueTextSize(10f);
                    barData.setBarWidth(0.4f);

                    mChart.setData(barData);
                }

                // The two-second Y animation grows each bar from zero to its value.
                mChart.animateY(2000);
                mChart.setPinchZoom(false);

                // Flips each set's border width: a width of 1 becomes 0, and any other width
                // becomes 1.
                for (IBarDataSet set : mChart.getData().getDataSets())
                    ((BarDataSet)set).setBarBorderWidth(set.getBarBorderWidth() == 1.f ? 0.f : 1.f);
            }

        } catch (Exception e) {

        }
    }
    /**
     * Turns an x-axis value into a subject label. It casts the value to an int and looks it up in
     * Aname, so 2.0 and 2.7 both map to Aname.get(2).
     */
    public class DayAxisValueFormatter implements IAxisValueFormatter
    {

        private BarLineChartBase<?> chart;

        public DayAxisValueFormatter(BarLineChartBase<?> chart) {
            this.chart = chart;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            // An index that is out of range or negative throws, and the label stays empty.
            String name = "";
            try {
                name = Aname.get((int) value);
            }
            catch (Exception e)
            {

            }
            return name;
        }
    }

    /**
     * Builds a smoothed line with one point per Per value, plus a closing point at 0. For example,
     * Per ["60", "80"] gives (0, 60), (1, 80), (2, 0). Values that cannot be parsed become 0.
     */
    private LineData generateLineData() {

        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<Entry>();

        float val;
        for (int index = 0; index < Per.size(); index++)
        {
            try
            {
                val = Float.parseFloat(Per.get(index));
            }
            catch (Exception e)
            {
                val = 0;
            }


            entries.add(new Entry(index, val));
        }
        // The extra point at x = Per.size() brings the line back down to 0 after the last subject.
        entries.add(new Entry(Per.size(), 0));

        LineDataSet set = new LineDataSet(entries, "");
        set.setLineWidth(2.5f);
        set.setCircleRadius(5f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(false);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        d.addDataSet(set);

        return d;
    }

    /**
     * Builds the same series as generateLineData, but as bars with a 1-pixel border and red value
     * labels. It also appends a zero bar at x = Per.size().
     */
    private BarData generateBarData() {

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        float val;
        for (int index = 0; index < Per.size();  index++)
        {
            try
            {
                val = Float.parseFloat(Per.get(index));
            }
            catch (Exception e)
            {
                val = 0;
            }

            entries.add(new BarEntry(index, val));
        }

        entries.add(new BarEntry(Per.size(),0));

        BarDataSet set1 = new BarDataSet(entries, "Overall persentage");
        set1.setDrawIcons(false);
        set1.setColors(ColorTemplate.MATERIAL_COLORS);
        set1.setBarBorderWidth(1f);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData d = new BarData(dataSets);
        d.setValueTextSize(10f);

        d.setValueTextColor(Color.rgb(255,0,0));

        d.setBarWidth(0.4f);

        return d;
    }

    /**
     * Used both as the Volley request tag and as the log tag.
     */
    private static final String TAG = "ReportCardFragment";

    /**
     * The tapped bar's x value, cast to an int, is the index into Id and Aname. The sub-fragment
     * is added on top of frame_container rather than replacing it, so this fragment stays beneath
     * it.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        try
        {
            Fragment fr = new ReportCardSubFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            Bundle args = new Bundle();
            // A failed lookup, such as an index past the end of the lists, throws and is swallowed
            // below, and no fragment is opened.
            args.putString("Id", Id.get((int) e.getX()));
            args.putString("name", Aname.get((int) e.getX()));
            fr.setArguments(args);

            fragmentTransaction.add(R.id.frame_container, fr);
            fragmentTransaction.commit();
        }
        catch (Exception e1)
        {

        }

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Binds one row for each entry in the parallel lists. The row's clickable area opens the same
     * detail fragment that a bar tap opens.
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;

        private LayoutInflater inflater = null;

        public CustomAdapter(FragmentActivity mainActivity) {

            context = mainActivity;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }

        @Override
        public int getCount() {
            // The row count comes from Id, so every other list must hold at least as many items.
            return Id.size();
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
         * Every row is reported as disabled, so the ListView's own item clicks are not used. Taps
         * are handled by the listener set on Lin in getView.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        private class ViewHolder {
            TextView subject, max,min,score,percent,grade;

            LinearLayout Lin,Lin1 ;
            ViewHolder(View view) {
                subject = (TextView)view.findViewById(R.id.Slno);

                max = (TextView)view.findViewById(R.id.one);

                min = (TextView)view.findViewById(R.id.two);

                score = (TextView)view.findViewById(R.id.three);

                percent = (TextView)view.findViewById(R.id.four);

                grade = (TextView)view.findViewById(R.id.five);

                Lin = (LinearLayout)view.findViewById(R.id.Lin);
                Lin1 = (LinearLayout)view.findViewById(R.id.Lin1);

            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The ViewHolder is stored in the view's tag, so a recycled row skips the findViewById
            // calls.
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, so the root layout parameters from the row layout are
                // not applied against the list.
                convertView = inflater.inflate(R.layout.reportcard_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.subject.setText(Aname.get(position));
            holder.max.setText(Max.get(position));
            holder.min.setText(Min.get(position));
            holder.score.setText(Score.get(position));
            holder.percent.setText(Per.get(position));
            holder.grade.setText(Grade.get(position));


            // Even rows get a white background and odd rows grey50. For example, position 3 is
            // grey.
            if(position % 2 == 0)
            {
                holder.Lin1.setBackground(getResources().getDrawable(R.color.material_white));
            }
            else
            {
                holder.Lin1.setBackground(getResources().getDrawable(R.color.material_grey50));
            }

            // A new listener is attached on every bind and captures the current position, so a
            // recycled row opens its present entry rather than an old one.
            holder.Lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                     Fragment fr = new ReportCardSubFragment();
                     FragmentManager fm = getFragmentManager();
                     FragmentTransaction fragmentTransaction = fm.beginTransaction();

                    Bundle args = new Bundle();
                    args.putString("Id", Id.get(position));
                    args.putString("name",  Aname.get(position));
                    fr.setArguments(args);

                    fragmentTransaction.add(R.id.frame_container, fr);
                    fragmentTransaction.commit();
                }
            });



            return convertView;
        }

    }

    @Override
    public void onResume() {
        // Focus is requested so that the root view receives key events, which the listener below
        // needs.
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // "College" sends the back key to HomeFragmentNewClg, and any other value sends it to
        // HomeFragmentNew.
        if (Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Acting only on ACTION_UP gives one navigation per back press. Returning true
                    // consumes the event, so the default back handling does not run as well.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, new HomeFragmentNewClg()).commit();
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

                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, new HomeFragmentNew()).commit();
                        return true;
                    }

                    return false;
                }
            });
        }

    }
}
