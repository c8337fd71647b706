/*
 * Builds the home screen for a signed-in student. Details saved at login are read from the
 * "loginSaved" preferences to fill in the profile, show a notification count badge and decide
 * which link buttons to show. A cover image kept as Base64 in the "coverimage1" preferences is
 * loaded, and the profile photo is downloaded in the background. Taps on tiles and the library
 * button are turned into numeric codes and passed to the host through Communicator.respond. The
 * transport button fetches the student's vehicle details as JSON, saves them to the "bus_url"
 * preferences and then sends code 101. A cover picked through ImagePickerActivity comes back under
 * request code 2 and is saved as Base64 PNG for the next time the view is built.
 */
package com.landario.champ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.landario.champ.Util.Communicator;
import com.readystatesoftware.viewbadger.BadgeView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HomeFragmentNew extends Fragment implements View.OnClickListener {
    private static final String TAG = "HomeFragmentNew";
    /**
     * Each tile bound in onCreateView gets this fragment as its click listener, and onClick maps
     * the tile to a code for comm.
     */
    LinearLayout link1, link2, link3, link4, link5, link6, link7, link8, link9, link10, link11,
    link21Classroom,link22myclass;
    CoordinatorLayout coordinatorLayout;
    CircleImageView user_profile_photo;
    NestedScrollView Nsv;
    TextView user_profile_name, section_class, counter;
    SharedPreferences sp;
    /**
     * Filled from "loginSaved" in onCreateView. serurlimage and imgurl are read from the same
     * "serurlimage" key, and setJSONData builds its own local photo URL rather than using imgurl.
     */
    String stuid, serurl, serurlimage, imgurl, DbCnString, photo, username, password, id,
            MOT, Facebook_Link, Youtube_Link;
    com.readystatesoftware.viewbadger.BadgeView badge;
    ImageView profile_layout;
    FloatingActionButton facebook, ytube, trans, library;

    CollapsingToolbarLayout toolbar_layout;

    Boolean imagecall = false;
    ArrayList<String> PhotoImg = new ArrayList<String>();
    /**
     * Set in onAttach. Every navigation from this screen goes through it, so it must be set before
     * any click can arrive.
     */
    Communicator comm;

    public HomeFragmentNew() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements Communicator, so
        // only such an activity can host this fragment.
        comm = (Communicator) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        toolbar_layout = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        Nsv = (NestedScrollView) view.findViewById(R.id.Nsv);
        // Looked up in the activity's layout, not this fragment's view, and made visible every
        // time the home view is built.
        LinearLayout ll_add_label = (LinearLayout) getActivity().findViewById(R.id.ll_add_label);
        ll_add_label.setVisibility(View.VISIBLE);


        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        link1 = (LinearLayout) view.findViewById(R.id.link1);
        link2 = (LinearLayout) view.findViewById(R.id.link2);
        link3 = (LinearLayout) view.findViewById(R.id.link3);
        link4 = (LinearLayout) view.findViewById(R.id.link4);
        link6 = (LinearLayout) view.findViewById(R.id.link6);
        link7 = (LinearLayout) view.findViewById(R.id.link7);
        link8 = (LinearLayout) view.findViewById(R.id.link8);
        link9 = (LinearLayout) view.findViewById(R.id.link9);
        link10 = (LinearLayout) view.findViewById(R.id.link10);
        link11 = (LinearLayout) view.findViewById(R.id.link11);
        link21Classroom = (LinearLayout) view.findViewById(R.id.link21Classroom);
        link22myclass = (LinearLayout) view.findViewById(R.id.link22myclass);
        link1.setOnClickListener(this);
        link2.setOnClickListener(this);
        link3.setOnClickListener(this);
        link4.setOnClickListener(this);
        link6.setOnClickListener(this);
        link7.setOnClickListener(this);
        link8.setOnClickListener(this);
        link9.setOnClickListener(this);
        link10.setOnClickListener(this);
        link11.setOnClickListener(this);
        link21Classroom.setOnClickListener(this);
        link22myclass.setOnClickListener(this);

        facebook = (FloatingActionButton) view.findViewById(R.id.facebook);
        ytube = (FloatingActionButton) view.findViewById(R.id.ytube);
        trans = (FloatingActionButton) view.findViewById(R.id.trans);
         library = (FloatingActionButton) view.findViewById(R.id.library);
        library.setOnClickListener(this);

        profile_layout = (ImageView) view.findViewById(R.id.profile_layout);
        user_profile_photo = (CircleImageView) view.findViewById(R.id.user_profile_photo);
        user_profile_name = (TextView) view.findViewById(R.id.user_profile_name);
        section_class = (TextView) view.findViewById(R.id.section_class);
        counter = (TextView) view.findViewById(R.id.counter);

        // The badge is attached to the counter TextView and drawn over its top-right corner.
        badge = new com.readystatesoftware.viewbadger.BadgeView(getContext(), counter);

        // Most keys default to null. Facebook_Link, Youtube_Link and MOT default to "", so the
        // string calls made on them below still work when the key was never saved.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        stuid = sharedPreferences.getString("Stuid", null);
        serurl = sharedPreferences.getString("serurl", null);
        serurlimage = sharedPreferences.getString("serurlimage", null);
        imgurl = sharedPreferences.getString("serurlimage", null);
        DbCnString = sharedPreferences.getString("DbCnString", null);
        photo = sharedPreferences.getString("photo", null);
        username = sharedPreferences.getString("username", null);
        password = sharedPreferences.getString("password", null);
        id = sharedPreferences.getString("id", null);
        Facebook_Link = sharedPreferences.getString("Facebook_Link", "");
        Youtube_Link = sharedPreferences.getString("Youtube_Link", "");
        MOT = sharedPreferences.getString("MOT", "");


        // An empty link hides its button, so the chooser is never opened with an empty URI.
        if (Facebook_Link.equalsIgnoreCase("") || Facebook_Link == null) {
            facebook.setVisibility(View.GONE);
        } else {
            facebook.setVisibility(View.VISIBLE);
        }
        if (Youtube_Link.equalsIgnoreCase("") || Youtube_Link == null) {
            ytube.setVisibility(View.GONE);
        } else {
            ytube.setVisibility(View.VISIBLE);
        }
        // With no saved count the default 0 applies, and the badge still shows "0", because show()
        // is called whatever the count is.
        int notifCount = sharedPreferences.getInt("NotifiCount", 0);
        badge.setText(notifCount + "");
        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge.setBadgeMargin(3, 0);
        badge.setBadgeBackgroundColor(Color.parseColor("#4b8d00"));
        badge.setTextSize(15);
        badge.show();
        // Must run after the preference reads above, because setJSONData reads Facebook_Link, MOT
        // and serurlimage. The string passed in is not used.
        setJSONData("");

        SharedPreferences coverPrefs = getActivity().getSharedPreferences("coverimage1", Context.MODE_PRIVATE);
        // "no" is the marker for "nothing stored". Any other value is taken to be the Base64 PNG
        // written by BitMapToString. Text that is not valid Base64 makes Base64.decode throw,
        // which is caught here and leaves the layout's own image in place.
        String imagechck = coverPrefs.getString("imgDecodableStringmain", "no");
        Log.d("checkdscard", imagechck);
        if (!imagechck.equalsIgnoreCase("no")) {
            try {
                byte[] decodedString = Base64.decode(imagechck, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                profile_layout.setImageBitmap(decodedByte);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        //Floating Button
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the picker for a 7:4 crop and a 375 by 300 output, with extras keyed
                // exactly as written here, including "hight". Request code 2 is the one
                // onActivityResult checks for.
                Intent in = new Intent(getActivity(), ImagePickerActivity.class);
                in.putExtra("setCustomRatioa", 7);
                in.putExtra("setCustomRatiob", 4);
                in.putExtra("width", 375);
                in.putExtra("hight", 300);
                startActivityForResult(in, 2);
            }
        });




        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored link is trimmed so surrounding whitespace does not end up in the URI.
                // createChooser makes the user pick an app each time.
                Uri webpage = Uri.parse(Facebook_Link.trim());
                Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, webpage), "Open with");
                startActivity(intent);
            }
        });
        ytube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse(Youtube_Link.trim());
                Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, webpage), "Open with");
                startActivity(intent);
            }
        });

        trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // No separator is added after serurl, so it must end with a slash. For stuid
                    // 42 and DbCnString db1, the path ends in "stutrpvehicle/42/db1".
                    String urlGetContacts = serurl + "stutrpvehicle/" + stuid + "/" + DbCnString;
                    Log.d("stutrpvehicle", urlGetContacts);
                    // Returns at once. The response is handled on the UI thread in
                    // GetServerData.onPostExecute.
                    getServerData(urlGetContacts, 1);
                } catch (Exception k) {
                }
            }
        });


        // Slides the scroll content up into place, fades in the name and class, and slides the
        // cover and transport buttons in sideways with a decelerating curve.
        ViewAnimator
                .animate(Nsv)
                .translationY(2000, 0)
                .andAnimate(user_profile_name, section_class)
                .dp().fadeIn().duration(900)
                .andAnimate(fab,trans)
                .dp().translationX(150, 0).decelerate()
                .start();
        return view;
    }

    /**
     * Declares a local AsyncTask that runs the GET on a background thread and parses the response
     * on the UI thread. On success it stores the vehicle details and tells the host with code 101.
     */
    public void getServerData(String urlGetContacts, final int position) {

        class GetServerData extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            @Override
            protected String doInBackground(Void... voids) {
                InputStream inputStream;
                // "failed" is returned on any network error or a null body. JSON parsing of it
                // then throws in onPostExecute, which shows an error message.
                String result = "failed";
                try {
                    // create HttpClient
                    HttpClient httpclient = new DefaultHttpClient();
                    // make GET request to the given URL
                    HttpResponse httpResponse = httpclient.execute(new HttpGet(urlGetContacts));
                    // receive response as inputStream
                    inputStream = httpResponse.getEntity().getContent();
                    // convert inputstream to string
                    if (inputStream != null) {
                        result = convertInputStreamToString(inputStream);
                    }
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                 // s is never null here: doInBackground returns either "failed" or the body text,
                 // which is at least "".
                 Log.d("url",s);

                try {

                    // The response must be an object with a "stutrpvehicleResult" object holding
                    // all six string fields. Any missing key throws JSONException, so the snackbar
                    // is shown, nothing is stored and comm is not called.
                    JSONObject object = new JSONObject(s);
                    JSONObject vehicle = object.getJSONObject("stutrpvehicleResult");

                     String vehurl= vehicle.getString("vehurl");
                    String EmId= vehicle.getString("EmId");
                    String Name= vehicle.getString("Name");
                    String Phoneno= vehicle.getString("Phoneno");
                    String Photo= vehicle.getString("Photo");
                    String VehNo= vehicle.getString("VehNo");
                     // Spaces become %20, then every doubled slash after the scheme's is
                     // collapsed to one.
                     vehurl = vehurl.replace(" ","%20");
                    // For example, "a b//c" becomes "a%20b//c" and then "a%20b/c", while a "://"
                    // keeps its slashes. A run of three slashes only drops to two, because
                    // matching resumes after the replaced pair.
                    vehurl = vehurl.replaceAll("(?<!:)//","/");
                     Log.d(TAG, "onPostExecute: "+vehurl);

                    SharedPreferences prefs =getContext().getSharedPreferences("bus_url", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("bus_url",vehurl);
                    editor.putString("EmId",EmId);
                    editor.putString("Name",Name);
                    editor.putString("Phoneno",Phoneno);
                    editor.putString("Photo",Photo);
                    editor.putString("VehNo",VehNo);
                    // commit() writes synchronously, so all six values are saved before
                    // comm.respond(101) hands control to the host.
                    editor.commit();

                    comm.respond(101);

                } catch (Exception e) {
                    Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
        new GetServerData().execute();
    }

    /**
     * Joins the lines with no line separators between them, which does not change how the JSON
     * parses. An empty stream gives "". The stream is closed only after a full read, so a read
     * error leaves it open.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }


    /**
     * Shows the transport button only when MOT, trimmed and ignoring case, equals "By School
     * Transport". Otherwise that button keeps the visibility set in the layout. Then fills in the
     * name and class and starts the photo download.
     */
    private void setJSONData(String inURLString) {
        try {
            if (Facebook_Link.length() > 0) {
                facebook.setVisibility(View.VISIBLE);
            }
            if (MOT.trim().equalsIgnoreCase("By School Transport")){
                trans.setVisibility(View.VISIBLE);
            }

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
            String cls = sharedPreferences.getString("cls", null);
            String name = sharedPreferences.getString("name", null);
            String photo = sharedPreferences.getString("photo", null);
            // serurlimage must be a scheme and host with no port or trailing slash. For example,
            // "h" with photo "p.jpg" gives "h:8082/mycampuz/p.jpg". A null photo is joined in as
            // the text "null".
            String imgurl = serurlimage + ":8082/mycampuz/" + photo;

            user_profile_name.setText(name);
            section_class.setText(cls);

            // Runs in the background. Its result, which may be null, is set on user_profile_photo
            // on the UI thread.
            new AsyncGettingBitmapFromUrl().execute(imgurl);

        } catch (Exception ex) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong Try again later !!!", Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            // The snackbar's own text view is found by id so its text can be made white.
            TextView texts = (TextView) view.findViewById(R.id.snackbar_text);
            texts.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    /**
     * The codes do not follow the link numbers: link1 sends 14, link4 sends 7 and link6 sends 4.
     * The host reads them. A view whose id is not listed here does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link1:
                comm.respond(14);
                break;
            case R.id.link2:
                comm.respond(2);
                break;
            case R.id.link3:
                comm.respond(3);
                break;
            case R.id.link4:
                comm.respond(7);
                break;
            case R.id.link6:
                comm.respond(4);
                break;
            case R.id.link7:
                comm.respond(5);
                break;
            case R.id.link8:
                comm.respond(8);
                break;
            case R.id.link9:
                comm.respond(9);
                break;
            case R.id.link10:
                comm.respond(10);
                break;
            case R.id.link11:
                comm.respond(11);
                break;
            case R.id.link21Classroom:
                comm.respond(21);
                break;
            case R.id.link22myclass:
                comm.respond(22);
                break;
            case R.id.library:
                comm.respond(104);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Anything other than request code 2 with data, including a cancelled pick with null
            // data, gets the "You haven't picked Image" message.
            if (requestCode == 2 && data != null) {
                // Read as a Bitmap parcelable under the key "imageUri". If the extra is missing,
                // cover is null and compress throws inside BitMapToString, so the "Something went
                // wrong" snackbar appears instead.
                Bitmap cover = data.getParcelableExtra("imageUri");
                // Saved before being shown, so the next onCreateView can restore the same cover
                // from preferences.
                BitMapToString(cover);
                profile_layout.setImageBitmap(cover);
            } else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "You haven't picked Image", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(Color.RED);
                TextView text = (TextView) view.findViewById(R.id.snackbar_text);
                text.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Something went wrong", Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            view.setBackgroundColor(Color.RED);
            TextView text = (TextView) view.findViewById(R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //image bitmap to string ....
    public void BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        SharedPreferences coverPrefs = getActivity().getSharedPreferences("coverimage1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = coverPrefs.edit();
        editor.putString("imgDecodableStringmain", temp);
        editor.commit();
    }

    /**
     * An inner class, so it keeps a reference to this fragment and sets the downloaded photo from
     * onPostExecute.
     */
    private class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {


        @Override
        protected Bitmap doInBackground(String... strings) {
            System.out.println("doInBackground");
            // Only the first URL passed to execute is downloaded.
            return downloadImage(strings[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            user_profile_photo.setImageBitmap(result);
        }


    }

    /**
     * inSampleSize 1 decodes the image at full size. When the connection gives no stream,
     * decodeStream gets null and returns null, so callers must expect a null bitmap. A malformed
     * URL is caught here and also gives null.
     */
    public static Bitmap downloadImage(String url) {
        Bitmap bitmap = null;
        InputStream stream = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = 1;

        try {
            stream = getHttpConnection(url);
            bitmap = BitmapFactory.
                    decodeStream(stream, null, bmOptions);
            // the connection yields no stream on a non-OK response or an error
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            System.out.println("downloadImage" + e1.toString());
        }
        return bitmap;
    }

    /**
     * A string that cannot form a URL throws MalformedURLException out to downloadImage. A
     * connection that is not HTTP fails the cast, which is caught here, and the method returns
     * null. Only a 200 response returns the body stream.
     */
    public static InputStream getHttpConnection(String urlString)
            throws IOException {
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();

        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();

            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = httpConnection.getInputStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("downloadImage" + ex.toString());
        }
        return stream;
    }

}
