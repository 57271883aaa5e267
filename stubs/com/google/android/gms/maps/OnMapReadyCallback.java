// Stand-in for Google Maps' OnMapReadyCallback. Written from this project's callers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
