/*
 * Drives the user screen of the festival activity through one session. logIn sets the Facebook
 * SDK's current token and profile, runs the app's user task until it finishes, and reads the
 * stored user back from Realm. rate posts four ratings to the backend; the local copies are then
 * deleted, so the previews can only arrive by sync. The test checks the header, the capped rating
 * and favourite previews, and the see-all and share intents. It then checks that logging out on a
 * reopened screen resets only that screen's header.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.User;
import com.dradavio.library.Realm.UserPerformanceRating;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;

import io.realm.Realm;

/** The user screen from the drawer, logged in (previews synced from the backend), then logged out. */
public class UserFragmentTest extends AppTest {

    /** Signs in as the Facebook SDK would and runs the login flow's task against the stand-in. */
    static User logIn(Activity activity, String token) throws Exception {
        // The user id "fb-"+token and the profile name both come from the one token string, so
        // each test token gives its own identity.
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), "fb-" + token,
                null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("fb-" + token, token, "", "", token, Uri.EMPTY));
        AsyncTask<?, ?, ?> task = new FacebookUtils.UserAsyncTask(activity, token, "facebook").execute();
        // execute() returns at once, so waiting for FINISHED makes sure the user is stored before
        // getLoggedUser reads it.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return FacebookUtils.getLoggedUser(activity, Realm.getDefaultInstance());
    }

    /** Rates a performance on the backend through the app's model, as the rate screen's task does. */
    static void rate(long userId, long performanceId, float stars) throws Exception {
        UserPerformanceRating rating = new UserPerformanceRating();
        rating.setUser_id(userId);
        rating.setPerformance_id(performanceId);
        rating.setRating(stars);
        // post must return true, so a failed backend call fails the test here rather than later as
        // a missing preview.
        assertTrue(rating.post(Realm.getDefaultInstance(), "https://www.events-api.example"));
        Thread.sleep(5); // distinct created_at
    }

    /**
     * Reads the text of the TextView with this id under v; a view of another type throws
     * ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @After
    public void logOut() {
        // Runs after each test, even a failed one, so the next test starts logged out.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void previewsStopAtThreeAndLogoutResetsTheHeader() throws Exception {
        FestivalActivity activity = startFestival();
        User user = logIn(activity, "token-user-1");
        // Performance p gets p stars, so ids 1 to 4 are rated in that order and performance 4 is
        // the newest.
        for (long p = 1; p <= 4; p++) rate(user.getId(), p, p);
        // only the backend keeps them now, so the preview can only come from the sync
        Realm.getDefaultInstance().executeTransaction(r -> r.where(UserPerformanceRating.class).findAll().deleteAllFromRealm());
        SharedPreferences favourites = activity.getSharedPreferences("user_favorites", Context.MODE_PRIVATE);
        favourites.edit().putBoolean("1", true).putBoolean("2", true).putBoolean("3", true).putBoolean("4", true).apply();
        Utils.changePreferences(activity, "profile_name", "Ana Example"); // as the Graph profile request stores it

        activity.findViewById(R.id.user_menu_item).performClick();
        // The click loads the fragment asynchronously, and rating rows appear only once the sync
        // is done, so the wait needs both.
        waitFor(() -> activity.getUserFragment() != null && activity.getUserFragment().getView() != null
                && ((LinearLayout) activity.findViewById(R.id.performance_ratings_preview_list)).getChildCount() > 0);
        View v = activity.getUserFragment().getView();
        assertEquals("Ana Example", text(v, R.id.user_login_label));
        assertEquals(activity.getString(R.string.user_logout_facebook_label), text(v, R.id.facebook_login_label));

        LinearLayout ratings = v.findViewById(R.id.performance_ratings_preview_list);
        // Four ratings exist but only three show: newest first that is 4, 3, 2, dropping 1.
        assertEquals(3, ratings.getChildCount());
        assertEquals(4L, ratings.getChildAt(0).getTag()); // newest first
        assertEquals(2L, ratings.getChildAt(2).getTag());
        assertEquals("Example Sounds", text(ratings.getChildAt(0), R.id.user_performance_rating_festival_name));
        v.findViewById(R.id.user_performance_ratings_see_all).performClick();
        Intent seeAll = nextStarted();
        assertStarts(PerformanceRatingsActivity.class, seeAll);
        // The cast makes assertEquals compare two longs.
        assertEquals((long) user.getId(), seeAll.getLongExtra("user_id", 0));

        LinearLayout favs = v.findViewById(R.id.favorites_list);
        assertEquals(3, favs.getChildCount());
        v.findViewById(R.id.user_favorites_see_all).performClick();
        assertStarts(UserScheduleActivity.class, nextStarted());
        favs.getChildAt(0).findViewById(R.id.user_favorite_button).performClick(); // performance 3, 01:00 on day 1
        // The list shrinks to two rather than pulling in the unshown fourth favourite.
        assertEquals(2, favs.getChildCount());
        // The key is removed from the preferences, not set to false, so contains is the check.
        assertFalse(favourites.contains("3"));

        v.findViewById(R.id.share_button).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent itself is wrapped in the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.dradavio.bons_sons", share.getStringExtra(Intent.EXTRA_TEXT));

        // The screen is left and opened again; the logout then resets the new header only.
        activity.findViewById(R.id.home_menu_item).performClick();
        waitFor(() -> activity.getInfoFragment() != null && activity.getInfoFragment().isResumed());
        activity.findViewById(R.id.user_menu_item).performClick();
        waitFor(() -> activity.getUserFragment() != null && activity.getUserFragment().isResumed());
        View again = activity.getUserFragment().getView();
        again.findViewById(R.id.facebook_login_button).performClick();
        // The label changes asynchronously after logout, so wait for the login label before
        // checking that the name is cleared.
        waitFor(() -> activity.getString(R.string.user_login_facebook_label).equals(text(again, R.id.facebook_login_label)));
        assertEquals("", text(again, R.id.user_login_label));
        // v belongs to the earlier fragment view and keeps its logout label, so only the current
        // header was reset.
        assertEquals(activity.getString(R.string.user_logout_facebook_label), text(v, R.id.facebook_login_label));
    }
}
