// Stand-in for Google Maps' MapsInitializer (the map renderer is not served for this build).
package com.google.android.gms.maps;

import android.content.Context;

/**
 * The stand-in's factories (CameraUpdateFactory, the model classes) need no setup, so this does
 * nothing; it exists because the app calls it before using them.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
