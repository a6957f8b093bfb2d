/*
 * Sets up the Facebook SDK and the default Realm configuration at app start, and offers static
 * helpers for the Facebook session. UserAsyncTask posts a Facebook access token to the backend off
 * the main thread. It then saves the returned user in Realm and its id under the "user_id"
 * preference, forwards any saved messaging token, and asks a resumed user fragment to resync
 * ratings. getLoggedUser reads that stored id back, and getFBUserProfilePicture copies name and
 * picture from the Graph API into preferences. Realm.getDefaultInstance in the task depends on
 * onCreate having set the default configuration first.
 */
package com.dradavio.bons_sons.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.dradavio.bons_sons.FestivalActivity;
import com.dradavio.bons_sons.UserFragment;
import com.dradavio.library.Realm.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class FacebookUtils extends Application {

    /**
     * The list is backed by Arrays.asList, so its size is fixed and add or remove throws
     * UnsupportedOperationException.
     */
    public static List<String> permissions = Arrays.asList("email", "public_profile",
                        "user_location", "user_friends", "user_events", "user_likes");

    /**
     * The app's start: initialises the Facebook SDK and sets the default Realm configuration,
     * whose migrations run when the stored schema version is older.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new RealmMigrations())
                .build());
    }

    /**
     * The user counts as logged in whenever the SDK holds a current Profile; the access token is
     * not checked here.
     */
    public static boolean isFacebookLoggedIn() {
        return Profile.getCurrentProfile() != null;
    }

    /**
     * Looks up the User whose id equals the stored "user_id" preference. It returns null when no
     * id was stored (the "false" default), when no Facebook profile is present, or when no row
     * matches. A non-numeric stored id makes Long.valueOf throw. The object belongs to r, so read
     * it on r's thread while r is open.
     */
    public static User getLoggedUser(Context context, Realm r) {
        SharedPreferences sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String user_id = sharedPref.getString("user_id", "false");
        if(!user_id.equals("false") && isFacebookLoggedIn()) {
            return r.where(User.class).equalTo("id",Long.valueOf(user_id)).findFirst();
        }else{
            return null;
        }
    }

    /**
     * Keeps only a weak reference to the activity, so the activity can be collected while the
     * request runs; the Boolean tells onPostExecute whether the backend accepted the token.
     */
    public static class UserAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Activity> activity;
        private String token;
        /**
         * Only "facebook" puts the token into the request; with any other type an empty user
         * object is sent.
         */
        private String type;

        public UserAsyncTask(Activity activity, String token, String type) {
            this.activity = new WeakReference<Activity>(activity);
            this.token = token;
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return postUserToken(this.activity.get(), this.token, this.type);
        }

        /**
         * Sends {"app_id": festival id when set, "user": {"access_token": token}}. Both 200 and
         * 201 count as success: the response's "id" is stored under "user_id" and the body is
         * upserted as a User. Any other status, any exception, or a response without "id"
         * (getString throws) returns false. It runs on the worker thread, so it opens and closes
         * its own Realm instance.
         */
        private static boolean postUserToken(final Activity activity, final String token, final String type) {
            Log.e("MY_LOGS", "Posting User Token");
            try {
                URL url = new URL("https://www.app-backend.example/users.json");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");

                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));

                JSONObject json = new JSONObject();
                JSONObject user = new JSONObject();
                if (type.equals("facebook")) {
                    user.put("access_token", token);
                }
                if(Utils.FESTIVAL_ID != null){
                    json.put("app_id", Utils.FESTIVAL_ID);
                }
                json.put("user", user);
                Log.e("MY_LOGS", "User Login json post");
                writer.write(new String(json.toString().getBytes("ISO-8859-1"), "UTF-8"));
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
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    br.close();
                    Log.e("MY_LOGS", "postToken Response :" + jsonObject.toString());
                    final String user_id = jsonObject.getString("id");
                    Realm realm = Realm.getDefaultInstance();
                    // A 201 marks a newly created user; both branches store the same data, and the
                    // 200 branch only adds a log line when the account differs from the stored
                    // one.
                    if(HttpResult == HttpsURLConnection.HTTP_CREATED) {
                        Log.e("MY_LOGS", "User Created with user_id: " + user_id);
                        Utils.changePreferences(activity, "user_id", user_id);
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                try {
                                    // A failure here is caught inside the transaction and only
                                    // logged, so the task still returns true.
                                    realm.createOrUpdateObjectFromJson(User.class, jsonObject);
                                } catch (Exception e) {
                                    Log.e("MY_LOGS", "exception", e);
                                }
                            }
                        });
                    }
                    if (HttpResult == HttpsURLConnection.HTTP_OK) {
                        Log.e("MY_LOGS", "User Refreshed with user_id: " + user_id);
                        // The stored id is compared before it is overwritten, so an account switch
                        // shows up in the log.
                        if(!user_id.equals(Utils.getPreference(activity, "user_id"))){
                            Log.e("MY_LOGS","User has changed");
                        }
                        Utils.changePreferences(activity, "user_id", user_id);
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                try {
                                    realm.createOrUpdateObjectFromJson(User.class, jsonObject);
                                } catch (Exception e) {
                                    Log.e("MY_LOGS", "exception", e);
                                }
                            }
                        });
                    }
                    realm.close();

                    //if we have a messaging token, send it up along with the user
                    String messagingToken = Utils.getPreference(activity,"messaging_token");
                    if(messagingToken != null){
                        // Posted on this same worker thread after "user_id" has been changed
                        // above, so postPushMessageData sends the device token together with the
                        // new user id.
                        MessagingTokenWatch.postPushMessageData(activity,messagingToken);
                    }
                    return true;
                } else {
                    Log.e("MY_LOGS", "HttpResult:" + HttpResult + ", " + urlConnection.getResponseMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                Activity activity = this.activity.get();
                // Uses an exact class match, so a subclass of FestivalActivity is not refreshed;
                // nothing happens if the activity has already been collected.
                if (activity != null && activity.getClass() == FestivalActivity.class) {
                    Log.e("MY_LOGS", "UserActivity updating profile pic and name");
                    UserFragment userFragment = ((FestivalActivity) activity).getUserFragment();
                    // Only a resumed fragment is touched, so a fragment that is not on screen is
                    // left alone.
                    if (userFragment != null && userFragment.isResumed()) {
                        userFragment.syncPerformanceRatings();
                    }
                }
            }
        }
    }

    //will go and sync data from Facebook
    public static void getFBUserProfilePicture(final Activity activity, AccessToken token){
        String graphPath = "me";
        Bundle params = new Bundle();
        // Asks for id, name, cover and a large picture, but only the picture URL and the name are
        // used below.
        params.putString("fields","id,name,cover,picture.type(large)");
        GraphRequest request = new GraphRequest(
                token,
                graphPath,
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if(response != null) {
                            try {
                                // On a failed request this object can be null; the resulting
                                // exception is caught below and printed, and the preferences stay
                                // unchanged.
                                JSONObject object = response.getJSONObject();
                                if(object.has("picture")) {
                                    // The URL sits at picture.data.url. If "name" is missing, the
                                    // picture preference is already saved before getString throws.
                                    String profilePicUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                    Utils.changePreferences(activity,"profile_picture",profilePicUrl);
                                    String profileName = object.getString("name");
                                    Utils.changePreferences(activity,"profile_name",profileName);

                                    Log.e("MY_LOGS","Facebook Profile Pick Url: " + profilePicUrl);
                                    if (activity.getClass() == FestivalActivity.class) {
                                        Log.e("MY_LOGS", "UserActivity updating profile pic and name");
                                        UserFragment userFragment = ((FestivalActivity) activity).getUserFragment();
                                        if (userFragment != null && userFragment.isResumed()) {
                                            userFragment.setProfilePicture(profilePicUrl);
                                            userFragment.setProfileName(profileName);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        // Returns at once; all storing and UI work happens in the callback.
        request.executeAsync();
    }

    /**
     * Returns a link that opens the page inside the Facebook app when that app is installed at or
     * above the version-code threshold. Otherwise it returns the plain URL, for example when the
     * app is absent and NameNotFoundException is thrown.
     */
    public static String getFacebookPageURL(Context context, String facebookUrl) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + facebookUrl;
            } else { //older versions of fb app
                return facebookUrl;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return facebookUrl; //normal web url
        }
    }

}
