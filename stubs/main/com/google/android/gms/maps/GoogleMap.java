// Stand-in for Google Play services maps (GoogleMap), written for this app: draws no tiles; it keeps
// the camera (target, zoom), padding, style, settings and markers. A camera change takes effect at
// once; the listeners hear "started" from within the camera call, "move" on the next turn of the main
// looper, then the animation's onFinish and "idle" once the changes made in one turn have settled.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera and markers but draws nothing; a camera update jumps to its end at once, and
 * the my-location button is never shown, so its click listener is never called, unlike the real
 * map.
 */
public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    private final int[] padding = new int[4];
    private boolean myLocationEnabled, buildingsEnabled, moving;
    private MapStyleOptions style;
    private float lastX, lastY;
    private CancelableCallback pending;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveCanceledListener moveCanceledListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    private final Runnable settle = () -> {
        moving = false;
        CancelableCallback callback = pending;
        pending = null;
        if (callback != null) callback.onFinish();
        if (idleListener != null) idleListener.onCameraIdle();
    };

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Tilt and bearing are always 0 here, as this stub keeps neither.
     */
    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, 0, 0);
    }

    public void moveCamera(CameraUpdate update) {
        change(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update) {
        change(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    /** durationMs is not waited for: the animation ends once the main looper has run on. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        change(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    public void stopAnimation() {
        cancelPending();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Needs a location permission, as the real one does. */
    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag; the real map throws SecurityException when no location permission
        // is granted.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        // Always true here, as the JSON is never parsed; the real map returns false when it finds
        // problems in the style.
        return true;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        moveCanceledListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    /** The map counts as loaded on the next turn of the main looper; called once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        handler.post(() -> {
            OnMapLoadedCallback loaded = mapLoadedCallback;
            mapLoadedCallback = null;
            if (loaded != null) loaded.onMapLoaded();
        });
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    private void cancelPending() {
        CancelableCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onCancel();
            if (moveCanceledListener != null) moveCanceledListener.onCameraMoveCanceled();
        }
    }

    private void change(CameraUpdate update, final int reason, CancelableCallback callback) {
        cancelPending();
        update.change.apply(this);
        pending = callback;
        if (!moving) {
            moving = true;
            if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
        }
        handler.post(() -> {
            if (moveListener != null) moveListener.onCameraMove();
        });
        handler.removeCallbacks(settle);
        handler.post(settle);
    }

    /** A finger dragging across the map view scrolls the camera with it. */
    boolean drag(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
            change(CameraUpdateFactory.scrollBy(lastX - event.getX(), lastY - event.getY()),
                    OnCameraMoveStartedListener.REASON_GESTURE, null);
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Web Mercator: at zoom z the world is 256 * 2^z dp wide. */
    private static double degreesPerPixel(double zoom) {
        return 360 / (256 * Math.pow(2, zoom) * Resources.getSystem().getDisplayMetrics().density);
    }

    void scroll(float xPixel, float yPixel) {
        double degrees = degreesPerPixel(zoom);
        double latitude = target.latitude - yPixel * degrees * Math.cos(Math.toRadians(target.latitude));
        target = new LatLng(Math.max(-85, Math.min(85, latitude)), target.longitude + xPixel * degrees);
    }

    void fit(LatLngBounds bounds, int paddingPx) {
        target = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        View view = fragment.getView();
        // With no view yet this stub only centres on the bounds, whereas the real map throws
        // IllegalStateException for a bounds update made before layout.
        if (view == null) return;
        double width = view.getWidth() - padding[0] - padding[2] - 2 * paddingPx;
        double height = view.getHeight() - padding[1] - padding[3] - 2 * paddingPx;
        if (width <= 0 || height <= 0) {
            width = view.getWidth();
            height = view.getHeight();
        }
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6)
                / Math.cos(Math.toRadians(target.latitude));
        double pixelsPerDegree = Math.min(width / lngSpan, height / latSpan);
        if (pixelsPerDegree > 0)
            zoom = (float) Math.min(21, Math.log(pixelsPerDegree * degreesPerPixel(0)) / Math.log(2));
    }
}
