/*
 * Exercises OnBoardingActivity's exits. The skip option and a completed Facebook login both start
 * FestivalActivity and finish the screen. The privacy link starts a browser view intent. With no
 * active network the screen shows a toast and finishes, unless a festival id is cached. The login
 * test builds the SDK's own login result by reflection and feeds it back as the activity result,
 * so the app's real login callback handles it.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.User;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

/** The onboarding screen's skip and Facebook login lead to the festival; its link and offline exit. */
public class OnBoardingActivityTest extends AppTest {

    @Test
    public void skipAndFacebookLoginLeadToTheFestival() throws Exception {
        OnBoardingActivity skip = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        skip.findViewById(R.id.skip_login_option).performClick();
        assertStarts(FestivalActivity.class, nextStarted());
        assertTrue(skip.isFinishing());

        // The SDK's login button starts Facebook's login; its answer is a token for a user of the data file.
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ((LoginButton) ((ViewGroup) activity.findViewById(R.id.skip_login_option).getParent()).getChildAt(1)).performClick();
        // The login button starts the SDK's login activity for a result; its intent carries the
        // request that the result has to answer.
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token-user-1", FacebookSdk.getApplicationId(), "fb-1",
                Collections.singleton("public_profile"), null, null, null, null, null);
        // LoginClient.Result.createTokenResult is not public, so it is looked up by name and made
        // accessible. It pairs the original request with the new token.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // The result goes back under the SDK's result extra key, with RESULT_OK, as the login
        // activity itself would return it.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
        assertStarts(FestivalActivity.class, nextStarted());
        assertTrue(activity.isFinishing());

        Realm realm = Realm.getDefaultInstance();
        // The user is stored in Realm after the token is posted, asynchronously, so the test
        // polls. Its id must then also be the saved user_id preference.
        waitFor(() -> realm.where(User.class).findFirst() != null);
        User user = realm.where(User.class).findFirst();
        assertEquals("Ana Example", user.getName());
        assertEquals(String.valueOf(user.getId()), Utils.getPreference(activity, "user_id"));
        realm.close();
    }

    @Test
    public void privacyLinkOpensTheBrowserAndOfflineNeedsACachedFestival() {
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        activity.findViewById(R.id.privacy_policy).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.maker.example/privacy-policy", browser.getDataString());

        // With no active network, the next onboarding launch behaves as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OnBoardingActivity offline = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());

        // Caching festival id 1 under the FESTIVAL_ID key of festival_cache is what lets an
        // offline launch stay open.
        activity.getSharedPreferences("festival_cache", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(Utils.FESTIVAL_ID), "1").commit();
        assertFalse(Robolectric.buildActivity(OnBoardingActivity.class).setup().get().isFinishing());
    }
}
