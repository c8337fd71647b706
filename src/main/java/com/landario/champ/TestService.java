/*
 * A started service that, on each start command, asks the server for the signed-in student's
 * notifications and caches the raw reply. It then posts one system notification listing today's
 * messages that are newer than the last id it has seen. onCreate reads the server base URL and
 * formats today's date once per service instance. The Volley success callback stores the reply and
 * passes it to setJSONDataPerfect, which compares ids with the stored NotificationLastId, saves
 * counts and calls generateNotification. The static newMessages list is shared with
 * generateNotification, which clears it after posting.
 */
package com.landario.champ;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestService extends Service {
    ArrayList<String> id=new ArrayList<>();
    /**
     * Ids of the entries dated today in the latest reply; their count is saved as NotifiCount.
     */
    ArrayList<String> todayIds=new ArrayList<>();
    /**
     * Static so that the static generateNotification can clear it; it is rebuilt on every parse.
     */
    static ArrayList<String> newMessages=new ArrayList<>();
    StringRequest jsonRequest;
    String chdate;
    String serurl,stuid,today;
    /**
     * Mark from the previous run: today's entries whose numeric nid is above it count as new.
     */
    int last;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // The service is being created
        super.onCreate();
        SharedPreferences shre = getApplicationContext().getSharedPreferences("loginSaved",Context.MODE_PRIVATE);
        serurl=shre.getString("serurl",null);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Compared with the text before the first space in each Ndate, so the server must use the
        // same dd/MM/yyyy form.
        today = sdf.format(calendar.getTime());
    }
    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed
        super.onDestroy();
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        final SharedPreferences shre1 = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE);
        final String dbConnString=shre1.getString("DbCnString",null);
        try {
            stuid =  shre1.getString("Stuid",null);
            // The pieces are joined as they are, so serurl must end where "Notification/" can
            // follow directly.
            String url = serurl + "Notification/" + stuid + "/a/"+dbConnString;
            // The database string stays out of the log.
            Log.d("HttpResponse", serurl + "Notification/" + stuid);
            jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        SharedPreferences.Editor prefs = getApplicationContext().getSharedPreferences("NotificationFragment", Context.MODE_PRIVATE).edit();
                        // The raw reply is committed before parsing, so it stays cached even if
                        // parsing later fails.
                        prefs.putString("data", response);
                        prefs.commit();
                        setJSONDataPerfect(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public Priority getPriority() {
                    // IMMEDIATE lets Volley dispatch this request ahead of queued requests with
                    // lower priority.
                    return Priority.IMMEDIATE;
                }
            };
//*Adding request to the queue */
            AppController.getInstance().addToRequestQueue(jsonRequest, "NotificationFragment");

        }catch (Exception e){

        }
        return super.onStartCommand(intent, flags, startId);
    }


    private  void setJSONDataPerfect(String response) {
        try {

            SharedPreferences shref=getApplicationContext().getSharedPreferences("NotificationFragment", Context.MODE_PRIVATE);
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("GetNotificationResult");
            Log.i("HttpResponse", array.toString());
            String nid;
            // With no stored mark, last is 0, so every entry dated today counts as new.
            if(shref.getString("NotificationLastId",null)!=null){
                nid = shref.getString("NotificationLastId", null);
                last = Integer.parseInt(nid);

            }else{

                nid="0";
                last= Integer.parseInt(nid);
            }
            newMessages.clear();
            todayIds.clear();
            for (int j = 0; j < array.length(); j++) {


                // The first entry's nid becomes the mark for the next run, while last keeps the
                // old mark for this run. Example: a stored mark of 40 and today-dated ids 45, 43
                // and 38 give a new mark of 45, two new messages and a today count of 3.
                if(j==0){
                    SharedPreferences.Editor prefs = shref.edit();
                    prefs.putString("NotificationLastId",array.getJSONObject(j).getString("nid").toString());
                    prefs.commit();
                }
                String vdate[]=array.getJSONObject(j).getString("Ndate").toString().split(" ");
                if (vdate[0].equalsIgnoreCase(today)) {
                    todayIds.add(array.getJSONObject(j).getString("nid").toString());

                    // A nid that is not a number throws here, and the outer catch drops the rest
                    // of the parse, including the saved counts and the notification.
                    if(Integer.parseInt(array.getJSONObject(j).getString("nid").toString())>last) {
                        newMessages.add(array.getJSONObject(j).getString("nmsg").toString());
                    }
                }

                Log.d("HttpResponse", today+" "+vdate[0]);
            }
            // Counts are saved and a notification is raised only when at least one message is new;
            // NotificationLastCount is stored as text.
            if (newMessages.size()!=0){
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("loginSaved", MODE_PRIVATE).edit();
                editor.putString("NotificationLastCount",""+newMessages.size());
                editor.putInt("NotifiCount",todayIds.size());
                editor.commit();
                this.generateNotification(getApplicationContext(),newMessages);
            }

        } catch (Exception e) {


        }
    }


    /**
     * Builds an expandable inbox-style notification with one line per message. Tapping it opens
     * the navigation screen that matches the saved institution type.
     */
    public static void generateNotification(Context context, ArrayList<String> messages) {

        Log.d("notelog","note1");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context,"M_chID_01");
        mBuilder.setContentTitle("My Champ");
        mBuilder.setContentText(messages.size()+" New Massages");
        mBuilder.setTicker("New Message Alert!");
        mBuilder.setSmallIcon(R.mipmap.notiffff);
        mBuilder.setAutoCancel(true);

        // create a big notification
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        for(int i=0;i<messages.size();i++){
            inboxStyle.addLine(messages.get(i));
        }
        // Moves the big view style object into the notification object.
        mBuilder.setStyle(inboxStyle);

//*Creating notification intent : intent with extra*//
        // The shell of the signed-in kind: the college codes work only in the college shell.
        boolean college = "College".equals(context.getSharedPreferences("loginSaved", MODE_PRIVATE).getString("Ins_Type", null));
        Intent resultIntent = new Intent(context, college ? NavigationActivityClg.class : NavigationActivity.class);
//*Creating a pending intent for Notification*//
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
//*Adds the back stack for the Intent (but not the Intent itself)*//
        stackBuilder.addParentStack(NavigationActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes its
        // intent on each call.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
//*Builds the notification and issues it*//
        mNotificationManager.notify(1, mBuilder.build());
        // Clears the shared list after posting; when messages is that same list, the caller's list
        // is emptied too.
        newMessages.clear();


    }
}
