/*
 * Opening screen that offers Facebook login or skipping it, with either path leading to
 * FestivalActivity. It only shows its layout when the network is available or festival data is
 * cached in SharedPreferences; otherwise it shows a toast and backs out. A CallbackManager is
 * created and registered with the Facebook LoginManager, and onActivityResult forwards results to
 * it so the login callbacks fire. On a successful login it starts a background user task and a
 * profile picture fetch, then opens FestivalActivity and finishes.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.Utils;

public class OnBoardingActivity extends Activity {

    private Activity activity;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        Utils.setStatusBarColor(activity);
        SharedPreferences cache = activity.getBaseContext().getSharedPreferences("festival_cache", Context.MODE_PRIVATE);
        // The stored value is keyed by the festival id; the default "false" marks no cache, and
        // any other stored value counts as cached.
        String festivalCache = cache.getString(String.valueOf(Utils.FESTIVAL_ID), "false");

        // Either a connection or cached festival data lets the user continue offline-capable; with
        // neither there is nothing to show.
        if(Utils.isNetworkAvailable(activity) || !festivalCache.equals("false")) {

            callbackManager = CallbackManager.Factory.create();

            setContentView(R.layout.onboard);

            setUpSkipOnBoarding();
            setUpFacebookLogin(activity, callbackManager);
            setUpPrivacyPolicyLink();

        }else{

            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            // On a plain Activity, onBackPressed finishes it, so the screen closes after the
            // toast.
            onBackPressed();

        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MY_LOGS", "OnBoardingActivity onActivityResult() called with: " + "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Forwarding lets the Facebook SDK deliver the login result to the callback registered in
        // setUpFacebookLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    private void setUpSkipOnBoarding(){
        View skipLogin = findViewById(R.id.skip_login_option);

        skipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent show_festival_list = new Intent(activity, FestivalActivity.class);
                startActivity(show_festival_list);
                // Finishing removes this screen from the back stack, so back from FestivalActivity
                // does not return here.
                finish();
            }
        });

    }

    private void setUpFacebookLogin(final Activity activity, CallbackManager callbackManager){
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Log.e("MY_LOGS", "OnBoardingActivity Facebook Logged In with : " + accessToken.toString());
                // The user task runs in the background with the token and the provider name
                // "facebook"; FestivalActivity is started without waiting for it.
                new FacebookUtils.UserAsyncTask(activity, accessToken.getToken(), "facebook").execute();
                FacebookUtils.getFBUserProfilePicture(activity,accessToken);
                Intent show_festival_list = new Intent(activity, FestivalActivity.class);
                startActivity(show_festival_list);
                finish();
            }

            @Override
            public void onCancel() {
                // On cancel or error nothing changes on screen, so the user can retry or skip.
                Log.e("MY_LOGS", "Login Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("MY_LOGS", "Login Error");
                exception.printStackTrace();
            }
        });
    }

    private void setUpPrivacyPolicyLink(){

        TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy policy page in a browser while this screen stays open beneath
                // it.
                Uri uriUrl = Uri.parse("https://www.maker.example/privacy-policy");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

    }



}
