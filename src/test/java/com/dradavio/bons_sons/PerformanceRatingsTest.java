/*
 * Adds a second festival's entry for band 1, with a performance there. It then logs two users in
 * through UserFragmentTest's helpers and posts their ratings, so both rating screens run over data
 * that mixes users and festivals. PerformanceRatingsActivity lists one user's ratings at this
 * festival. ArtistRatingsActivity lists every user's ratings of one band, whatever the festival.
 * The Facebook login is undone after each test.
 */
package com.dradavio.bons_sons;

import static com.dradavio.bons_sons.UserFragmentTest.rate;
import static com.dradavio.bons_sons.UserFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dradavio.library.Realm.User;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.realm.Realm;

/** My ratings and a band's ratings, over ratings of two users and of band 1 at another festival. */
public class PerformanceRatingsTest extends AppTest {

    private FestivalActivity festival;
    private User user;

    @Before
    public void rateOnTheBackend() throws Exception {
        // Festival band 7 ties band 1 to festival 2, and performance 9 is its show there.
        server.put("festival_bands", new JSONObject("{id:7,festival_id:2,band_id:1,festival_edition_id:2,name:'Elsewhere'}"));
        server.put("performances", new JSONObject("{id:9,festival_band_id:7,day_id:3,time:'1970-01-01T20:00:00'}"));
        festival = startFestival();
        User other = UserFragmentTest.logIn(festival, "token-user-2");
        // Ratings as rate(user, performance, stars): the other user gives performance 1 two stars;
        // then the user gives performance 9 three, performance 1 four and performance 7 five.
        rate(other.getId(), 1, 2f);
        user = UserFragmentTest.logIn(festival, "token-user-1");
        rate(user.getId(), 9, 3f);
        rate(user.getId(), 1, 4f);
        rate(user.getId(), 7, 5f);
    }

    @After
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    @Test
    public void myRatingsOfThisFestivalLatestDayFirstOpenTheBand() throws Exception {
        PerformanceRatingsActivity activity = Robolectric.buildActivity(PerformanceRatingsActivity.class,
                new Intent(festival, PerformanceRatingsActivity.class).putExtra("user_id", user.getId())).setup().get();
        ListView list = activity.getListView();
        // Performance 9 belongs to festival 2, so two of the user's three ratings remain.
        // Performance 7's band, Quiet Harbour, comes first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Quiet Harbour", text(list.getAdapter().getView(0, null, list), R.id.user_performance_rating_artist_name));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("4.0", text(row, R.id.user_performance_rating_rating));
        assertEquals("Example Sounds", text(row, R.id.user_performance_rating_festival_name));

        // Row 1 is the rating of performance 1, so its band page opens with festival band 1,
        // performance 1 and UserActivity as caller.
        list.performItemClick(row, 1, 1);
        Intent band = nextStarted();
        assertStarts(FestivalBandActivity.class, band);
        assertEquals(1L, band.getLongExtra("festival_band_id", 0));
        assertEquals(1L, band.getLongExtra("performance_id", 0));
        assertEquals("UserActivity", band.getStringExtra("caller"));

        // A reused row drawing a rating with no value shows none.
        Realm.getDefaultInstance().executeTransaction(r -> activity.performanceRatings.get(0).setRating(null));
        // Passing the earlier row as convertView makes the adapter redraw a row that showed "4.0",
        // and it must now be blank.
        assertEquals("", text(list.getAdapter().getView(0, row, list), R.id.user_performance_rating_rating));
    }

    @Test
    public void everyRatingOfTheBandNewestFirst() throws Exception {
        ArtistRatingsActivity activity = Robolectric.buildActivity(ArtistRatingsActivity.class,
                new Intent(festival, ArtistRatingsActivity.class).putExtra("band_id", 1L)).setup().get();
        ListView list = activity.findViewById(R.id.artist_ratings_list);
        // Band 1 has three ratings: 2 (other user, first), then 3 and 4 (the user). Newest first
        // gives 4, 3, 2.
        assertEquals(3, list.getAdapter().getCount());
        String[] stars = {"4.0", "3.0", "2.0"};
        for (int i = 0; i < 3; i++) {
            assertEquals(stars[i], text(list.getAdapter().getView(i, null, list), R.id.artist_rating_rating));
        }
        assertEquals("Example Sounds", text(list.getAdapter().getView(0, null, list), R.id.artist_rating_festival_name));
        assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.artist_rating_festival_name)); // not stored
        assertEquals("Bruno Example", text(list.getAdapter().getView(2, null, list), R.id.artist_rating_user_name));
    }
}
