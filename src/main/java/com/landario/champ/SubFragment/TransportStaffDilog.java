/*
 * Shows, in a dialog, the staff list for one transport route, along with the route name, vehicle
 * number and trip status taken from the fragment arguments. onCreateView fills the header and
 * starts a background GET keyed by the route id. The response body comes back on the main thread
 * to setJSONData, which refills five index-aligned lists and installs a fresh adapter. The adapter
 * reads those lists by position. Each row's call button opens the phone dialer with that staff
 * member's number.
 */
package com.landario.champ.SubFragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.landario.champ.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class TransportStaffDilog extends DialogFragment {

    /**
     * Set from the "rtnm" argument and shown as the header title.
     */
    String rtnm;
    String rtid;
    ListView list;
    String rstatus;
    ImageView close;
    TextView type;
    TextView routeName,vehicleNo,statustxt;
    public CustomAdapter adapter1;
    String vcno;
    /**
     * Five parallel lists filled together in setJSONData, so entry i of each belongs to the same
     * staff record and all sizes match.
     */
    ArrayList<String> emid = new ArrayList<String>();
    ArrayList<String> emnm = new ArrayList<String>();
    ArrayList<String> emmobile = new ArrayList<String>();
    ArrayList<String> photo = new ArrayList<String>();
    ArrayList<String> desnm = new ArrayList<String>();
    /**
     * Request code and permission array passed to requestPermissions when a call button is tapped
     * without the CALL_PHONE grant.
     */
    private static final int REQUEST_CALL_PHONE = 1;
    private static String[] PERMISSIONS_CALL_PHONE = {
            Manifest.permission.CALL_PHONE
    };
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transportstaff_dilog, container, false);
        // The caller must put all four keys in the arguments; rstatus is dereferenced without a
        // null check at the status test below.
        rtid = getArguments().getString("rtid");

        rtnm=getArguments().getString("rtnm");
        vcno=getArguments().getString("vcno");
        rstatus=getArguments().getString("rstatus");
        list = (ListView) rootView.findViewById(R.id.rating_list);
        type=(TextView)rootView.findViewById(R.id.type);
        close=(ImageView)rootView.findViewById(R.id.close);
        routeName=(TextView)rootView.findViewById(R.id.textName);
        vehicleNo=(TextView)rootView.findViewById(R.id.textDataTime);

        statustxt=(TextView)rootView.findViewById(R.id.statustxt);

        routeName.setText(rtnm);
        vehicleNo.setText(vcno);
        // Only "P" and "S" are matched, ignoring case; any other status keeps the layout's own
        // text and colour.
        if(rstatus.equalsIgnoreCase("P")){
            statustxt.setText("Trip not yet started");
        } else if(rstatus.equalsIgnoreCase("S")){
            statustxt.setText("On Going");
            statustxt.setTextColor(getResources().getColor(R.color.green));
        }
        // Slides the label in from 500 px to the left over 900 ms, slowing as it arrives.
        ViewAnimator
                .animate(type)
                .translationX(-500,0)
                .decelerate()
                .duration(900)
                .start();
        // getServerData only schedules the task, so this catch sees errors from building or
        // starting it, never from the request itself.
        try
        {
            String url = "http://school.example/mycapton/api/v1/mychampstaffdetailveh/"+rtid;
            Log.d("url", url);
            getServerData(url ,1);
        } catch (Exception e)
        {
        }
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        return rootView;
    }
    public void getServerData(final String url ,int whichservice)
    {
        // Network work runs in doInBackground off the main thread; onPostExecute hands the body to
        // setJSONData back on the main thread.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(Void... params)
            {
                // Stays as the returned value if the request throws or the entity yields no
                // stream.
                String result = "failed";

                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse response = httpclient.execute(httpGet);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();

                    if(is!=null)
                    {
                        result = convertInputStreamToString(is);
                    }

                } catch (Exception e)
                {
                }
                return result;
            }
            @Override
            protected void onPostExecute(String data)
            {
                Log.d("url",data);
                setJSONData(data);
            }
        }.execute();
    }
    /**
     * Joins lines with no separator, so line breaks in the body are dropped; the stream is closed
     * once end of input is reached.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null)
        {
            result.append(line);
        }
        inputStream.close();
        return result.toString();
    }
    /**
     * Expects a top-level JSON array of objects, each with string fields emid, emnm, emmobile,
     * photo and desnm; any parse error or missing key goes to the catch and no new adapter is set.
     */
    private void setJSONData(String jsonString)
    {
        try
        {
            JSONArray staffArray = new JSONArray(jsonString);
            // Clearing all five lists before the loop keeps them the same length and aligned by
            // index.
            emid.clear();
            emnm.clear();
            emmobile.clear();
            photo.clear();
            desnm.clear();
            for(int i=0;i<staffArray.length();i++)
            {
                emid.add(staffArray.getJSONObject(i).getString("emid"));
                emnm.add(staffArray.getJSONObject(i).getString("emnm"));
                emmobile.add(staffArray.getJSONObject(i).getString("emmobile"));
                photo.add(staffArray.getJSONObject(i).getString("photo"));
                desnm.add(staffArray.getJSONObject(i).getString("desnm"));
            }
            // An empty array still gets an adapter, so the list shows zero rows under the toast.
            if(emid.isEmpty()){
                Toast.makeText(getActivity(),"Staff is not available",Toast.LENGTH_SHORT).show();
            }
            adapter1 = new CustomAdapter(getActivity());
            // setAdapter is posted to the list's message queue rather than called inline.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });
        }
        catch ( Exception e)
        {
            // Also a failed request, whose "failed" is no JSON array; the list keeps its context
            // after the dialog closes.
            Toast.makeText(list.getContext(),"Something went wrong Try again later !!!",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Makes the dialog span the full screen width with content height; the dialog window is
        // available by onResume.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }
    /**
     * Adapter over the staff lists; every row is disabled, so the list ignores row taps and only
     * the call button reacts.
     */
    private class CustomAdapter extends BaseAdapter
    {
        Context context;
        public CustomAdapter(final FragmentActivity context) {
            this.context=context;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }
        @Override
        public int getCount() {
            // Row count follows emid, which always matches the other four lists.
            return emid.size();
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

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A new row is inflated for each call and convertView is not reused.
            convertView = inflater.inflate(R.layout.transportstaff_dilog_row, parent, false);

            LinearLayout row = (LinearLayout)convertView.findViewById(R.id.row);
            CircleImageView photo = (CircleImageView) convertView.findViewById(R.id.imagePhoto);
            TextView staffName = (TextView) convertView.findViewById(R.id.textName);
            TextView designation = (TextView) convertView.findViewById(R.id.textClas);
            final LinearLayout callBtn=(LinearLayout) convertView.findViewById(R.id.callBtn);
            // Glide loads the photo entry for this position into the round image view.
            Glide
                    .with(context)
                    .load(TransportStaffDilog.this.photo.get(position))
                    .into(photo);
            staffName.setText(emnm.get(position));
            designation.setText(desnm.get(position));
            // Alternates stripes by index: row 0 white, row 1 gray, row 2 white, and so on.
            if (position % 2 == 0) {
                row.setBackground(getResources().getDrawable(R.color.white));
            } else {
                row.setBackground(getResources().getDrawable(R.color.gray));
            }
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // A null or empty number shows a toast instead of opening the dialer.
                        if (!TextUtils.isEmpty(emmobile.get(position))) {
                            // ACTION_DIAL only opens the dialer with the "tel:" number filled in;
                            // the user still has to place the call.
                            Intent phoneintent = new Intent(Intent.ACTION_DIAL);
                            phoneintent.setData(Uri.parse(
                                    "tel:" + emmobile
                                            .get(position)));
                            // requestPermissions returns at once, so the dial intent is started on
                            // this same tap whatever the user answers.
                            int permission = ActivityCompat
                                                    .checkSelfPermission(getActivity(),
                                            Manifest.permission.CALL_PHONE);
                                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                                        ActivityCompat
                                                                .requestPermissions(getActivity(),
                                                                        PERMISSIONS_CALL_PHONE,
                                                                        REQUEST_CALL_PHONE
                                                                );
                                            }
                            startActivity(phoneintent);
                        } else {
                            Toast.makeText(context, "Number is not available",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
            });

            return convertView;
        }
    }
}
