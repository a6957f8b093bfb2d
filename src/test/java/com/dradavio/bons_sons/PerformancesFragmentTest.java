/*
 * Opens the artists page from the drawer and reads its GridView through the adapter. Each cell is
 * flattened to name|date|stage, so a whole grid is compared at once. Typing in the search field
 * changes the adapter's count straight away. The erase button clears the field and hides itself. A
 * bandless festival edition makes the page show its empty view instead.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The artists grid, its search and its empty state. */
public class PerformancesFragmentTest extends AppTest {

    @Test
    public void drawerListsTheBandsByNameAndATapOpensTheBand() throws Exception {
        FestivalActivity activity = openArtists();
        GridView grid = activity.findViewById(R.id.shows_grid);
        // Name, first performance's day and stage; the main stage and no stage are unlabelled.
        assertEquals(Arrays.asList("Cedar Lane|23 July|Forest Stage", "Maré Alta|22 July|Forest Stage",
                "Night Owls|22 July|", "Quiet Harbour|23 July|Chapel Stage", "The Lanterns|22 July|",
                "Zé dos Foles|23 July|"), items(grid));

        // In name order, position 2 is Night Owls, which is festival band 3.
        grid.performItemClick(null, 2, 2);
        Intent band = nextStarted();
        assertStarts(FestivalBandActivity.class, band);
        assertEquals(3L, band.getLongExtra("festival_band_id", 0));
    }

    @Test
    public void searchFiltersCaseInsensitivelyAndEraseResets() throws Exception {
        FestivalActivity activity = openArtists();
        GridView grid = activity.findViewById(R.id.shows_grid);
        EditText search = activity.findViewById(R.id.search_input);
        View erase = activity.findViewById(R.id.search_erase);

        search.setText("l");
        assertEquals(View.VISIBLE, erase.getVisibility());
        // Ignoring case, "l" matches every name but Quiet Harbour, leaving five.
        assertEquals(5, grid.getAdapter().getCount());
        // The query becomes "lA", which matches "la" in Cedar Lane and The Lanterns but not the
        // "al" of Maré Alta.
        search.append("A");
        assertEquals(Arrays.asList("Cedar Lane|23 July|Forest Stage", "The Lanterns|22 July|"), items(grid));
        // Positions refer to the filtered adapter, so position 1 is now The Lanterns, festival
        // band 1.
        grid.performItemClick(null, 1, 1);
        assertEquals(1L, nextStarted().getLongExtra("festival_band_id", 0));

        // Erasing restores the full grid of six as well as clearing the text.
        erase.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, erase.getVisibility());
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void anEditionWithoutBandsShowsTheNoBandsView() throws Exception {
        // Adds edition 2 of festival 1 with no festival bands; the page is expected to use this
        // edition and find nothing to show.
        server.put("festival_editions", new JSONObject("{\"id\":2,\"festival_id\":1,\"year\":2028}"));
        FestivalActivity activity = openArtists();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_bands).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.artists_container).getVisibility());
    }

    private static FestivalActivity openArtists() throws Exception {
        FestivalActivity activity = startFestival();
        activity.findViewById(R.id.artists_menu_item).performClick();
        waitFor(() -> activity.getArtistsFragment() != null && activity.getArtistsFragment().isResumed());
        return activity;
    }

    /**
     * Uses getView with a null convertView for each position, so every cell is built fresh from
     * the adapter.
     */
    private static List<String> items(GridView grid) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            items.add(text(item, R.id.name) + "|" + text(item, R.id.date) + "|" + text(item, R.id.stage));
        }
        return items;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
