// Stand-in for the Google Play services class com.google.android.gms.maps.model.Marker (2014 API).
// Nothing is drawn; the marker keeps its state and its place in its map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mapMarkers;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private final boolean draggable;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        position = options.getPosition();
        icon = options.getIcon();
        title = options.getTitle();
        draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /**
     * Only a flag is set here, while the real marker opens its info window.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
