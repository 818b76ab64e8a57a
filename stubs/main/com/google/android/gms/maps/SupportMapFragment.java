// Stand-in for Google Play services maps (SupportMapFragment), written for this app: a support
// Fragment showing a plain view (a finger drag on it scrolls the camera as a gesture), and the
// GoogleMap it holds.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4DA);
        view.setOnTouchListener((v, event) -> map.drag(event));
        return view;
    }

    /** Hands the map over on the main looper, as the real one does once the map is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
