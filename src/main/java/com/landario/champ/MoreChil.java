/*
 * Shows a dialog listing student profiles passed in as fragment arguments, one row per entry.
 * Tapping a row copies that student's details into the "loginSaved" preferences, marks the login
 * as successful, and opens either the college or the school navigation screen, chosen by the saved
 * institution type. The adapter reads a group of parallel lists by row position. Static helpers
 * fetch an image over HTTP and decode it into a Bitmap.
 */
package com.landario.champ;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MoreChil extends DialogFragment {
    ListView list;
    CustomAdapter adapter1;
    /**
     * Parallel lists from the arguments: index i of each list describes the same student. The
     * length of lgnmsg sets the row count, so each other list read by position must hold at least
     * that many entries.
     */
    ArrayList<String> name;
    ArrayList<String> cls;
    ArrayList<String> photo;
    ArrayList<String> MOT;
    ArrayList<String> AdmNo;
    ArrayList<String> clid, scid, crid;
    ArrayList<String> lgnmsg;
    /**
     * Copied from the "loginSaved" preferences when the view is created; Ins_Type decides which
     * screen a tap opens.
     */
    String Ins_Type,serurl,serurlimage;

    public MoreChil() {
// Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.more_chil, container, false);
        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        serurl = prefs.getString("serurl", null);
        Ins_Type = prefs.getString("Ins_Type", null);
        serurlimage = prefs.getString("serurlimage", null);
        list = (ListView)rootView.findViewById(R.id.listView2);
        Bundle bundle=this.getArguments();
        // The arguments bundle must exist, and lgnmsg must be present because getCount reads its
        // size; clid, scid and crid may be absent and stay null.
        lgnmsg=bundle.getStringArrayList("lgnmsg");
        name=bundle.getStringArrayList("name");
        cls=bundle.getStringArrayList("cls");
        photo=bundle.getStringArrayList("photo");
        MOT=bundle.getStringArrayList("MOT");
        AdmNo=bundle.getStringArrayList("AdmNo");
        clid=bundle.getStringArrayList("clid");
        scid=bundle.getStringArrayList("scid");
        crid=bundle.getStringArrayList("crid");


        adapter1 = new CustomAdapter(getActivity());
        // Posting queues setAdapter on the list's message loop, so the adapter is attached after
        // onCreateView has returned the view.
        list.post(new Runnable() {
            public void run() {
                list.setAdapter(adapter1);
            }
        });
        return rootView;
    }
    /**
     * Binds one row per entry in lgnmsg and handles taps through its own listener rather than
     * through the ListView's item clicks.
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater=null;

        public CustomAdapter(FragmentActivity mainActivity) {
            context=mainActivity;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return lgnmsg.size();

        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports itself disabled, so the ListView does not treat rows as
            // selectable; taps reach the click listener set on each row's container instead.
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A row is inflated and given a ViewHolder only when no view is offered for reuse;
            // otherwise the holder kept in the tag is reused. The listener is set again on every
            // bind, so it always uses the current position.
            if(convertView == null)
            {
                convertView =inflater.inflate(R.layout.student_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            }else {

                holder = (ViewHolder)convertView.getTag();
            }

            holder.studentId.setText(lgnmsg.get(position).toString());
            holder.studentName.setText(name.get(position).toString());
            holder.studentClass.setText(cls.get(position).toString());
            String imageurl=serurlimage+":8082/mycampuz/"+photo.get(position).toString();

// listener for item
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved",getActivity().MODE_PRIVATE );
                    SharedPreferences.Editor editor = prefs.edit();
                    // The chosen student's fields are copied under fixed keys, each read at this
                    // row's position.
                    editor.putString("Stuid",lgnmsg.get(position));
                    editor.putString("name",name.get(position));
                    editor.putString("cls",cls.get(position));
                    editor.putString("photo",photo.get(position));
                    editor.putString("AdmNo",AdmNo.get(position));
                    editor.putString("MOT",MOT.get(position));
                    // The class ids come only from the new sign-in; the old one sends none.
                    if (clid != null) {
                        editor.putString("clid",clid.get(position));
                        editor.putString("scid",scid.get(position));
                        editor.putString("crid",crid.get(position));
                    }
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the activity started below already sees the new values.
                    editor.putString("login", "Successful");
                    editor.apply();
                    Log.d("Ins_Type@@@", String.valueOf(Ins_Type));
                    // Ins_Type must have been saved; only the exact string "College" opens the
                    // college screen, and any other value opens the school one.
                    if (Ins_Type.equals("College")){
                        Log.d("Ins_Type1", String.valueOf(Ins_Type));
                        Intent intent = new Intent(getActivity(), NavigationActivityClg.class);
                        startActivity(intent);

                    }else {
                        Log.d("Ins_Type2", String.valueOf(Ins_Type));
                        Intent intent = new Intent(getActivity(), NavigationActivity.class);
                        startActivity(intent);
                    }


                }
            });




            return convertView;
        }


        private class ViewHolder {
            CircleImageView studentPhoto;
            TextView studentName, studentClass, studentId;
            LinearLayout container;
            public ViewHolder(View v)
            {
                studentName = (TextView) v.findViewById(R.id.sname);
                studentClass = (TextView) v.findViewById(R.id.Slno);
                studentId = (TextView) v.findViewById(R.id.asid);
                studentPhoto = (CircleImageView) v.findViewById(R.id.proimg);
                container=(LinearLayout)v.findViewById(R.id.Lin);



            }


        }

    }

    private class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {

            System.out.println("doInBackground");

            return downloadImage(params[0]);

        }
        @Override
        protected void onPostExecute(Bitmap result) {

        }
    }
    /**
     * Decodes at full resolution, because a sample size of 1 does not shrink the image. An
     * IOException is logged and yields null.
     */
    public static Bitmap downloadImage(String url) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        try {
            InputStream is = getHttpConnection(url);
            bm = BitmapFactory.decodeStream(is,null,options);
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("downloadImage"+ e.toString());
        }
        return bm;
    }

    /**
     * Returns the response body only for status 200. Any other status, or an exception inside the
     * try such as a non-HTTP URL failing the cast, gives null. Building the URL and opening the
     * connection sit outside the try, so their IOExceptions reach the caller.
     */
    public static  InputStream getHttpConnection(String urlString) throws IOException {
        InputStream in = null;
        int responseCode = -1;
        URL url = new URL(urlString);
        URLConnection con = url.openConnection();
        try {
            HttpURLConnection httpConn = (HttpURLConnection) con;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("downloadImage"+ ex.toString());
        }
        return in;
    }

}
