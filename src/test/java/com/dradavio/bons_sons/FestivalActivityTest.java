/*
 * Exercises FestivalActivity's festival sync against the test backend server. On the first start a
 * progress bar shows until every section is stored in Realm. Later starts build the UI from local
 * data and then send the time cached in the festival_cache preferences as last_downloaded. Tests
 * change the server's data between starts, read rows back by id with row, and use sync to run a
 * SyncTask directly and inspect its rebuild and netException fields. While a test holds the
 * server's lock the sync cannot get answers, which keeps the loading state, or screens ended
 * before the sync returns, in place for checking.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;
import io.realm.RealmObject;

/** The festival sync from the app's start, its later runs and rules, offline starts and the drawer. */
public class FestivalActivityTest extends AppTest {

    @Test
    public void firstStartShowsProgressStoresEverySectionAndBuildsTheUi() throws Exception {
        FestivalActivity activity;
        synchronized (server) { // the stand-in answers nobody while its lock is held
            activity = Robolectric.buildActivity(FestivalActivity.class).setup().get();
            // While the lock is held, this is the state before any data has arrived: the loading
            // bar shows and the container is hidden.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.festival_loading_bar).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.festival_container).getVisibility());
        }

        // After the lock is released, the info fragment resumes only once the sync has completed,
        // and then the bar gives way to the container.
        waitFor(() -> activity.getInfoFragment() != null && activity.getInfoFragment().isResumed());
        assertEquals(View.GONE, activity.findViewById(R.id.festival_loading_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.festival_container).getVisibility());
        assertEquals("Example Sounds", activity.getTitle());
        // A row with id 1 of each kind proves that every section was stored; the assertion message
        // names the kind that is missing.
        Class<?>[] kinds = {Country.class, FestivalEdition.class, Festival.class, Band.class, FestivalBand.class,
                Day.class, LineupTheme.class, Stage.class, Performance.class, Language.class,
                FestivalDescription.class, BandBiography.class, Video.class, StageEvent.class, Post.class};
        for (Class kind : kinds) {
            assertNotNull(kind.getSimpleName(), row(kind, 1));
        }
        Performance performance = row(Performance.class, 1);
        // The performance links to its festival band, whose name comes from the band data.
        assertEquals("The Lanterns", performance.festivalBand.getName());
        // At the end of the first sync the "false" default is replaced by a positive number, the
        // value later sent as last_downloaded.
        assertTrue(Long.parseLong(cached(activity)) > 0);
        assertEquals("false", Utils.getPreference(activity, "first_run"));
    }

    @Test
    public void secondStartAppliesChangedRowsAndDeletions() throws Exception {
        // The first sync's cache value, compared below to tell when the later sync has finished.
        String first = cached(startFestival());
        // Server changes made after the first sync: band 1 is renamed and performance 2 is
        // deleted.
        server.put("bands", new JSONObject("{id: 1, name: 'The Lamps', popularity: 90}"));
        server.remove("performances", 2);

        // A later start builds the UI from local data at once and then syncs what changed.
        FestivalActivity activity = Robolectric.buildActivity(FestivalActivity.class).setup().get();
        // Checked before any wait, so the fragment must come from setup alone.
        assertNotNull(activity.getInfoFragment());
        // A later sync stores a new cache value when it ends, and that change is what this wait
        // detects.
        waitFor(() -> !first.equals(cached(activity)));
        assertEquals("The Lamps", row(Band.class, 1).getName());
        // Deleted on the server, so the sync removes it locally while performance 1 stays.
        assertNull(row(Performance.class, 2));
        assertNotNull(row(Performance.class, 1));
    }

    @Test
    public void migrationChangeRebuildsAndAFailingSectionStopsNoOther() throws Exception {
        FestivalActivity activity = startFestival();
        // A new migration version makes the next sync set rebuild without importing, so the
        // renamed band keeps its old name for now.
        server.setMigrationVersion("3");
        server.put("bands", new JSONObject("{id: 1, name: 'The Lamps', popularity: 90}"));
        SyncTask sync = sync(activity);
        assertTrue(sync.rebuild);
        assertEquals("The Lanterns", row(Band.class, 1).getName());

        // The next sync against that version imports; a malformed country fails only its own section.
        server.put("countries", new JSONObject("{id: 3, name: ['not', 'a', 'name']}"));
        // The post belongs to another section, so finding it stored shows that the failing
        // countries section did not stop the others.
        server.put("posts", new JSONObject("{id: 1, festival_id: 1, title: 'Hello', body: '<p>Hi</p>'}"));
        sync = sync(activity);
        // netException records the section's failure while the sync still runs to its end.
        assertNotNull(sync.netException);
        // The rename made before the rebuild is imported now.
        assertEquals("The Lamps", row(Band.class, 1).getName());
        assertEquals("Hello", row(Post.class, 1).getTitle());
    }

