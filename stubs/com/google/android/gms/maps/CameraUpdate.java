// Stand-in for Google Maps' CameraUpdate: a change of the camera position, made by CameraUpdateFactory.
// Written from this project's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition from);
}
