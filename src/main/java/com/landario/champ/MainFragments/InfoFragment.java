/*
 * Shows the institution's contact details and a cover image the user picks. onCreateView requests
 * the Schoolinfo record for the saved clcd and caches each successful response in the
 * "InfoFragment" preferences, then fills five text views through setJSONData; on failure it falls
 * back to the cached copy and shows a red snackbar. The cover image is stored as a Base64 PNG
 * under "imgString" in the "coverimage4" preferences. The floating button starts
 * ImagePickerActivity with request code 5; onActivityResult shows the returned bitmap and
 * BitMapToString saves it, and the next onCreateView decodes it back. onResume routes the back key
 * to a home fragment chosen by Ins_Type.
 */
package com.landario.champ.MainFragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.AppController;
import com.landario.champ.CheckInternetConnection;
import com.landario.champ.HomeFragmentNew;
import com.landario.champ.HomeFragmentNewClg;
import com.landario.champ.ImagePickerActivity;
import com.landario.champ.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class InfoFragment extends Fragment {
    private static int RESULT_LOAD_IMG = 1;
    TextView email, address, landlineno, mobilno, schname;
    CoordinatorLayout coordinatorLayout;
    StringRequest jsonRequest;
    FloatingActionButton fab;
    ImageView bacimage;
    String imgString;
    /**
     * Both values are read in onCreateView; onResume compares Ins_Type with "College".
     */
    String serurl, Ins_Type;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);
        address = rootView.findViewById(R.id.address);
        email = rootView.findViewById(R.id.email);
        landlineno = rootView.findViewById(R.id.landlineno);
        mobilno = rootView.findViewById(R.id.mobilno);
        schname = rootView.findViewById(R.id.schname);
        bacimage = rootView.findViewById(R.id.bacimage);
        fab = rootView.findViewById(R.id.fab);
        SharedPreferences sharedprefereces = getActivity().getSharedPreferences("loginSaved",
                Context.MODE_PRIVATE);
        Ins_Type = sharedprefereces.getString("Ins_Type", null);
        serurl = sharedprefereces.getString("serurl", null);
        String stuid = sharedprefereces.getString("Stuid", null);
        String clcd = sharedprefereces.getString("clcd", null);
        // Only the school code goes into the path; for example, clcd "C1" gives serurl +
        // "Schoolinfo/C1".
        String url = serurl + "Schoolinfo/" + clcd;
        Log.d("HttpResponse", url);
        jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            public void onResponse(String response) {

                try {
                    SharedPreferences pref =
                            getActivity().getSharedPreferences("InfoFragment", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("data", response); // Storing string
                    // The response is cached before parsing, and apply writes it in the background
                    // rather than blocking like commit.
                    editor.apply(); // commit

                    Log.d("HttpResponse", response);
                    setJSONData(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Fall back to the last cached response
                    SharedPreferences pref =
                            getActivity().getSharedPreferences("InfoFragment", Context.MODE_PRIVATE);
                    String data = pref.getString("data", "no");
                    // The cached details are shown before the message appears; the value "no",
                    // compared ignoring case, marks an empty cache.
                    if (!data.equalsIgnoreCase("no")) setJSONData(data);

                    // With a connection reported, the message is a generic failure; without one,
                    // it names the missing connection. Both snackbars are red and indefinite, so
                    // they stay until dismissed or replaced.
                    if (CheckInternetConnection.getConnectivityStatusOnly(getActivity())) {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout,
                                "Something is wrong try again...", Snackbar.LENGTH_INDEFINITE);
                        View sbarView = snackbar.getView();
                        sbarView.setBackgroundColor(Color.RED);
                        TextView textView = sbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    } else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout,
                                "No internet connection !!!", Snackbar.LENGTH_INDEFINITE);
                        View sbarView = snackbar.getView();
                        sbarView.setBackgroundColor(Color.RED);
                        TextView textView = sbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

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
        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(jsonRequest, "InfoFragment");


        // Restores a saved cover image; the value "no" means none has been saved yet.
        SharedPreferences preferences = getActivity().getSharedPreferences("coverimage4",
                Context.MODE_PRIVATE);
        String imgStr = preferences.getString("imgString", "no");
        Log.d("checkdscard", imgStr);

        if(!imgStr.equalsIgnoreCase("no")) {
            try {
                // Base64.decode throws on malformed input, which the catch below absorbs;
                // decodeByteArray returns null for bytes that are not an image, and setImageBitmap
                // then clears the view.
                byte[] encodeByte = Base64.decode(imgStr, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                bacimage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.getMessage();

            }
        }


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Request code 5 is the value onActivityResult checks; a ratio of 7 to 4 and a
                // size of 375 by 300 are passed as extras under these keys.
                Intent addanimg = new Intent(getActivity(), ImagePickerActivity.class);
                addanimg.putExtra("setCustomRatioa", 7);
                addanimg.putExtra("setCustomRatiob", 4);
                addanimg.putExtra("width", 375);
                addanimg.putExtra("hight", 300);
                startActivityForResult(addanimg, 5);


            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // On the ACTION_UP of the back key, this fragment is replaced with HomeFragmentNewClg for
        // "College" and HomeFragmentNew otherwise, and the event is consumed; the root view is
        // made focusable first so that it receives the keys.
        if (Ins_Type.equals("College")) {
            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent
                            .KEYCODE_BACK)) {
                        Fragment fragment = new HomeFragmentNewClg();
                        FragmentManager fragmentManager =
                                getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment)
                                .commit();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent
                            .KEYCODE_BACK)) {
                        Fragment fragment = new HomeFragmentNew();
                        FragmentManager fragmentManager =
                                getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment)
                                .commit();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only the request code and a non-null Intent decide the branch, and resultCode is not
            // consulted; a different code or a null Intent shows the "haven't picked" message.
            if (requestCode == 5 && data != null) {

                // The bitmap is read from the "imageUri" extra; if that extra is absent, bmp is
                // null, compress in BitMapToString throws, and control lands in the catch below.
                Bitmap bmp = data.getParcelableExtra("imageUri");
                // The bitmap is saved before it is shown, so a failure while saving skips
                // setImageBitmap and shows "Something went wrong".
                BitMapToString(bmp);
                bacimage.setImageBitmap(bmp);

            } else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "You haven't picked Image",
                        Snackbar.LENGTH_SHORT);
                View sbarView = snackbar.getView();
                sbarView.setBackgroundColor(Color.RED);
                TextView textView = sbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong",
                    Snackbar.LENGTH_SHORT);
            View sbarView = snackbar.getView();
            sbarView.setBackgroundColor(Color.RED);
            TextView textView = sbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    /**
     * Encodes the bitmap as PNG, where the quality of 100 has no effect because PNG is lossless,
     * then as Base64 with line breaks (DEFAULT). The result is stored under "imgString" in
     * "coverimage4" for onCreateView to restore, rather than returned.
     */
    public void BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String encoded = Base64.encodeToString(b, Base64.DEFAULT);
        SharedPreferences pref = getActivity().getSharedPreferences("coverimage4", Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("imgString", encoded); // Storing string
        editor.apply(); // commit
    }

    /**
     * Expects {"SchoolinfoResult": {"address", "email", "landline", "mobile", "name"}} and copies
     * each string into its view in that order. A missing key throws, leaving the fields set before
     * it filled and the rest unchanged, and shows a snackbar with the default background.
     */
    private void setJSONData(String data) {
        try {
            JSONObject reader = new JSONObject(data);
            JSONObject info = reader.getJSONObject("SchoolinfoResult");
            address.setText(info.getString("address").toString());
            email.setText(info.getString("email").toString());
            landlineno.setText(info.getString("landline").toString());
            mobilno.setText(info.getString("mobile").toString());
            schname.setText(info.getString("name").toString());

        } catch (Exception e) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Something went wrong Try again later !!!",
                            Snackbar.LENGTH_SHORT);
            View sbarView = snackbar.getView();
            TextView textView = sbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

}
