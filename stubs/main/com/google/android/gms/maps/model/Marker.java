// Stand-in for Google Play services maps (Marker), written for this app: a marker kept in its map's
// list until remove() or GoogleMap.clear().
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> mapMarkers;
    private LatLng position;
    private final BitmapDescriptor icon;
    private float rotation;
    private float anchorU = 0.5f, anchorV = 1f;

    /** Made by GoogleMap.addMarker, which keeps it in mapMarkers. */
    public Marker(MarkerOptions options, Collection<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        position = options.position;
        icon = options.icon;
        rotation = options.rotation;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
