// Stand-in for Google Maps' CameraUpdate (the map renderer is not served for this build).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: either a target with a zoom level, or bounds to fit with a padding in pixels.
 * Made by CameraUpdateFactory; the getters let a reader see where the camera was sent.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The centre for a target update, null for a bounds update. */
    public LatLng getTarget() {
        return target;
    }

    /** The zoom for a target update, 0 for a bounds update. */
    public float getZoom() {
        return zoom;
    }

    /** The bounds for a bounds update, null for a target update. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The padding in pixels for a bounds update, 0 for a target update. */
    public int getPadding() {
        return padding;
    }
}
