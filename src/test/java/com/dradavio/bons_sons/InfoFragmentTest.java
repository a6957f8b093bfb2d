/*
 * Checks the info fragment that FestivalActivity shows after its first sync, with Google Play
 * services and the Facebook app either absent or faked by installing package records. Each test
 * reads the title, the localized description and the intents of the social and ticket links. For
 * the map, one test finds the static-map request in Picasso's log, and the others check the
 * GoogleMap's markers and camera once map has waited for the app to move it.
 */
package com.dradavio.bons_sons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The festival's info screen: title, links, tickets, localized description, lineup and map. */
public class InfoFragmentTest extends AppTest {

    @Test
    @Config(qualifiers = "pt")
    public void infoScreenShowsTheFestivalAndOpensItsLinks() throws Exception {
        // Logging is turned on before any image loads, so that the static map's request shows up
        // in Picasso's log.
        Picasso.with(RuntimeEnvironment.getApplication()).setLoggingEnabled(true);
        FestivalActivity activity = startFestival();
        View info = activity.getInfoFragment().getView();
        assertEquals("Example Sounds", activity.getTitle());
        assertEquals(activity.getString(R.string.home_menu_item), text(activity.findViewById(R.id.action_title)));
        // The pt qualifier selects the Portuguese festival description.
        assertEquals("Três dias de música na vila velha, em três palcos.", text(info.findViewById(R.id.expandable_text)));

        // links and urls are paired by index; each tap must start an intent with the matching
        // address.
        int[] links = {R.id.info_facebook_container, R.id.info_instagram_container, R.id.info_twitter_container, R.id.buy_button};
        String[] urls = {"https://www.facebook.com/examplesounds", "https://www.instagram.com/examplesounds",
                "https://twitter.com/examplesounds", "https://www.events-backend.example/tickets"};
        for (int i = 0; i < links.length; i++) {
            info.findViewById(links[i]).performClick();
            assertEquals(urls[i], nextStarted().getDataString());
        }

        // Without Play services the map is a static image of the festival's place.
        assertEquals(View.GONE, info.findViewById(R.id.map_container).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.static_map_container).getVisibility());
        // The static map is centred on the festival's coordinates, found by searching Picasso's
        // log for the request.
        assertTrue(ShadowLog.getLogsForTag("Picasso").stream().anyMatch(log -> log.msg.contains(
                "http://maps.google.com/maps/api/staticmap?center=39.6,-8.2&zoom=13&size=600x600")));

        // Tapping the site view switches the screen to the lineup fragment.
        info.findViewById(R.id.site).performClick();
        waitFor(() -> activity.getLineupFragment() != null && activity.getLineupFragment().isResumed());
    }

    @Test
    public void playServicesMapShowsTheStagesAndTheFacebookAppOpensThePage() throws Exception {
        // The Play services record makes the screen use the live map, and the Facebook app record
        // makes the Facebook link open in that app.
        install("com.google.android.gms", 1);
        install("com.facebook.katana", 3002850);
        View info = startFestival().getInfoFragment().getView();
        assertEquals(View.VISIBLE, info.findViewById(R.id.map_container).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.static_map_container).getVisibility());
        GoogleMap map = map(info);
        List<Marker> markers = map.getMarkers();
        // Three markers, the first for the main stage; the camera is fitted to their bounds with a
        // padding of 200.
        assertEquals(3, markers.size());
        assertEquals("MAIN_STAGE", markers.get(0).getTitle());
        assertEquals(200, map.getCamera().getPadding());
        assertEquals(new LatLng(39.6031, -8.1987), map.getCamera().getBounds().northeast);

        info.findViewById(R.id.info_facebook_container).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplesounds", nextStarted().getDataString());
    }

    @Test
    public void mapWithOneLocatedStageCentresOnTheFestival() throws Exception {
        install("com.google.android.gms", 1);
        // Stages 2 and 3 are replaced by records with no coordinates, which leaves a single
        // located stage.
        server.put("stages", new JSONObject("{id: 2, festival_id: 1, festival_edition_id: 1, name: 'Forest Stage'}"));
        server.put("stages", new JSONObject("{id: 3, festival_id: 1, festival_edition_id: 1, name: 'Chapel Stage'}"));
        GoogleMap map = map(startFestival().getInfoFragment().getView());
        // The one located stage plus a marker for the festival's place; with a single stage the
        // camera centres on the festival at zoom 12.
        assertEquals(2, map.getMarkers().size());
        assertEquals("Vila Exemplo", map.getMarkers().get(1).getTitle());
        assertEquals(new LatLng(39.6, -8.2), map.getCamera().getTarget());
        assertEquals(12f, map.getCamera().getZoom(), 0f);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Registers a bare package record with the package manager, holding only the name and version
     * code the app looks up.
     */
    private static void install(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The GoogleMap of the screen's map view, once the app has moved its camera. */
    private static GoogleMap map(View info) throws Exception {
        // A one-element array lets the callback lambda hand the map out, because a lambda cannot
        // assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) info.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null && map[0].getCamera() != null);
        return map[0];
    }
}
