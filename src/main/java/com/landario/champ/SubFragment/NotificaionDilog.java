/*
 * Shows one notification's date and message in a dialog, plus a list of its attachments fetched
 * from the server. The caller's arguments supply the notification id and text, while saved login
 * preferences supply the API base URL, the file host, and the class and year codes used in the
 * request path. A Volley GET returns JSON that setJSONData splits into three parallel lists. The
 * inner adapter renders these lists, and tapping a row opens the link or file through an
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

public class NotificaionDilog extends DialogFragment {
    public CustomAdapter adapter1;
    CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeContainer;
    ImageView close;
/**
 * Copied from the dialog arguments in onCreateView; date and mass are shown in the header views.
 */
String id,type,date,mass,nlink;
TextView type1,datetime,massage,txtlink,tx1,tx2,tx3,tx4,tx5,tx6,hdrtxt;
    StringRequest jsonRequest;
    ListView list;
    /**
     * serurl is the API base URL and serfile the host for attachment files. Both come from
     * preferences and are null if never saved.
     */
    String serfile,serurl;
    /**
     * Holds the link most recently opened and is overwritten on each tap.
     */
    String doclink="";
    /**
     * Parallel per-attachment lists at the same index: server path, type and name or link.
     */
    ArrayList<String> fpath = new ArrayList<String>();
    ArrayList<String> ftype = new ArrayList<String>();
    ArrayList<String> docnm = new ArrayList<String>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_dilog, container,
                false);
        // The caller must set arguments before showing the dialog; without a bundle, args is null
        // and the next line throws.
        Bundle args = getArguments();
        id = args.getString("id");
        type = args.getString("type");
        date = args.getString("date");
        mass = args.getString("mass");
        nlink = args.getString("nlink");
        type1 = view.findViewById(R.id.type);
        datetime = view.findViewById(R.id.datetime);
        massage = view.findViewById(R.id.massage);

        close = view.findViewById(R.id.close) ;
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        list = view.findViewById(R.id.listView2);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        SharedPreferences prefs = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        prefs.getString("name", null);

        datetime.setText(date);
        massage.setText(mass);
        type1.setText("Details");
        serfile = prefs.getString("serurlimage", null);
        serurl = prefs.getString("serurl", null);
        prefs.getString("Stuid", null);
        String clcd = prefs.getString("clcd", null);
        String aycd = prefs.getString("aycd", null);
        prefs.getString("DbCnString", null);


        // No slash is inserted after serurl, so it must end with one. For example, clcd "5", aycd
        // "24" and id "7" give serurl + "Notification/5/24/7/natts".
        String url = serurl + "Notification/" + clcd + "/" + aycd + "/" + id + "/natts";


        // Volley delivers onResponse on the main thread, so setJSONData can touch views directly.
        jsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            setJSONData(response);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {


                    // Both branches show a red indefinite snackbar. Only the text differs,
                    // depending on whether the device reports any connectivity.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        swipeContainer.setRefreshing(false);

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.RED);
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                        swipeContainer.setRefreshing(false);
                    }

                } catch (Exception e) {

                }
            }
        }) {
            // IMMEDIATE makes Volley dispatch this request ahead of lower-priority requests
            // already waiting in the queue.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

        };

        // The request is queued under a tag. The response arrives asynchronously, after
        // onCreateView has already returned the view.
        AppController.getInstance().addToRequestQueue(jsonRequest, "NotificationFragment");
        ViewAnimator.animate(type1,datetime)
                .translationX(-500,0)

                .decelerate()
                .duration(900).start();



        return view;
    }

    /**
     * Expects an object whose GetNotificationResult array holds entries with string fields fpath,
     * ftype and docnm. Lists are cleared first, so a repeat call replaces rather than appends.
     */
    private void setJSONData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("GetNotificationResult");
            Log.d("HttpResponse", jsonArray.toString());


            fpath.clear();
            ftype.clear();
            docnm.clear();

            for (int i = 0; i < jsonArray.length(); i++) {

                fpath.add(jsonArray.getJSONObject(i).getString("fpath").toString());

                ftype.add(jsonArray.getJSONObject(i).getString("ftype").toString());

                docnm.add(jsonArray.getJSONObject(i).getString("docnm").toString());


            }
            Log.d("HttpResponse2","tag-1");

            // Posting to the list's queue attaches the adapter on the UI thread after the current
            // layout pass.
            adapter1 = new NotificaionDilog.CustomAdapter(getActivity());
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter1);
                }
            });

        } catch (Exception e) {
            Log.d("HttpResponse2",e.getMessage().toString());
        }
    }


    private class CustomAdapter extends BaseAdapter {
        Context c;

        private LayoutInflater inflater = null;

        public CustomAdapter(FragmentActivity context) {
            c = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return fpath.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView keeps its ViewHolder in the tag. Every field is set again below,
         * so a reused row never shows a previous item's data.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notification_dlg_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }



            holder.docName.setText(docnm.get(position).toString());
            // A type of "Url" in any letter case gets the link icon; any other value, empty
            // included, gets the download icon.
            if (ftype.get(position).equalsIgnoreCase("Url")) {
                Log.d("type", "getCount: " + ftype.get(position));
                holder.icon.setBackgroundResource(R.drawable.ic_link);
            }  else {
                Log.d("type1", "getCount: " + ftype.get(position));
                holder.icon.setBackgroundResource(R.drawable.down);
            }


            // Alternating background: even positions white, odd positions gray.
            if (position % 2 == 0) {
                holder.lin.setBackground(getResources().getDrawable(R.color.white));
            }
            else {
                holder.lin.setBackground(getResources().getDrawable(R.color.gray));
            }
            // The listener sits on the row layout because isEnabled returns false, which stops the
            // ListView's own item clicks.
            holder.lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("onclick", doclink);
                    if (ftype.get(position).equalsIgnoreCase("Url"))
                    {


                        // For link entries the docnm value is both the displayed name and the
                        // address that is opened.
                        doclink = docnm.get(position).toString();

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(doclink));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No app found to open this file", Toast.LENGTH_SHORT).show();
                        }

                    }

                   else {
                        // File URLs are the host, a fixed port and a docs path. For example,
                        // serfile "S" and fpath "a.pdf" give "S:8082/docs/a.pdf", so serfile must
                        // carry no port or trailing slash.
                        doclink = serfile + ":8082/docs/" + fpath.get(position).toString();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(doclink));
                        // Without an app that handles the URI, startActivity throws
                        // ActivityNotFoundException, which is turned into a toast.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No app found to open this file", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
            return convertView;
        }


        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        private class ViewHolder {
            TextView img,  txt3, docName,txtnlink;

            ImageView icon;
            LinearLayout lin;

            public ViewHolder(View view) {

                docName = view.findViewById(R.id.Slno);
                icon = view.findViewById(R.id.proimg);
                lin = view.findViewById(R.id.Lin);

            }
        }

    }

    @Override
    public void onResume() {
        // Resizing in onResume applies once the dialog window exists: full screen width, and
        // height fitted to the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

}
