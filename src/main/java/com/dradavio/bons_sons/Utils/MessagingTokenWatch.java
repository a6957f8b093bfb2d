/*
 * Keeps the backend informed of this device's Firebase messaging token. When Firebase issues a new
 * token, onTokenRefresh stores it under "messaging_token" and posts it. refreshMessagingToken
 * posts the current token through a background task. postPushMessageData does the blocking HTTPS
 * POST and pairs the token with the stored "user_id" when one exists; FacebookUtils also calls it
 * after a login.
 */
package com.dradavio.bons_sons.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class MessagingTokenWatch extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String messaging_token = FirebaseInstanceId.getInstance().getToken();
        Log.d("MY_LOGS", "Refreshed token: " + messaging_token);
        Utils.changePreferences(getApplicationContext(),"messaging_token",messaging_token);
        // Posts directly from this callback, with the application context, rather than through the
        // AsyncTask.
        postPushMessageData(getApplicationContext(),messaging_token);
    }

    public static void refreshMessagingToken(Activity context) {
        String messaging_token = FirebaseInstanceId.getInstance().getToken();
        Log.e("MY_LOGS","refreshing messaging token " + messaging_token);
        // getToken can return null until a token has been generated; in that case nothing is sent
        // now.
        if(messaging_token != null){
            new MessagingTokenRefreshAsyncTask(context, messaging_token).execute();
        }
    }

    //Posts to Backend
    public static void postPushMessageData(final Context context, final String messaging_token){
        // Blocking network call that must run off the main thread. It sends {"registration_id":
        // token, "user_id": id or ""} and treats 200 and 201 as success. The outcome is only
        // logged: every exception, including network errors, is caught and printed, so callers get
        // no result.
        Log.e("MY_LOGS","postingPushMessageData");
        try {
            URL url = new URL("https://www.app-backend.example/android-devices.json");
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            JSONObject device = new JSONObject();
            device.put("registration_id",messaging_token);
            SharedPreferences sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            String user_id = sharedPref.getString("user_id", "false");
            // "false" is the default when no user is stored, and an empty user_id is then sent so
            // the device is registered without a user.
            if(user_id.equals("false")){
                device.put("user_id","");
            }else{
                device.put("user_id",user_id);
            }
            writer.write(device.toString());
            writer.flush();
            writer.close();

            StringBuilder sb = new StringBuilder();
            int HttpResult = urlConnection.getResponseCode();
            if (HttpResult == HttpsURLConnection.HTTP_OK || HttpResult == HttpsURLConnection.HTTP_CREATED) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                Log.e("MY_LOGS","Android Device:" + sb.toString());
            } else {
                Log.e("MY_LOGS","Android Device:" + HttpResult + ", " + urlConnection.getResponseMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor is private, so only refreshMessagingToken creates this task. If the weakly
     * held activity has been collected, postPushMessageData gets a null context, and the resulting
     * exception is caught and printed there.
     */
    public static class MessagingTokenRefreshAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Activity> activity;
        private String token;

        private MessagingTokenRefreshAsyncTask(Activity activity, String token) {
            this.activity = new WeakReference<Activity>(activity);
            this.token = token;
        }

        @Override
        protected Void doInBackground(Void... params) {
            postPushMessageData(this.activity.get(), this.token);
            return null;
        }
    }

}
