/*
 * Drives the festival screen's lineup through Robolectric against the server data that AppTest
 * provides. openLineup clicks the drawer item and waits until the lineup fragment has resumed.
 * waitForDay then polls the fragment manager until the page for a given day_id has put an adapter
 * on its list. rows flattens that adapter into strings, so a whole ordering is checked with one
 * assertEquals. A test that adds days or performances through server.put does so before opening
 * the lineup, as the second test does.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The lineup, one tab and page per day, its row order and its empty state. */
public class LineupFragmentTest extends AppTest {

    @Test
    public void drawerOpensOneTabAndPagePerDayAndARowOpensTheBand() throws Exception {
        FestivalActivity activity = openLineup();
        LinearLayout tabs = activity.findViewById(R.id.daysList);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The base data has three days, so the tab strip and the pager both have three entries,
        // and the two counts must agree.
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, pager.getAdapter().getCount());
        // A tab shows the day of the month and the weekday's short name; "22" and "Thu" belong to
        // the base data's first day.
        assertEquals("22", text(tabs.getChildAt(0), R.id.day_tab_month));
        assertEquals("Thu", text(tabs.getChildAt(0), R.id.day_tab_week));
        // In this data the first page is the selected one, and only its tab has the active colour.
        assertEquals(0, pager.getCurrentItem());
        assertActiveTab(tabs, 0);

        // Day 1: Forest 19:00, main stage 21:30, then the 01:00 show after the timed ones.
        ListView list = waitForDay(activity, 1);
        assertEquals(Arrays.asList("FOREST STAGE", "Maré Alta 19:00", "Main stage",
                "The Lanterns 21:30", "Night Owls 01:00"), rows(list));

        // Position 0 is the Forest stage header, so clicking it starts nothing. Position 1 is Maré
        // Alta's row, which opens its band page with festival band 2, performance 2 and the
        // caller's name.
        list.performItemClick(null, 0, 0);
        assertNull(nextStarted());
        list.performItemClick(null, 1, 1);
        Intent band = nextStarted();
        assertStarts(FestivalBandActivity.class, band);
        assertEquals(2L, band.getLongExtra("festival_band_id", 0));
        assertEquals(2L, band.getLongExtra("performance_id", 0));
        assertEquals("FestivalActivity", band.getStringExtra("caller"));

