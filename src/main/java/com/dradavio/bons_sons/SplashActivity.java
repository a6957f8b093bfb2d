/*
 * Picks the first screen at launch and finishes itself so that it leaves the back stack. It opens
 * the festival screen if a "first_run" preference exists or a Facebook session is active, and the
 * onboarding screen otherwise. The messaging token is refreshed before the choice.
 */
package com.dradavio.bons_sons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.MessagingTokenWatch;
import com.dradavio.bons_sons.Utils.Utils;

public class SplashActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.e("MY_LOGS", "SplashActivity onCreate");

        MessagingTokenWatch.refreshMessagingToken(this);


        // Only whether the preference is null matters; its value is never compared.
        String firstRun = Utils.getPreference(this, "first_run");

        //Check if is the first application run
        if (firstRun != null || FacebookUtils.isFacebookLoggedIn())
        {
            Intent i = new Intent(this, FestivalActivity.class);
            startActivity(i);
            finish();
        }
        else
        {
            Intent i = new Intent(this, OnBoardingActivity.class);
            startActivity(i);
            finish();
        }
    }
}
