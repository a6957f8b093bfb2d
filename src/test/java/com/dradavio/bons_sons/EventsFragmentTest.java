package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The stage events by date with stage, day and time; a tap opens the event page. */
public class EventsFragmentTest extends AppTest {

    @Test
    public void drawerListsTheEventsByDateAndATapOpensTheEvent() throws Exception {
        // Stored last, but first: day 1 at 16:00; the 15:00 event is on day 2.
        server.put("stage_events", new JSONObject("{\"id\":3,\"name\":\"Sound Check\",\"photo_url\":null,"
                + "\"opening_time\":\"1970-01-01T16:00:00\",\"stage_id\":2,\"day_id\":1}"));
        // Without stage and day: last, and its reused row shows neither of the row before.
        server.put("stage_events", new JSONObject("{\"id\":4,\"name\":\"Street Choir\",\"photo_url\":null}"));
        FestivalActivity activity = startFestival();
        activity.findViewById(R.id.events_menu_item).performClick();
        waitFor(() -> activity.getEventsFragment() != null && activity.getEventsFragment().isResumed());

        ListView list = activity.findViewById(R.id.events_list);
        List<String> rows = new ArrayList<>();
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = list.getAdapter().getView(i, row, list);
            rows.add(text(row, R.id.event_item_name) + "|" + text(row, R.id.event_item_stage)
                    + "|" + text(row, R.id.event_item_date));
        }
        assertEquals(Arrays.asList("Sound Check|Forest Stage|22 July - 16:00",
                "Opening Parade|MAIN_STAGE|22 July - 17:00",
                "Instrument Workshop|Chapel Stage|23 July - 15:00", "Street Choir||"), rows);

        list.performItemClick(null, 1, 1);
        Intent event = nextStarted();
        assertStarts(FestivalBandActivity.class, event);
        assertEquals(1L, event.getLongExtra("stage_event_id", 0));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
