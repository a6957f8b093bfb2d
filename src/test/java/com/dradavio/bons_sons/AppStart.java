/*
 * Runs the app against a local backend and checks its first screen. A BackendServer is started on
 * the file named by the backend.data property, and the test then steps through the activities by
 * hand, one recorded launch intent at a time. The main looper is polled until the info screen is
 * up, the visible texts are printed, and the activity title is checked against the festival name
 * in that same data file. The server is stopped in the finally block, even when an assertion
 * fails.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dradavio.bons_sons.Utils.Utils;

import backend.BackendServer;

/**
 * The README's start command: starts the backend stand-in on its festival data file, launches
 * SplashActivity through the manifest's Application, follows it (through the onboarding's skip
 * option on a first run) to FestivalActivity, waits for the sync to build the info screen and
 * prints the texts that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // If the backend.data property is unset, new File(null) throws a NullPointerException
        // before the server starts.
        File data = new File(System.getProperty("backend.data"));
        BackendServer server = BackendServer.start(data);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Under Robolectric, a started activity is only recorded, not launched;
            // getNextStartedActivity takes the next recorded intent, so every later activity has
            // to be built from that intent.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("SplashActivity started nothing", next);
            if (OnBoardingActivity.class.getName().equals(next.getComponent().getClassName())) {
                // A first run without Facebook login shows the onboarding; its skip option goes on.
                OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
                System.out.println("OnBoardingActivity shown; skipping");
                onBoarding.findViewById(R.id.skip_login_option).performClick();
                // Reading again replaces the onboarding intent with the one the skip click
                // started.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(FestivalActivity.class.getName(), next.getComponent().getClassName());

            FestivalActivity activity = Robolectric.buildActivity(FestivalActivity.class, next).setup().get();
            String homeTitle = activity.getString(R.string.home_menu_item);
            TextView title = (TextView) activity.findViewById(R.id.action_title);
            // The deadline is 20 seconds of wall time. Each round advances the main looper 50 ms
            // and then really sleeps 20 ms so background sync threads can make progress. On
            // timeout the loop just ends and the final assertTrue reports it.
            long end = System.currentTimeMillis() + 20000;
            while (!(activity.getInfoFragment() != null && activity.getInfoFragment().isResumed()
                    && homeTitle.contentEquals(title.getText())) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // One more idle second lets work queued after the condition finish before the texts
            // are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
            printTexts(activity.getWindow().getDecorView());

            // If no festival has id Utils.FESTIVAL_ID, name stays null and the title assertion
            // fails. If several match, the last one wins.
            JSONArray festivals = new JSONObject(new String(Files.readAllBytes(data.toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("festivals");
            String name = null;
            for (int i = 0; i < festivals.length(); i++) {
                if (festivals.getJSONObject(i).getLong("id") == Utils.FESTIVAL_ID) {
                    name = festivals.getJSONObject(i).getString("name");
                }
            }
            assertEquals(name, String.valueOf(activity.getTitle()));
            assertTrue("info screen not shown", activity.getInfoFragment() != null
                    && homeTitle.contentEquals(title.getText()));
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first. A view that is not shown ends its whole subtree, and only
     * non-empty texts are printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
