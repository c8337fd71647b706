/*
 * Shows a dialog for one assignment: the date and message passed in its arguments, plus a list of
 * attachments fetched from the server. onCreateView reads the arguments, builds the request URL
 * from the "loginSaved" preferences and queues a Volley GET. setJSONData fills three parallel
 * lists and installs a new adapter. Each row shows a document name with an icon chosen by its
 * type, and tapping the row opens either that name as a URL or a file-server path through an
 * ACTION_VIEW intent. onResume stretches the dialog window to full width.
 */
package com.landario.champ.SubFragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyasignDlg extends DialogFragment {
    String date,mass,type,id,nlink;
    TextView hdrtxt,type1,datetime,massage;
    public CustomAdapter adapter1;
    ListView list;
    ImageView close;
    private SwipeRefreshLayout swipeContainer;
    StringRequest jsonRequest;
    CoordinatorLayout coordinatorLayout;
    /**
     * Shared by all rows; getView and each click handler overwrite it, so it holds the link of
     * whichever row was handled last.
     */
    String doclink="";
    String serurl, serfile;
    /**
     * fpath, ftype and docnm are parallel lists: index i in each list describes the same
     * attachment.
     */
    ArrayList<String> fpath = new ArrayList<String>();
    ArrayList<String> ftype = new ArrayList<String>();
    ArrayList<String> docnm = new ArrayList<String>();
    TextView tx1,tx2,tx3,tx4,tx5,tx6,txtlink;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_dilog, container, false);
        // The caller must supply arguments; a missing key only leaves that value null, but missing
        // arguments make the next line throw.
        Bundle mArgs = getArguments();
        id = mArgs.getString("id");
        date = mArgs.getString("date");
        mass=mArgs.getString("mass");
        type1=(TextView)view.findViewById(R.id.type);
        datetime=(TextView)view.findViewById(R.id.datetime);
        massage=(TextView)view.findViewById(R.id.massage);
        close=(ImageView)view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        list=(ListView)view.findViewById(R.id.listView2);
        coordinatorLayout=(CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
        SharedPreferences prefs= getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String name=      prefs.getString("name",  null);

        datetime.setText(date);
        massage.setText(mass);
        type1.setText("Details");




        serfile = prefs.getString("serurlimage",  null);

        serurl =prefs.getString("serurl",  null);
        String stuid=      prefs.getString("Stuid",  null);
        String clcd=      prefs.getString("clcd",  null);
        String aycd=      prefs.getString("aycd",  null);
        String dbstring=      prefs.getString("DbCnString",  null);

        // With serurl "S/", clcd C, aycd Y and id 7, this gives "S/Assignmentsnew/C/Y/7/atts/0".
        String url = serurl+"Assignmentsnew/"+clcd+"/"+aycd+"/"+ id+"/atts/0";
        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try {

                    setJSONData(response);

                }

                catch (Exception e)
                {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        swipeContainer.setRefreshing(false);

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        swipeContainer.setRefreshing(false);

                    }
                } catch (Exception e) { }
            }
        }){
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };


        AppController.getInstance().addToRequestQueue(jsonRequest, "NotificationFragment");

        // The header animation starts at once and does not wait for the request.
        ViewAnimator
                .animate(type1,datetime)
                .translationX(-500, 0)
                .decelerate()
                .duration(900)
                .start();

        return view;
    }
    private void setJSONData(String response)
    {
        try

        {
            JSONObject receivedObject = new JSONObject(response);
           // The attachments are expected under "Assignments_newResult"; if that key is missing,
           // the method goes straight to the catch.
           JSONArray receivedJSONArray = receivedObject.getJSONArray("Assignments_newResult");
            Log.d("HttpResponse", receivedJSONArray.toString());
           // Clearing first makes each reply replace the attachments instead of appending to them.
           fpath.clear();
           ftype.clear();
            docnm.clear();
            for (int i = 0; i < receivedJSONArray.length(); i++) {


                // Each item must have "fpath", "ftype" and "docnm"; the first missing key throws
                // partway through the loop, and the adapter is not replaced.
                fpath.add(receivedJSONArray.getJSONObject(i).getString("fpath").toString());
                ftype.add(receivedJSONArray.getJSONObject(i).getString("ftype").toString());
                docnm.add(receivedJSONArray.getJSONObject(i).getString("docnm").toString());

            }

                Log.d("HttpResponse2", "tag-1");

                    adapter1 = new CustomAdapter(getActivity());

                // post() defers setAdapter to the list's message queue, after the lists are fully
                // filled.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(adapter1);

                    }
                });




        }
        catch (Exception e)
        {
            // Parse failures are only logged; nothing is shown to the user.
            Log.d("HttpResponse2", e.getMessage().toString());
        }

    }

    @Override
    public void onResume() {
        // The width change is applied to the dialog's window before super.onResume().
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes( params);
        super.onResume();
    }
    private class CustomAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater inflater=null;


        public CustomAdapter(FragmentActivity activity) {

            context=activity;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * The row count comes from fpath, the first list filled in each loop pass.
         */
        public int getCount() {

            return fpath.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean isEnabled(int position) {

            return false;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if(convertView==null)
            {
                convertView=inflater.inflate(R.layout.notification_dlg_row, null);
                holder=new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)convertView.getTag();
            }

            holder.docName.setText(docnm.get(position).toString());
            // The type is matched ignoring case, so "url" or "URL" also get the link icon.
            if(ftype.get(position).equalsIgnoreCase("Url"))
            {
                holder.icon.setBackgroundResource((R.drawable.ic_link));
                doclink=docnm.get(position).toString();
            }
            else {
                holder.icon.setBackgroundResource((R.drawable.down));

                // A non-link entry becomes a path on port 8082: with serfile "H" and fpath
                // "a/b.pdf", this gives "H:8082/mycampuz/a/b.pdf".
                doclink = serfile + ":8082/mycampuz/" + fpath.get(position).toString();
            }

            if (position % 2 == 0) {
                holder.lin.setBackground(getResources().getDrawable(R.color.white));
            } else {
                holder.lin.setBackground(getResources().getDrawable(R.color.gray));
            }


            // A new listener is set on every bind so a recycled row opens its current position.
            // The link is rebuilt from that position, not taken from the shared doclink field.
            holder.lin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if(ftype.get(position).equalsIgnoreCase("Url"))
                    {
doclink=docnm.get(position).toString();
                    }
                    else {
                    doclink = serfile + ":8082/mycampuz/" + fpath.get(position).toString();
                }
                    // ACTION_VIEW leaves it to the system to pick the app that opens the link or
                    // file; with no such app the user is told so.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(doclink));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No app found to open this file", Toast.LENGTH_SHORT).show();
                    }

                }
            });


            return convertView;
        }
        private class ViewHolder {

            TextView img,txtnlink,txt3,docName;
ImageView icon;
            LinearLayout lin;

            ViewHolder(View convertView) {

                // Only docName, icon and lin are looked up; the holder's other fields stay null.
                docName = (TextView) convertView.findViewById(R.id.Slno);
                icon = (ImageView) convertView.findViewById(R.id.proimg);

                lin = (LinearLayout) convertView.findViewById(R.id.Lin);
            }
        }


    }
}