        // Clicking the third tab moves the pager to index 2 and recolours the tabs to match.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertActiveTab(tabs, 2);
    }

    @Test
    public void todayIsSelectedAndItsPageKeepsTheOrderingRules() throws Exception {
        // Day 1 is dated yesterday and day 2 today, so today's day is the second page and the
        // pager should open at index 1.
        long now = System.currentTimeMillis();
        putDay(1, new Date(now - 86400000L));
        putDay(2, new Date(now));
        // Day 2 gets an after-midnight show, a more popular untimed one (stored last), and a timed
        // and an after-midnight stageless one, listed with their times under "No Stage Assigned".
        server.put("performances", new JSONObject("{\"id\":9,\"festival_band_id\":1,\"day_id\":2,"
                + "\"stage_id\":3,\"time\":null}"));
        // A 00:30 time counts as after midnight, so it sorts after evening shows, not before them.
        server.put("performances", new JSONObject("{\"id\":10,\"festival_band_id\":3,\"day_id\":2,"
                + "\"stage_id\":1,\"time\":\"1970-01-01T00:30:00\"}"));
        server.put("performances", new JSONObject("{\"id\":11,\"festival_band_id\":2,\"day_id\":2,"
                + "\"stage_id\":null,\"time\":\"1970-01-01T22:00:00\"}"));
        server.put("performances", new JSONObject("{\"id\":12,\"festival_band_id\":3,\"day_id\":2,"
                + "\"stage_id\":null,\"time\":\"1970-01-01T02:00:00\"}"));

        FestivalActivity activity = openLineup();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertActiveTab(activity.findViewById(R.id.daysList), 1);

        List<String> rows = rows(waitForDay(activity, 2));
        // Untimed shows come last in a stage and show "--:--". Quiet Harbour follows The Lanterns
        // even though performance 9 was stored last. Under the no-stage header, 22:00 comes before
        // the after-midnight 02:00.
        assertEquals(Arrays.asList("FOREST STAGE", "Cedar Lane 20:00", "Main stage",
                "Night Owls 00:30", "The Lanterns --:--", "Quiet Harbour --:--",
                "NO STAGE ASSIGNED", "Maré Alta 22:00", "Night Owls 02:00", "Zé dos Foles --:--"), rows);
    }

    @Test
    public void noPerformancesShowsTheNoLineupView() throws Exception {
        // Performance ids 1 through 8 are removed before the festival starts, so the lineup has
        // nothing to list.
        for (long id = 1; id <= 8; id++) server.remove("performances", id);
        FestivalActivity activity = startFestival();
        activity.findViewById(R.id.lineup_menu_item).performClick();
        // The empty view may not exist until the fragment inflates, so the poll checks for null
        // before checking visibility.
        waitFor(() -> activity.findViewById(R.id.no_lineup) != null
                && activity.findViewById(R.id.no_lineup).getVisibility() == View.VISIBLE);
        // When nothing is listed, the pager and the tab strip are both hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.days_list_container).getVisibility());
    }

    /**
     * Returns only after the lineup fragment reports isResumed, so its views and pager are in
     * place for the caller.
     */
    private static FestivalActivity openLineup() throws Exception {
        FestivalActivity activity = startFestival();
        activity.findViewById(R.id.lineup_menu_item).performClick();
        waitFor(() -> activity.getLineupFragment() != null && activity.getLineupFragment().isResumed());
        return activity;
    }

    /**
     * Builds a day for festival 1 and edition 1 that opens at 16:00 and closes at 04:00, past
     * midnight. Its date is the given Date formatted as yyyy-MM-dd in the default time zone.
     */
    private void putDay(long id, Date date) throws Exception {
        server.put("days", new JSONObject("{\"id\":" + id + ",\"festival_id\":1,\"festival_edition_id\":1,"
                + "\"opening_time\":\"1970-01-01T16:00:00\",\"closing_time\":\"1970-01-01T04:00:00\"}")
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(date)));
    }

    /** The list of the given day's page, once the page has built it. */
    private static ListView waitForDay(FestivalActivity activity, long dayId) throws Exception {
        // A one-element array lets the polling lambda hand its result back, since the lambda
        // cannot assign a local variable.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Pages are matched by their day_id argument, not by pager position. getView is
                // null until a page has been created.
                if (f instanceof LineupFragment.DayFragment && f.getView() != null
                        && f.getArguments().getLong("day_id") == dayId) {
                    list[0] = f.getView().findViewById(R.id.day_bands);
                }
            }
            // Waiting for the adapter too keeps rows from reading a list that has been inflated
            // but not filled.
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    /** Each row as shown: a stage header's name, or a band's name and time. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, so the result does not
            // depend on what is on screen.
            View row = list.getAdapter().getView(i, null, list);
            // A row with a stage_name view is a header; any other row becomes name, a space and
            // time, for example "Maré Alta 19:00".
            rows.add(row.findViewById(R.id.stage_name) != null ? text(row, R.id.stage_name)
                    : text(row, R.id.show_name) + " " + text(row, R.id.time));
        }
        return rows;
    }

    /**
     * Compares each tab's month text colour with the active or passive colour resource; the "tab
     * i" message names the tab that fails.
     */
    private static void assertActiveTab(LinearLayout tabs, int active) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            int color = tabs.getResources().getColor(i == active ? R.color.lineup_day_active : R.color.lineup_day_passive);
            assertEquals("tab " + i, color, ((TextView) tabs.getChildAt(i).findViewById(R.id.day_tab_month)).getCurrentTextColor());
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
