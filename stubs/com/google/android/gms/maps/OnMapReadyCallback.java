// Stand-in for Google Maps' OnMapReadyCallback (the map renderer is not served for this build).
package com.google.android.gms.maps;

/**
 * Receives the map once MapView.getMapAsync has it ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
