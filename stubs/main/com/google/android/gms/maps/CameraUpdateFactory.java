// Stand-in for Google Play services maps (CameraUpdateFactory), written for this app.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(map -> map.target = latLng);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(map -> map.zoom = zoom);
    }

    /** Centres the bounds and zooms so they fit the view, less the map padding and padding px. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> map.fit(bounds, padding));
    }

    /** Moves the target by xPixel to the right and yPixel down on the screen. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(map -> map.scroll(xPixel, yPixel));
    }
}
