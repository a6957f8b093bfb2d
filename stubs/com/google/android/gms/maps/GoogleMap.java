// Stand-in for Google Maps' GoogleMap: the map renderer is not served for this build, so this map
// draws nothing; it keeps the markers and the camera the app sets, for anyone to read back.
package com.google.android.gms.maps;

import android.os.Handler;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that records what was put on it. It counts as loaded as soon as it exists, so
 * onMapLoaded is posted on the main looper right after the callback is set.
 */
public class GoogleMap {

    /**
     * Called once the map has loaded.
     */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final Handler handler;
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate camera;

    GoogleMap(Handler handler) {
        this.handler = handler;
    }

    /**
     * Adds a marker with the options' position and title, and returns it.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    /**
     * Keeps the update as the map's camera, replacing the previous one.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Posts callback.onMapLoaded on the main looper; a null callback is ignored.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /**
     * The stand-in's way to show what it rendered: the markers in the order they were added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * The stand-in's way to show what it rendered: the last update given to moveCamera, or null.
     */
    public CameraUpdate getCamera() {
        return camera;
    }
}
