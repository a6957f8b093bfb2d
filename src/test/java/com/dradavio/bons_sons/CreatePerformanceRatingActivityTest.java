/*
 * Drives CreatePerformanceRatingActivity for performance 2 through the same intent the band page
 * builds, after each test has started the festival and logged in the user with token
 * "token-user-1" through UserFragmentTest. One test creates, edits and removes a rating, and
 * checks both the local Realm store and the user's rating list fetched from the backend after each
 * step. The other test checks that zero stars, or a missing network, only shows a toast and leaves
 * the backend's rating unchanged. Submitting and removing start background tasks, so each result
 * is awaited with waitFor before it is checked.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dradavio.library.JSONUtils;
import com.dradavio.library.Realm.User;
import com.dradavio.library.Realm.UserPerformanceRating;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

/** Rating performance 2 creates, edits and removes the rating on the backend and in the store. */
public class CreatePerformanceRatingActivityTest extends AppTest {

    /**
     * Started afresh before each test; it is the context of every rating screen's intent.
     */
    private FestivalActivity festival;
    /**
     * The logged-in user whose ratings are checked in the store and fetched from the backend by
     * id.
     */
    private User user;

    /**
     * Order matters: the festival screen and its first sync must exist before
     * UserFragmentTest.logIn is given that screen.
     */
    @Before
    public void logIn() throws Exception {
        festival = startFestival();
        user = UserFragmentTest.logIn(festival, "token-user-1");
    }

    /**
     * Logs out through the Facebook LoginManager so no login carries over to the next test.
     */
    @After
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    /** The intent the band page builds. */
    private CreatePerformanceRatingActivity open(Long ratingId) {
        // Performance 2 is fixed; without ratingId the screen creates a new rating, and with it
        // the screen edits or removes that rating.
        Intent intent = new Intent(festival, CreatePerformanceRatingActivity.class).putExtra("performance_id", 2L);
        if (ratingId != null) intent.putExtra("performance_rating_id", ratingId);
        return Robolectric.buildActivity(CreatePerformanceRatingActivity.class, intent).setup().get();
    }

    /**
     * Sets the stars and then clicks the submit action, in the order a user would; any review text
     * must be set before calling this.
     */
    private static void submit(CreatePerformanceRatingActivity screen, float stars) {
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(stars);
        screen.findViewById(R.id.action_submit).performClick();
    }

    /**
     * Reads the user's ratings from the backend over HTTP, so the assertions see what was sent and
     * not only what the local store holds.
     */
    private JSONArray backend() throws Exception {
        return JSONUtils.getJSONObjectFromURL("https://www.events-api.example/users/" + user.getId()
                + "/performance-ratings.json").getJSONArray("UserPerformanceRating");
    }

    /**
     * Returns null when no rating is stored, which the removal steps wait for.
     */
    private static UserPerformanceRating stored() {
        return Realm.getDefaultInstance().where(UserPerformanceRating.class).findFirst();
    }

    @Test
    public void createEditAndRemove() throws Exception {
        // Create path: no rating id, a review and 4 stars; the wait below ends once the task's
        // result is in the store.
        CreatePerformanceRatingActivity create = open(null);
        ((EditText) create.findViewById(R.id.rating_review)).setText("Loud and bright");
        submit(create, 4f);
        waitFor(() -> stored() != null);
        UserPerformanceRating rating = stored();
        // The new rating is linked both ways, to its user and into the user's list of ratings, and
        // it points to performance 2.
        assertSame(user, rating.realmGet$user());
        assertSame(rating, user.realmGet$performanceRatings().get(0));
        assertEquals(2L, (long) rating.realmGet$performance().getId());
        assertNotNull(rating.getCreated_at());
        // The stored id equals the id the backend holds, so both sides refer to the same rating.
        assertEquals((long) rating.getId(), backend().getJSONObject(0).getLong("id"));
        assertEquals("Loud and bright", backend().getJSONObject(0).getString("review"));

        // Edit path: opening the screen with the rating's id fills the bar and the review from the
        // stored rating.
        CreatePerformanceRatingActivity edit = open(rating.getId());
        assertEquals(4f, ((RatingBar) edit.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals("Loud and bright", ((EditText) edit.findViewById(R.id.rating_review)).getText().toString());
        submit(edit, 2f);
        // The edit changes the existing row: the counts below show one rating on each side, not a
        // second one.
        waitFor(() -> stored().getRating() == 2f);
        assertEquals(1, backend().length());
        assertEquals(2.0, backend().getJSONObject(0).getDouble("rating"), 0);
        assertEquals(1, Realm.getDefaultInstance().where(UserPerformanceRating.class).findAll().size());

        // Remove path: the rating is deleted on the backend and in the store, and it is dropped
        // from the user's list.
        CreatePerformanceRatingActivity remove = open(rating.getId());
        remove.findViewById(R.id.rating_remove).performClick();
        waitFor(() -> stored() == null);
        assertEquals(0, backend().length());
        assertEquals(0, user.realmGet$performanceRatings().size());

        // A rating wiped from the store meanwhile (a list refresh) fails to delete, without a crash.
        UserFragmentTest.rate(user.getId(), 2, 3f);
        // The task is built while the rating still exists, and the store is emptied before the
        // task runs, so the task meets an object that is already deleted.
        remove = open(stored().getId());
        AsyncTask<String, Void, Boolean> task = new UserPerformanceRatingUtils.DeleteUserPerformanceRatingTask(remove, Realm.getDefaultInstance(), stored());
        Realm.getDefaultInstance().executeTransaction(r -> r.where(UserPerformanceRating.class).findAll().deleteAllFromRealm());
        task.execute();
        // Waits only for the task to end; the test must get past it without a crash, and the
        // backend still holds the rating afterwards.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(task.isCancelled()); // a task whose work threw ends cancelled
        assertEquals(1, backend().length());
    }

    @Test
    public void zeroStarsOrOfflineSendNothing() throws Exception {
        // A 5-star rating already exists, so the offline remove has a rating to target and the
        // last check can see it unchanged.
        UserFragmentTest.rate(user.getId(), 2, 5f);
        CreatePerformanceRatingActivity create = open(null);
        // Zero stars is refused before any request is made, with the empty-rating toast.
        submit(create, 0f);
        assertEquals(create.getString(R.string.rating_my_rating_empty), ShadowToast.getTextOfLatestToast());

        // With no active network, both submit and remove must stop at the no-internet toast.
        shadowOf((ConnectivityManager) create.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(create, 3f);
        assertEquals(create.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        CreatePerformanceRatingActivity remove = open(stored().getId());
        // Reset so that the next check cannot pass on the toast left by the earlier submit.
        ShadowToast.reset();
        remove.findViewById(R.id.rating_remove).performClick();
        assertEquals(create.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        Thread.sleep(500); // a wrongly started task would have reached the backend by now
        // Runs any result a task posted to the main looper before the backend is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5.0, backend().getJSONObject(0).getDouble("rating"), 0);
    }
}
