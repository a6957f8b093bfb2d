package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import backend.BackendServer;

/**
 * Base of the app's tests: each test gets the backend stand-in freshly started on its festival
 * data file and an empty store, and waits for the app's background tasks with waitFor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(new File(System.getProperty("backend.data")));
        Realm.deleteRealm(Realm.getDefaultConfiguration());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper, and so the results of background tasks, until done holds (20 s at most). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    /** The activity that the app asked to start last, consumed. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts FestivalActivity as the app does and waits until the first sync has built its info screen. */
    protected static FestivalActivity startFestival() throws Exception {
        final FestivalActivity activity = Robolectric.buildActivity(FestivalActivity.class).setup().get();
        waitFor(() -> activity.getInfoFragment() != null && activity.getInfoFragment().isResumed());
        return activity;
    }

    /** Asserts that the intent starts the given activity class. */
    protected static void assertStarts(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }
}
