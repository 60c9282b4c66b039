// Stand-in for the Google Play services class com.google.android.gms.maps.model.LatLngBounds (2014 API).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Unlike the real class, a south latitude above the north one is accepted.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Bounds whose west edge lies east of their east edge cross the 180th meridian. */
    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude)
            return false;
        if (southwest.longitude <= northeast.longitude)
            return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
        return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
    }
}
