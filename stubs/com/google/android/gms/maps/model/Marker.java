// Stand-in for Google Maps' Marker (the map renderer is not served for this build).
package com.google.android.gms.maps.model;

/**
 * A marker placed on a GoogleMap by addMarker.
 */
public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