    @Test
    public void firstSyncOutlivingItsScreen() throws Exception {
        FestivalActivity gone;
        ActivityController<FestivalActivity> away;
        synchronized (server) { // the first screen is rotated away, the next left for another app
            // This screen is destroyed before its sync ends; its container is checked below to
            // stay hidden after the sync completes.
            gone = Robolectric.buildActivity(FestivalActivity.class).setup().pause().stop().destroy().get();
            away = Robolectric.buildActivity(FestivalActivity.class).setup().pause().stop();
        }
        // The end of the sync is seen through the cache value, since neither screen is resumed to
        // show it.
        waitFor(() -> !"false".equals(cached(away.get())));
        assertEquals(View.GONE, gone.findViewById(R.id.festival_container).getVisibility());
        // When the stopped screen is resumed, it shows the info fragment built from the finished
        // sync.
        away.start().resume();
        assertTrue(away.get().getInfoFragment().isResumed());
    }

    @Test
    public void firstSyncFailingSaysSoAndLeaves() throws Exception {
        // With the server stopped the first sync gets no data, and with nothing stored the screen
        // must show a toast and finish.
        server.stop();
        FestivalActivity activity = Robolectric.buildActivity(FestivalActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineStartUsesTheCacheOrLeaves() throws Exception {
        FestivalActivity online = startFestival();
        // With the network cleared after one sync, the next start shows the info screen from
        // stored data with both maps hidden.
        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FestivalActivity cached = Robolectric.buildActivity(FestivalActivity.class).setup().get();
        waitFor(() -> cached.getInfoFragment() != null && cached.getInfoFragment().isResumed());
        View info = cached.getInfoFragment().getView();
        assertEquals(View.GONE, info.findViewById(R.id.map_container).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.static_map_container).getVisibility());

        // Without the cache entry an offline start has nothing to show; the toast and the
        // finishing both happen during setup, with no wait.
        online.getSharedPreferences("festival_cache", Context.MODE_PRIVATE).edit().clear().commit();
        FestivalActivity uncached = Robolectric.buildActivity(FestivalActivity.class).setup().get();
        assertEquals(online.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(uncached.isFinishing());
    }

    @Test
    public void drawerOpensEverySectionAndTheWebsite() throws Exception {
        FestivalActivity activity = startFestival();
        // items and tags are paired by index: each drawer item must put the fragment with the
        // matching tag into the container, and home comes last to return to the info screen.
        int[] items = {R.id.artists_menu_item, R.id.lineup_menu_item, R.id.user_menu_item,
                R.id.events_menu_item, R.id.threads_menu_item, R.id.home_menu_item};
        String[] tags = {"artists_fragment", "lineup_fragment", "user_fragment", "events_fragment",
                "threads_fragment", "info_fragment"};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            // Copied into a local because the lambda can only capture effectively final variables.
            String tag = tags[i];
            waitFor(() -> {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                return shown != null && tag.equals(shown.getTag()) && shown.isResumed();
            });
        }
        // The website item starts a view intent for the festival's site instead of showing a
        // fragment.
        activity.findViewById(R.id.website_menu_item).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.event.example", browser.getDataString());
    }

    /**
     * Returns null when no row of that kind has the id, which the deletion checks rely on.
     */
    private static <E extends RealmObject> E row(Class<E> kind, long id) {
        return Realm.getDefaultInstance().where(kind).equalTo("id", id).findFirst();
    }

    /**
     * The cached time under the festival's id as key, or "false" if the festival has never synced.
     */
    private static String cached(FestivalActivity activity) {
        return activity.getSharedPreferences("festival_cache", Context.MODE_PRIVATE)
                .getString(String.valueOf(Utils.FESTIVAL_ID), "false");
    }

    /** Runs the app's SyncTask on the later-run URL, as FestivalActivity builds it, to its end. */
    private static SyncTask sync(FestivalActivity activity) throws Exception {
        // Built with the live activity and run on the later-run URL with the cached time.
        SyncTask task = new SyncTask(activity);
        task.execute("https://www.events-sync.example/festivals/1.json?last_downloaded=" + cached(activity));
        // Waits on the status rather than the UI, because the results are read from the task's
        // fields.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task;
    }
}
