/*
 * Wraps a GoogleMap for a location-permission activity, which is either the main screen or the
 * favorite-location viewer. The constructor calls setupMap at once. setupMap asks for location
 * permission or turns on the my-location layer, applies the raw style, and points the camera at a
 * fixed center and zoom. It also registers the activity as the map's load and camera listener.
 * Callers then move the camera, fit routes into view, add markers, change padding and read the
 * camera target through this class. Padding given in density-independent pixels is converted to
 * screen pixels with dpToPx.
 */
package ir.telteno.passenger.map;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.favorites.FavoriteActivity.FavoriteLocationViewerActivity;

public class MapController {


    public GoogleMap getMap() {
        return map;
    }

    /**
     * moveCamera and setMyLocationButtonEnabled do nothing when this is null; every other method
     * requires it to be set.
     */
    GoogleMap map;
    Resources resources;
    /**
     * Its concrete class decides which listeners and location-button handler are wired up:
     * MainActivity, or FavoriteLocationViewerActivity for any other class.
     */
    LocationPermissionActivity activity;

    public MapController(LocationPermissionActivity activity, GoogleMap map, Resources resources) {
        this.map = map;
        this.resources = resources;
        this.activity = activity;

        setupMap();
    }

    /**
     * MapsInitializer prepares the map factories before CameraUpdateFactory is used. The move to
     * latlng is instant; the zoom to the given level then animates.
     */
    public void moveCamera(LatLng latlng, int zoom) {
        if (map != null) {
            MapsInitializer.initialize(activity);
            map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
            map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }

    /**
     * Clears the five callbacks that setListeners installs, so the map stops calling into the
     * activity; both branches clear the same five.
     */
    public void removeListeners() {
        if (activity instanceof MainActivity) {

            getMap().setOnMapLoadedCallback(null);
            getMap().setOnCameraIdleListener(null);
            getMap().setOnCameraMoveStartedListener(null);
            getMap().setOnCameraMoveListener(null);
            getMap().setOnCameraMoveCanceledListener(null);
        } else {

            getMap().setOnMapLoadedCallback(null);
            getMap().setOnCameraIdleListener(null);
            getMap().setOnCameraMoveStartedListener(null);
            getMap().setOnCameraMoveListener(null);
            getMap().setOnCameraMoveCanceledListener(null);

        }
    }

    /**
     * Registers the activity for map load and for every camera event. Any activity other than
     * MainActivity is cast to FavoriteLocationViewerActivity and throws ClassCastException if it
     * is not one.
     */
    public void setListeners() {
        if (activity instanceof MainActivity) {

            getMap().setOnMapLoadedCallback((MainActivity) activity);
            getMap().setOnCameraIdleListener((MainActivity) activity);
            getMap().setOnCameraMoveStartedListener((MainActivity) activity);
            getMap().setOnCameraMoveListener((MainActivity) activity);
            getMap().setOnCameraMoveCanceledListener((MainActivity) activity);
        } else {

            getMap().setOnMapLoadedCallback((FavoriteLocationViewerActivity) activity);
            getMap().setOnCameraIdleListener((FavoriteLocationViewerActivity) activity);
            getMap().setOnCameraMoveStartedListener((FavoriteLocationViewerActivity) activity);
            getMap().setOnCameraMoveListener((FavoriteLocationViewerActivity) activity);
            getMap().setOnCameraMoveCanceledListener((FavoriteLocationViewerActivity) activity);

        }
    }

    /**
     * The bounds cover origin and destination, plus the driver when given. Padding of 110 dp top
     * and 160 dp bottom is set first, then the bounds are fitted into the remaining area with a
     * further 100 px margin, animated over 700 ms.
     */
    public void fitBounds(LatLng origin, LatLng dest, LatLng driver) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();


        builder.include(origin);
        builder.include(dest);
        if (driver != null)
            builder.include(driver);

        LatLngBounds bounds = builder.build();
        int top = dpToPx(110);
        int bottom = dpToPx(160);

        // This padding stays on the map after the animation and replaces whatever setupMap or
        // setPadding set before.
        map.setPadding(0, top, 0, bottom);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100), 700, null);


    }

    public Marker addMarker(LatLng latLng, int id, float rotation) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(id));
        // Rotation 0 is the MarkerOptions default, so only a non-zero angle is set.
        if (rotation != 0)
            markerOptions.rotation(rotation);
        return map.addMarker(markerOptions);
    }


    /**
     * Converts density-independent pixels to pixels for the current screen. For example, at a
     * density of 2.0, 160 dp becomes 320 px; the int cast truncates any fraction.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public void setupMap() {


        // The my-location layer is turned on only when at least one of fine or coarse location is
        // granted; otherwise the activity is asked to request permission and the layer stays off.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            activity.requestLocationPermissions();
        } else {
            getMap().setMyLocationEnabled(true);
        }

        getMap().getUiSettings().setZoomControlsEnabled(false);
        try {
            // If the style resource is not found, the exception is ignored and the default map
            // style stays.
            getMap().setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style));

        } catch (Resources.NotFoundException e) {

        }


        LatLng mapCenter = new LatLng(35.6892, 51.3890);

        setListeners();
        // Equal top and bottom padding keeps the camera target at the vertical middle of the map
        // view.
        getMap().setPadding(0, dpToPx(160), 0, dpToPx(160));


        getMap().moveCamera(CameraUpdateFactory.newLatLng(mapCenter));
        // After the instant move, the zoom animates to level 17 over 300 ms.
        getMap().animateCamera(CameraUpdateFactory.zoomTo(17F), 300, null);

        getMap().setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning false lets the map run its default behaviour of centering on the
                // user's location after the activity's own handling.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).ensureLocationEnabled();
                } else {
                    ((FavoriteLocationViewerActivity) activity).showLocationSettingsDialog();
                }
                return false;
            }
        });
        getMap().setBuildingsEnabled(true);
    }

    /**
     * From API 19 it reads the single location-mode setting and treats a missing setting as
     * disabled. Below API 19 it parses the allowed-providers string: gps and network together map
     * to high accuracy, gps alone to sensors only, network alone to battery saving, and an empty
     * string or neither provider to off. It returns false only for off.
     */
    public boolean isLocationEnabled() {
        final int locationMode;
        final String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {


            try {
                locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {

            locationProviders = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {

                if (locationProviders.contains(LocationManager.GPS_PROVIDER)
                        && locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                    locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                } else {
                    locationMode = Settings.Secure.LOCATION_MODE_OFF;
                }
            } else {
                locationMode = Settings.Secure.LOCATION_MODE_OFF;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    public void setMyLocationButtonEnabled(boolean myLocationEnabled) {
        if (map != null)
            map.getUiSettings().setMyLocationButtonEnabled(myLocationEnabled);
    }

    /**
     * Arguments are in dp; for example, a top of 50 at a density of 3.0 becomes 150 px.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        map.setPadding(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
    }

    /**
     * Shifts the camera by x and y screen pixels over 300 ms; the callback does nothing on finish
     * or cancel.
     */
    public void scrollBy(int x, int y) {
        map.animateCamera(CameraUpdateFactory.scrollBy(x, y), 300, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Returns the center of the current camera position.
     */
    public LatLng getCameraTarget() {
        return map.getCameraPosition().target;
    }

    /**
     * Removes every marker and every other overlay from the map.
     */
    public void clear() {
        map.clear();
    }
}
