/*
 * Calls MixPanelUtils.trackEvent with a real MixpanelAPI instance. It then reads the library's
 * queued rows from its SQLite database, so the check sees the data that would be sent. queued
 * scans the events table and returns the first row whose event name matches.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradavio.bons_sons.Utils.MixPanelUtils;
import com.dradavio.bons_sons.Utils.MixPanelUtils.MPPropertyEntry;
import com.dradavio.bons_sons.Utils.Utils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** An event goes to the real MixpanelAPI with its properties and the saved user id. */
public class MixPanelUtilsTest extends AppTest {

    @Test
    public void trackedEventCarriesItsPropertiesAndTheSavedUserId() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.changePreferences(activity, "user_id", "7");
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(activity, "test-project-token");

        // A "stale" User ID is passed in; the assertion below expects the saved preference value
        // "7" to replace it.
        MixPanelUtils.trackEvent("Band Opened", Arrays.asList(new MPPropertyEntry("Band", "Example Band"),
                new MPPropertyEntry("User ID", "stale")), mixpanel, activity);

        // The library queues tracked events in its "mixpanel" database until it sends them.
        File db = activity.getDatabasePath("mixpanel");
        // The row is written off the calling thread, so the database or the row may not exist yet;
        // the test polls.
        waitFor(() -> queued(db, "Band Opened") != null);
        JSONObject properties = queued(db, "Band Opened").getJSONObject("properties");
        assertEquals("Example Band", properties.getString("Band"));
        assertEquals("7", properties.getString("User ID"));
    }

    private static JSONObject queued(File db, String event) throws Exception {
        if (!db.exists()) {
            return null;
        }
        // Try-with-resources closes the cursor and the database on every path, including a match
        // returned from inside the loop.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = database.rawQuery("SELECT data FROM events", null)) {
            while (rows.moveToNext()) {
                JSONObject data = new JSONObject(rows.getString(0));
                if (event.equals(data.getString("event"))) {
                    return data;
                }
            }
        } catch (android.database.sqlite.SQLiteException notYetCreated) {
            // The file can exist before its events table does. The query then throws, which counts
            // as nothing queued yet.
            return null;
        }
        return null;
    }
}
