/*
 * Checks the user's schedule screen. Favourites stored out of order ("8", "1", "6", "2") must list
 * by day and then time, each row read by row() as name|date|hour|stage. Tapping a row opens the
 * band screen, and removing every favourite swaps the list for the empty view. A favourite added
 * elsewhere appears after pause and resume. A favourite whose performance a sync deleted leaves an
 * empty schedule.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradavio.library.Realm.Performance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

/** The user's schedule lists every favourite by day and time; remove, tap, empty. */
public class UserScheduleActivityTest extends AppTest {

    /**
     * Appends each of the four fields followed by "|", so a row ends in "|" just like the expected
     * strings.
     */
    private static String row(View row) {
        String s = "";
        for (int id : new int[] {R.id.user_favorite_name, R.id.user_favorite_date, R.id.user_favorite_hour, R.id.user_favorite_stage})
            s += ((TextView) row.findViewById(id)).getText() + "|";
        return s;
    }

    @Test
    public void favouritesByDayAndTimeRemoveTapAndEmpty() throws Exception {
        startFestival();
        SharedPreferences.Editor favorites = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_favorites", Context.MODE_PRIVATE).edit();
        for (String id : new String[] {"8", "1", "6", "2"}) favorites.putBoolean(id, true);
        favorites.apply();

        ActivityController<UserScheduleActivity> screen = Robolectric.buildActivity(UserScheduleActivity.class).setup();
        UserScheduleActivity activity = screen.get();
        ListView list = activity.getListView();
        // Rows sort by date, then hour; a show with no time reads --:-- and one with no stage gets
        // the fallback label.
        String[] expected = {"Maré Alta|22 July|19:00|Forest Stage|", "The Lanterns|22 July|21:30|Main stage|",
                "Zé dos Foles|23 July|--:--|No stage assigned|", "Maré Alta|24 July|18:30|Chapel Stage|"};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], row(list.getAdapter().getView(i, null, list)));

        // Row 1, The Lanterns, must open the band screen with both id extras equal to 1 and the
        // caller name.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent band = nextStarted();
        assertStarts(FestivalBandActivity.class, band);
        assertEquals(1L, band.getLongExtra("festival_band_id", 0));
        assertEquals(1L, band.getLongExtra("performance_id", 0));
        assertEquals("UserActivity", band.getStringExtra("caller"));

        // Each pass removes the current top row; after the first three removals the count equals
        // left, and the last one is checked through the empty view.
        for (int left = 3; left >= 0; left--) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.user_favorite_button_image).performClick();
            if (left > 0) assertEquals(left, list.getAdapter().getCount());
        }
        assertTrue(activity.getSharedPreferences("user_favorites", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_schedule_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // A favourite added on another screen shows on return.
        favorites.putBoolean("8", true).apply();
        // The list is rebuilt on resume, not only on create.
        screen.pause().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.user_schedule_empty).getVisibility());

        // The only favourite's show is removed by the next sync: the schedule is empty, not null.
        favorites.remove("8").putBoolean("5", true).apply();
        server.remove("performances", 5);
        // A new FestivalActivity runs the sync, and the wait ends once Realm no longer holds
        // performance 5.
        Robolectric.buildActivity(FestivalActivity.class).setup();
        Realm realm = Realm.getDefaultInstance();
        waitFor(() -> realm.where(Performance.class).equalTo("id", 5L).findFirst() == null);
        realm.close();
        // A fresh schedule whose only favourite has no performance must count as empty and show
        // the empty view.
        activity = Robolectric.buildActivity(UserScheduleActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_schedule_empty).getVisibility());
        assertEquals(View.GONE, activity.getListView().getVisibility());
    }
}
