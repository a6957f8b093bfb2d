/*
 * Covers the threads page and CreateThreadActivity against the test backend, with one Realm
 * instance opened before each test and closed after it. signIn sets a Facebook Profile, runs the
 * app's UserAsyncTask with a known token and polls until FacebookUtils reports a logged user.
 * openThreads switches the drawer to the threads fragment and returns it once it has resumed. The
 * first test checks that posted threads are loaded back for festival 1 only, newest first. The
 * others drive the create screen, with and without a picked image.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.library.Realm.FestivalThread;
import com.dradavio.library.Realm.User;
import com.facebook.Profile;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.realm.Realm;

/** The festival's threads and writing a new one. */
public class ThreadsTest extends AppTest {

    /**
     * Backend base URL passed to FestivalThread.postThread.
     */
    private static final String BACKEND = "https://www.events-backend.example";
    private Realm realm;

    @Before
    public void openRealm() {
        realm = Realm.getDefaultInstance();
    }

    @After
    public void signOut() {
        // The Realm is closed and the current profile cleared, so the next test starts signed out.
        realm.close();
        Profile.setCurrentProfile(null);
    }

    /** Logs in "Ana Example" through the app's own token post to the stand-in. */
    private User signIn(Activity activity) throws Exception {
        Profile.setCurrentProfile(new Profile("fb1", "Ana", null, "Example", "Ana Example", null));
        new FacebookUtils.UserAsyncTask(activity, "token-user-1", "facebook").execute();
        waitFor(() -> FacebookUtils.getLoggedUser(activity, realm) != null);
        return FacebookUtils.getLoggedUser(activity, realm);
    }

    private static ThreadsFragment openThreads(FestivalActivity activity) throws Exception {
        activity.findViewById(R.id.threads_menu_item).performClick();
        waitFor(() -> activity.getThreadsFragment() != null && activity.getThreadsFragment().isResumed());
        return activity.getThreadsFragment();
    }

    @Test
    public void threadsComeFromTheBackendNewestFirstAndOnlyUsersMayWrite() throws Exception {
        FestivalActivity activity = startFestival();
        View page = openThreads(activity).getView();
        // Signed out, the create button is hidden; with no threads, the empty view shows.
        assertEquals(View.GONE, page.findViewById(R.id.threads_create).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.threads_empty).getVisibility());

        User user = signIn(activity);
        for (String body : new String[]{"first", "second", "elsewhere"}) {
            FestivalThread thread = new FestivalThread();
            thread.setUser_id(user.getId());
            thread.setBody(body);
            // "first" and "second" go to festival 1 and "elsewhere" to festival 2; postThread
            // returns true when the post succeeds.
            assertTrue(thread.postThread(realm, BACKEND, body.equals("elsewhere") ? "2" : "1"));
            // The short pause keeps consecutive posts from sharing a timestamp, so newest-first
            // order is well defined.
            Thread.sleep(5);
        }
        // Only the other festival's thread stays stored: this festival's come back from the stand-in.
        realm.executeTransaction(r -> r.where(FestivalThread.class).equalTo("festival_id", 1L).findAll().deleteAllFromRealm());

        // Going home and back makes the threads page load again, this time from the backend.
        activity.findViewById(R.id.home_menu_item).performClick();
        waitFor(() -> activity.getInfoFragment() != null && activity.getInfoFragment().isResumed());
        page = openThreads(activity).getView();
        ListView list = page.findViewById(R.id.threads_list);
        // The load is asynchronous. Only two rows are expected, because festival 2's thread is
        // left out even though it is still stored.
        waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // "second" was posted after "first", so it is row 0.
            assertEquals(i == 0 ? "second" : "first", ((TextView) row.findViewById(R.id.threads_item_body)).getText().toString());
            assertEquals("Ana Example", ((TextView) row.findViewById(R.id.threads_item_user_name)).getText().toString());
        }

        View create = page.findViewById(R.id.threads_create);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        Intent started = nextStarted();
        assertStarts(CreateThreadActivity.class, started);
        // The create screen receives the current festival id, 1, as an extra.
        assertEquals(1L, started.getLongExtra("festival_id", 0));
    }

    @Test
    public void newThreadWithPickedPictureIsPostedThenTheScreenGoesUp() throws Exception {
        FestivalActivity festival = startFestival();
        User user = signIn(festival);
        openThreads(festival).getView().findViewById(R.id.threads_create).performClick();
        CreateThreadActivity activity = Robolectric.buildActivity(CreateThreadActivity.class, nextStarted()).setup().get();

        activity.findViewById(R.id.thread_create_upload_image_button).performClick();
        // The image button starts a GET_CONTENT picker. Its result is answered with the file URI
        // of a 4 by 3 PNG.
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageView image = activity.findViewById(R.id.thread_create_image_view);
        // The picked image is decoded asynchronously, and its view becomes visible once it has
        // loaded.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && image.getVisibility() == View.VISIBLE);

        ((EditText) activity.findViewById(R.id.thread_create_edit_text)).setText("See you at the gates");
        activity.findViewById(R.id.thread_create_send_post).performClick();
        // The up navigation's transition is set once the post is done (Robolectric performs no up navigation).
        waitFor(() -> shadowOf(activity).getPendingTransitionEnterAnimationResourceId() == R.anim.left_in);
        // The sent thread is found in Realm by its body; a picked image means it must carry a
        // photo URL.
        FestivalThread thread = realm.where(FestivalThread.class).equalTo("body", "See you at the gates").findFirst();
        assertEquals(user.getId(), thread.getUser_id());
        assertNotNull(thread.getPhoto_url());
        // Up navigation leads to FestivalActivity, the declared parent.
        assertStarts(FestivalActivity.class, NavUtils.getParentActivityIntent(activity));
    }

    @Test
    public void screenWithoutUserOrFestivalShowsAnEmptyHeaderAndStillSends() throws Exception {
        startFestival();
        // Built with no intent extras and with no one signed in, the header's user name stays
        // empty.
        CreateThreadActivity activity = Robolectric.buildActivity(CreateThreadActivity.class).setup().get();
        assertEquals("", ((TextView) activity.findViewById(R.id.create_thread_user_name)).getText().toString());

        ((EditText) activity.findViewById(R.id.thread_create_edit_text)).setText("Anyone at the gates?");
        activity.findViewById(R.id.thread_create_send_post).performClick();
        // Sending still completes; the same enter transition shows the post has finished.
        waitFor(() -> shadowOf(activity).getPendingTransitionEnterAnimationResourceId() == R.anim.left_in);
    }
}
