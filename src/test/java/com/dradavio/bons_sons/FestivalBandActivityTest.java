/*
 * Opens FestivalBandActivity directly with the extras the app's screens pass: a band or
 * stage-event id, an optional performance id and the calling screen's name. Each test first has
 * startFestival store the festival data. The page's localized text is checked, as are its image,
 * rate, ratings and parent actions. Marking a favourite must put the show in the user's schedule
 * and set an alarm whose notification reopens the same page, and unmarking it must clear all
 * three. The default locale and the Facebook profile and token are global, so restore undoes each
 * test's changes to them.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dradavio.bons_sons.Utils.FacebookUtils;
import com.dradavio.bons_sons.Utils.FullScreenImageViewer;
import com.dradavio.bons_sons.Utils.Utils;
import com.dradavio.library.Realm.UserPerformanceRating;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import io.realm.Realm;

/** The band / event page; a favourite's reminder. */
public class FestivalBandActivityTest extends AppTest {

    /**
     * Captured when the test object is built, before any test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Puts the locale back and clears the Facebook profile and token, which would otherwise carry
     * over to the next test.
     */
    @After
    public void restore() {
        Locale.setDefault(locale);
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * extra names the kind of id, festival_band_id or stage_event_id; a performanceId of 0 leaves
     * the performance extra out; caller names the screen that opened the page.
     */
    private static Activity open(String extra, long id, long performanceId, String caller) {
        Intent intent = new Intent().putExtra(extra, id).putExtra("caller", caller);
        if (performanceId != 0) intent.putExtra("performance_id", performanceId);
        return Robolectric.buildActivity(FestivalBandActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bandAndEventPages() throws Exception {
        startFestival();
        // A Portuguese default locale selects the band's Portuguese name and biography, while the
        // date text stays in English.
        Locale.setDefault(new Locale("pt", "PT"));
        Activity page = open("festival_band_id", 1, 1, "FestivalActivity");
        assertEquals("As Lanternas", text(page, R.id.festival_band_name));
        assertEquals("Uma banda de cinco elementos conhecida pelos longos concertos noturnos.", text(page, R.id.festival_band_bio));
        assertEquals("22 July 21:30 Main stage", text(page, R.id.festival_band_day) + " "
                + text(page, R.id.festival_band_time) + " " + text(page, R.id.festival_band_stage));
        // Tapping the image opens the full-screen viewer with the band's image URL.
        page.findViewById(R.id.festival_band_image).performClick();
        Intent image = nextStarted();
        assertStarts(FullScreenImageViewer.class, image);
        assertEquals("https://www.events-backend.example/images/band1.png", image.getStringExtra("image_url"));
        // Back on a page opened by FestivalActivity only finishes the page and starts nothing.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertNull(nextStarted());

        // performance_id picks the band's later performance, not its first
        page = open("festival_band_id", 2, 8, "FestivalActivity");
        // Band 2 with performance 8: the day, time and stage come from that performance.
        assertEquals("24 July 18:30 Chapel Stage", text(page, R.id.festival_band_day) + " "
                + text(page, R.id.festival_band_time) + " " + text(page, R.id.festival_band_stage));

        // An event page shows the stage event's own name, day, time and stage, and no performance
        // extra is passed.
        page = open("stage_event_id", 2, 0, "EventsActivity");
        assertEquals("Instrument Workshop", text(page, R.id.festival_band_name));
        assertEquals("23 July 15:00 Chapel Stage", text(page, R.id.festival_band_day) + " "
                + text(page, R.id.festival_band_time) + " " + text(page, R.id.festival_band_stage));
        page.findViewById(R.id.festival_band_favorite).performClick();
        // Event favourites are stored as a boolean under the event's id in a preferences file of
        // their own.
        assertTrue(page.getSharedPreferences("user_favorites_events", Context.MODE_PRIVATE).getBoolean("2", false));
    }

    @Test
    public void pastPerformanceRatesLoggedInAndGoesBackToTheUser() throws Exception {
        // Day 1 is moved to a past date, so performance 1 has already taken place.
        server.put("days", new JSONObject("{\"id\":1,\"festival_id\":1,\"festival_edition_id\":1,\"date\":\"2020-07-22\"}"));
        FestivalActivity festival = startFestival();
        Activity page = open("festival_band_id", 1, 1, "UserActivity");
        // On this past performance, with nobody logged in, both rating and favouriting are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.festival_band_rate).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.festival_band_favorite).getVisibility());

        // A Facebook token and profile, followed by the app's own user task, log the user in; a
        // user_id in the preferences shows the login is done.
        AccessToken.setCurrentAccessToken(new AccessToken("token-user-1", "app", "fb1", null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("fb1", "Ana", null, "Example", "Ana Example", null));
        new FacebookUtils.UserAsyncTask(festival, "token-user-1", "facebook").execute();
        waitFor(() -> Utils.getPreference(festival, "user_id") != null);

        // Reopened after the login so the page is built with the user known.
        page = open("festival_band_id", 1, 1, "UserActivity");
        View rate = page.findViewById(R.id.festival_band_rate);
        rate.performClick();
        Intent rating = nextStarted();
        assertStarts(CreatePerformanceRatingActivity.class, rating);
        assertEquals(1L, rating.getLongExtra("performance_id", 0));
        // The user has no rating yet, so the intent carries no rating id and the screen will
        // create one.
        assertFalse(rating.hasExtra("performance_rating_id"));

        Realm realm = Realm.getDefaultInstance();
        // This rating is posted to the backend and stored, so the next tap must pass its id for
        // editing.
        UserPerformanceRating mine = new UserPerformanceRating();
        mine.setUser_id(Long.valueOf(Utils.getPreference(festival, "user_id")));
        mine.setPerformance_id(1L);
        mine.setRating(4f);
        assertTrue(mine.post(realm, "https://www.events-api.example"));
        // Clicked again without reopening the page, so the rating is looked up at the time of the
        // click.
        rate.performClick();
        assertEquals(realm.where(UserPerformanceRating.class).findFirst().getId(),
                (Long) nextStarted().getLongExtra("performance_rating_id", 0));
        realm.close();

        // The ratings action passes band id 1, not a performance id.
        page.findViewById(R.id.festival_band_ratings).performClick();
        Intent ratings = nextStarted();
        assertStarts(ArtistRatingsActivity.class, ratings);
        assertEquals(1L, ratings.getLongExtra("band_id", 0));

        // On a page opened from UserActivity, the parent action starts FestivalActivity and
        // finishes the page.
        page.findViewById(R.id.parent).performClick();
        Intent back = nextStarted();
        assertStarts(FestivalActivity.class, back);
        assertTrue(page.isFinishing());
        // Started from that intent, FestivalActivity shows the user fragment instead of the info
        // screen.
        FestivalActivity user = Robolectric.buildActivity(FestivalActivity.class, back).setup().get();
        waitFor(() -> user.getUserFragment() != null && user.getUserFragment().isResumed());
    }

    /** The band page intent that tapping the notification starts. */
    private static Intent opened(Notification notification) {
        // The notification's pending intent holds an array of intents; the last one is the band
        // page.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        return opens[opens.length - 1];
    }

    @Test
    public void favouriteSchedulesAReminderThatOpensThePage() throws Exception {
        startFestival();
        Activity page = open("festival_band_id", 1, 1, "FestivalActivity");
        TextView favorite = (TextView) page.findViewById(R.id.festival_band_favorite);
        // Favouriting performance 1 adds it to the user's schedule and sets its reminder alarm.
        favorite.performClick();
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1L, (long) UserFragment.getUserSchedule(page, realm).get(0).getId());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 10 minutes before 21:30, less the code's extra hour
        long at = LocalDateTime.of(2027, 7, 22, 20, 20).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Allows up to one second of difference from the expected trigger time.
        assertEquals(at, alarm.getTriggerAtMs(), 1000);
        // Sending the alarm's operation by hand posts the reminder notification.
        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent opened = opened(shown);
        assertStarts(FestivalBandActivity.class, opened);
        assertEquals(1L, opened.getLongExtra("festival_band_id", 0));
        // The notification reopens the band page for the same band and performance.
        assertEquals(1L, opened.getLongExtra("performance_id", 0));

        // A second show's reminder opens its own page and leaves the first one's as it was.
        TextView other = (TextView) open("festival_band_id", 2, 2, "FestivalActivity").findViewById(R.id.festival_band_favorite);
        other.performClick();
        shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        // The notification with id 2 opens performance 2, while the first notification still opens
        // performance 1.
        assertEquals(2L, opened(shadowOf(notifications).getNotification(2)).getLongExtra("performance_id", 0));
        assertEquals(1L, opened(shown).getLongExtra("performance_id", 0));
        // Unfavourites the second show again, so only the first remains for the checks below.
        other.performClick();

        // Unfavouriting the last show leaves the schedule null and removes its notification and
        // alarm.
        favorite.performClick();
        assertNull(UserFragment.getUserSchedule(page, realm));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertNull(shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        realm.close();
    }
}
