/*
 * Lets the user pick a map point, either to save as a favorite place or, when the launching intent
 * carries a non-zero "type" extra, to return as a second destination. The user pans the map under
 * a fixed center pin: each camera start puts a searching placeholder in the address popup, and
 * each camera idle stores the map center in selectedLat/selectedLng and asks the presenter for
 * that point's address, which onAddressReceived then writes into the popup. A search overlay is
 * inflated on demand, and picking a result moves the camera and sets the same selected fields.
 * Tapping the pin submits those fields, saving through the presenter first in favorite mode, then
 * finishes with a result. Separately, a 5-second retry loop started in onCreate keeps asking the
 * fused location provider for the last known position until one arrives and centers the map.
 */
package ir.telteno.passenger.favorites.FavoriteActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.utils.AddressListAdapter;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.RadialProgressView;
import ir.telteno.passenger.utils.CustomAutoCompleteTextView;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.FavoriteItem;
import ir.telteno.passenger.utils.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Several of the implemented callbacks have empty bodies here: the GoogleApiClient connection
 * callbacks, onCameraMove, onCameraMoveCanceled and onMessage. The camera-start and camera-idle
 * callbacks drive the address lookup, and the map-ready and map-loaded callbacks start the
 * location fetch.
 */
public class FavoriteLocationViewerActivity extends LocationPermissionActivity
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener,
        com.google.android.gms.maps.GoogleMap.OnCameraIdleListener,
        com.google.android.gms.maps.GoogleMap.OnCameraMoveCanceledListener,
        com.google.android.gms.maps.GoogleMap.OnCameraMoveListener,
        com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener,
        com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback,
        com.google.android.gms.maps.OnMapReadyCallback,
        EventHub.MessageListener {

    @BindView(R.id.ab_drawer_icon)
    ImageView actionbar_back_icon;

    @BindView(R.id.favorite_layout)
    RelativeLayout favorite_layout;

    @BindView(R.id.favorite_address_popup)
    RelativeLayout address_popup;
    @BindView(R.id.favorite_address_popup_txt)
    BoldTextView address_popup_txt;
    @BindView(R.id.favorite_address_popup_my_location_btn)
    RelativeLayout favorite_address_popup_my_location_btn;

    public SupportMapFragment mapFragment;
    public boolean busy = false;

    GoogleApiClient googleApiClient;

    // search objects
    private AppCompatImageView searchBackBtn;
    private ImageView searchClearBtn;
    private CustomAutoCompleteTextView searchAutoCompleteText;
    private RadialProgressView searchLoadingView;
    /**
     * Place id sent with addFavoritePlace and returned as "_id". It stays empty until
     * onAddressReceived or onPlaceSelected assigns it.
     */
    public String favoriteId = "";

    private BoldTextView searchTitleTxt;
    private FrameLayout chooseFavoriteBtn;


    /**
     * Coordinates that the pin tap submits. They are 0 until the first camera idle or search
     * selection, and each later one overwrites them.
     */
    public double selectedLat = 0, selectedLng = 0;
    private ListView searchListView;

    @BindView(R.id.favorite_search_btn)
    AppCompatImageView favorite_search_btn;

    /**
     * Null whenever the search overlay is closed. onBackPressed relies on this to tell whether the
     * overlay is open.
     */
    RelativeLayout searchLayout;
    @BindView(R.id.source_destination_chooser_marker_img)
    ImageView source_destination_chooser_marker_img;

    MapController mapHelper;
    AddressListAdapter searchAdapter;

    @Inject
    ApiService apiService;

    @Inject
    FavoriteLocationPresenter favoritePresenter;

    @Inject
    AppPreferences session;

    private TextView titleText;

    private double sourceLat,
            sourceLng;

    /**
     * 0 means favorite mode. Any other value means second-destination mode, which changes the
     * title, the pin image, the submit path and the result code.
     */
    int requestType = 0;

    DialogManager loadingDialog = new DialogManager();

    AlertDialogHelper permissionDialog = null;

    /**
     * Becomes 1 after the first onLocationChanged that actually moves the camera.
     * scheduleLocationRetry reads it as one of its two stop conditions.
     */
    private int locationFixed;

    private double currentLat,
            currentLng;

    /**
     * Main-looper handler that carries the pending 5-second retry. It is set to null once a
     * location has been applied or the activity is destroyed.
     */
    private Handler locationHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only asks for the activity to close; onCreate keeps running. The map setup
        // further down therefore repeats the availability check before it touches the map
        // fragment.
        if (!isPlayServicesAvailable())
            finish();

        searchAdapter = new AddressListAdapter(this, R.layout.search_row, new ArrayList<>());
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        this.setContentView(R.layout.favorite_locationviewer_layout);

        ButterKnife.bind(this);

        titleText = (TextView) findViewById(R.id.ab_title);

        // The mode comes from the "type" extra, which defaults to 0 (favorite mode) when the
        // caller does not set it.
        requestType = getIntent().getIntExtra("type", 0);
        if (requestType != 0) {
            titleText.setText("انتخاب مقصد دوم");
            // The extras are read under the keys "source_lat" and "source_lan", as spelled here. A
            // missing extra yields 0.
            sourceLat = getIntent().getDoubleExtra("source_lat", 0);
            sourceLng = getIntent().getDoubleExtra("source_lan", 0);
            source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination_second);
        } else {
            titleText.setText("انتخاب آدرس منتخب");
            source_destination_chooser_marker_img.setImageResource(R.drawable.pin_favorite);
        }

        // Injection happens only here, so apiService, favoritePresenter and session
        // are null in any code that runs earlier in onCreate.
        FavoriteLocationViewerComponent.builder()
                .setModule(new FavoriteLocationViewerModule(this))
                .setAppComponent(teltenoApplication.getApp(this).appComponent)
                .build()
                .inject(this);

        if (isPlayServicesAvailable()) {
            // The map callback onMapReady creates mapHelper. Until it runs, mapHelper is null, which
            // is why the click handlers check it first.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

        // Listeners are attached after ButterKnife.bind, because the bound views are null before
        // it.
        setupClickListeners();

        // Starts the retry loop. Its first attempt runs 5 seconds from now, and by then onMapReady
        // has usually already made its own direct attempt.
        scheduleLocationRetry();

    }

    private void setupClickListeners() {
        favorite_address_popup_my_location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While mapHelper is null the first test is false, and the else branch also
                // requires mapHelper, so a tap before the map is ready does nothing.
                if (mapHelper != null && !mapHelper.isLocationEnabled()) {
                    showLocationSettingsDialog();
                } else {
                    //animate map to see current location
                    if (mapHelper != null && mapHelper.getMap() != null && googleApiClient != null && googleApiClient.isConnected()) {

                        //check permissions before any getMyLocation attempt
                        if (android.support.v4.app.ActivityCompat.checkSelfPermission(FavoriteLocationViewerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                android.support.v4.app.ActivityCompat.checkSelfPermission(FavoriteLocationViewerActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                ) {
                            //permission not granted -> requesting permissions
                            requestLocationPermissions();
                        } else {
                            //Permission available
                            Location loc = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            // getLastLocation gives null when no fix is cached. In that case the
                            // camera is left where it is and nothing is retried from this button.
                            if (loc != null) {
                                double latitude = loc.getLatitude();
                                double longitude = loc.getLongitude();
                                if (mapHelper != null && mapHelper.getMap() != null) {
                                    // Zoom 15 is closer than the automatic centering (14) and the
                                    // search jump (12), because the user explicitly asked to see
                                    // their own position.
                                    mapHelper.moveCamera(new LatLng(latitude, longitude), 15);
                                }
                            }
                        }

                    }
                }
            }
        });

        actionbar_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        favorite_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second tap from inflating and stacking another
                // overlay. onPlaceSelected and onBackPressed turn it back on.
                favorite_search_btn.setEnabled(false);
                showSearchLayout();
            }
        });

        source_destination_chooser_marker_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only created here. It is shown only when the address text passes
                // the checks below, so rejected taps show just a message.
                loadingDialog.createDialog(FavoriteLocationViewerActivity.this, true);

                // These strings must match the placeholder texts exactly. onCameraMoveStarted sets
                // the first one while an address is being looked up, so changing its wording there
                // without changing it here would let a pending address be submitted.
                if (address_popup_txt.getText().toString().equalsIgnoreCase("در حال جستجو آدرس") ||
                        address_popup_txt.getText().toString().equalsIgnoreCase("...")) {
                    teltenoApplication.getInstance().showMessage("لطفا تا دریافت آدرس منتظر بمانید", FavoriteLocationViewerActivity.this);
                } else if (address_popup_txt.getText().toString().equalsIgnoreCase("خارج از محدوده سرویس دهی")) {
                    teltenoApplication.getInstance().showMessage("مکان خارج از محدوده را نمی توان انتخاب نمود", FavoriteLocationViewerActivity.this);
                } else {
                    loadingDialog.show();
                    // In favorite mode the point is saved on the server first, and the activity
                    // finishes only from the success callback. A failure leaves the screen open so
                    // the user can retry.
                    if (requestType == 0) {
                        favoritePresenter.addFavoritePlace(favoriteId, selectedLat, selectedLng, new ApiCallback() {
                            @Override
                            public void onSuccess(Object... data) {
                                loadingDialog.hide();

                                // The caller receives the id, the coordinates under
                                // "location_lat"/"location_lan" and the popup text. That text is
                                // the resolved address name, or the search name with its prefix
                                // when it came from onPlaceSelected.
                                Intent intent = new Intent();
                                intent.putExtra("_id", favoriteId);
                                intent.putExtra("location_lat", selectedLat);
                                intent.putExtra("location_lan", selectedLng);
                                intent.putExtra("place_name", address_popup_txt.getText().toString());

                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String message) {
                                loadingDialog.hide();
                                teltenoApplication.getInstance().showMessage("خطایی رخ داده است", FavoriteLocationViewerActivity.this);
                            }
                        });
                    } else {
                        // No network call happens in this mode, so the dialog shown just above is
                        // hidden again right away.
                        loadingDialog.hide();

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("second_destination_lat", selectedLat);
                        resultIntent.putExtra("second_destination_lan", selectedLng);
                        resultIntent.putExtra("second_destination_place_name", address_popup_txt.getText().toString());

                        // This path returns result code 5, not RESULT_OK, and uses its own
                        // "second_destination_*" keys, so the caller has to tell the two modes
                        // apart by code.
                        setResult(5, resultIntent);
                        finish();
                    }
                }
            }
        });
    }

    // retries fetching the current position every 5 seconds until the location is fixed
    public void scheduleLocationRetry() {

        try {
            Log.e("locationInterval", "locationInterval");
            // Rescheduling stops here only when both locationFixed is non-zero and a travel id is
            // stored. locationFixed is set only by onLocationChanged, and only once a map exists.
            if (locationFixed != 0 && session.getTravelId() != null) {
                locationHandler = null;
            } else {
                // The handler is created once and reused. onDestroy clears it, which drops any
                // attempt that is still queued.
                if (locationHandler == null)
                    locationHandler = new Handler(Looper.getMainLooper());

                if (locationHandler != null)
                    locationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any exception thrown by an attempt is swallowed. Such an attempt
                                // posts no further retry unless fetchLastLocation reached a retry
                                // call before it threw.
                                fetchLastLocation();
                            } catch (Exception e){
                                //ignore
                            }
                        }
                    }, 5000);
            }
        }catch (Exception e){
            //ignore
        }
    }

    /**
     * Tries to center the map on the last known location. When location services are off, the
     * client is not connected, the map is missing or neither permission is granted, it reschedules
     * another attempt in 5 seconds. Otherwise it asks the fused provider asynchronously and lets
     * the completion listener decide whether to retry.
     */
    public void fetchLastLocation() {
        if(!mapHelper.isLocationEnabled()){
            scheduleLocationRetry();
        } else {
            //animate map to see current location
            if (googleApiClient != null && googleApiClient.isConnected() && mapHelper != null && mapHelper.getMap() != null) {

                //check permissions before any getMyLocation attempt
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(FavoriteLocationViewerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.app.ActivityCompat.checkSelfPermission(FavoriteLocationViewerActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        ) {
                    //permission not granted -> retry later
                    scheduleLocationRetry();
                } else {
                    // This uses the task-based FusedLocationProviderClient rather than
                    // googleApiClient. The listeners are scoped to this activity, so Play services
                    // removes them when the activity stops.
                    com.google.android.gms.tasks.Task<Location> lastLocationTask = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this).getLastLocation();

                    lastLocationTask.addOnFailureListener(this, new com.google.android.gms.tasks.OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // the completion listener below schedules the retry
                                }
                            })
                            .addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {

                                }
                            })
                            .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task<Location> task) {
                                    // A successful task can still carry a null result when the
                                    // device has no cached location. That case is retried just
                                    // like a failure.
                                    if (!task.isSuccessful() || task.getResult() == null) {
                                        scheduleLocationRetry();
                                    } else {
                                        try {
                                            Location location = task.getResult();

                                            currentLat = location.getLatitude();
                                            currentLng = location.getLongitude();

                                            currentLat = location.getLatitude();
                                            currentLng = location.getLongitude();
                                            LatLng latLng = new LatLng(currentLat, currentLng);
                                            if (mapHelper != null && mapHelper.getMap() != null) {
                                                // Zoom 14 here matches the zoom that
                                                // onLocationChanged uses for its first fix.
                                                mapHelper.moveCamera(latLng, 14);
                                            }

                                            // The success path does not call
                                            // scheduleLocationRetry, so no further retry is
                                            // posted and the loop ends here.
                                            locationHandler = null;
                                        } catch (Exception e){
                                            //ignore
                                        }
                                    }
                                }
                            });
                }
            } else {
                scheduleLocationRetry();
            }
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are always recorded, but the camera is moved only for the first fix. Later
        // updates leave the map where the user panned it.
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();

        LatLng latLng = new LatLng(currentLat, currentLng);

        if (locationFixed == 0) {
            // If the map is not ready yet, locationFixed stays 0, so the next update tries to
            // center the camera again.
            if (mapHelper != null && mapHelper.getMap() != null) {
                mapHelper.moveCamera(latLng, 14);
                locationFixed = 1;
            }
        }
    }

    @Override
    public void onMapReady(final com.google.android.gms.maps.GoogleMap googleMap) {
        // mapHelper exists only from this point on. showLocationSettingsDialog and
        // fetchLastLocation both dereference it, so they are called after it is built.
        mapHelper = new MapController(this, googleMap, getResources());
        showLocationSettingsDialog();

        // This is the first direct location attempt. onMapLoaded makes another one later, and each
        // failing attempt schedules its own retry.
        fetchLastLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting in onStart and disconnecting in onStop ties the client to visibility. While
        // stopped, the my-location button and fetchLastLocation take their not-connected branches.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // drop a pending 5-second retry, so it neither runs nor re-posts after the screen is gone
        if (locationHandler != null)
            locationHandler.removeCallbacksAndMessages(null);
        locationHandler = null;
    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onCameraMoveCanceled() {

    }


    /**
     * Applies a chosen search result: it hides the keyboard, clears and closes the overlay, jumps
     * the camera to the place, and makes the place's id and coordinates the current selection.
     */
    public void onPlaceSelected(String name, double lat, double lng, String id) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

        searchAutoCompleteText.setText("");
        searchListView.setAdapter(null);
        searchLoadingView.setVisibility(View.GONE);
        hideSearchLayout();

        // Zoom 12 shows the surrounding area rather than just the street.
        mapHelper.moveCamera(new LatLng(lat, lng), 12);

        this.favoriteId = id;

        this.selectedLat = lat;
        this.selectedLng = lng;
        SpannableString pick_marker_addr_txt_string = new SpannableString("آدرس: " + name);
        // Only the prefix is colored with secondaryColor; the place name after it keeps the text
        // view's own color.
        pick_marker_addr_txt_string.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(this, R.color.secondaryColor)), 0, "آدرس: ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        favorite_search_btn.setEnabled(true);

        address_popup_txt.setText(pick_marker_addr_txt_string);
    }

    /**
     * Builds a fresh overlay on every open. Its views, listeners and adapter all replace the
     * previous ones, and the overlay is finally laid over favorite_layout.
     */
    private void showSearchLayout() {

        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);

        // With a null parent the inflated root keeps no layout params, which is why MATCH_PARENT
        // params are set by hand before it is added.
        searchLayout = (RelativeLayout) layoutInflater.inflate(R.layout.search_layout, null);

        searchLoadingView = (RadialProgressView) searchLayout.findViewById(R.id.search_autocomplete_loading);
        searchClearBtn = (ImageView) searchLayout.findViewById(R.id.search_autocomplete_clear_btn);
        searchTitleTxt = (BoldTextView) searchLayout.findViewById(R.id.search_layout_actionbar_txt);

        chooseFavoriteBtn = (FrameLayout) searchLayout.findViewById(R.id.search_lay_choose_favorite_address_btn);
        // The favorite-shortcut button of the shared search layout is hidden on this screen.
        chooseFavoriteBtn.setVisibility(View.GONE);

        searchAutoCompleteText = (CustomAutoCompleteTextView) searchLayout.findViewById(R.id.search_autocomplete);

        searchBackBtn = (AppCompatImageView) searchLayout.findViewById((R.id.search_autocomplete_back_btn));
        searchListView = (ListView) searchLayout.findViewById(R.id.search_autocomplete_listview);

        searchBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAutoCompleteText.setText("");
                searchListView.setAdapter(null);
            }
        });

        searchAutoCompleteText.setClickable(true);

        searchAutoCompleteText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a query and consumes the event. Other
                // actions return false and fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClearBtn.setVisibility(View.GONE);
                    searchLoadingView.setVisibility(View.VISIBLE);

                    // Pending requests tagged "auto_complete_search" are cancelled before the new
                    // query is sent.
                    teltenoApplication.getInstance().cancelPendingRequests("auto_complete_search");
                    favoritePresenter.searchPlaces(searchAutoCompleteText.getText().toString());

                    return true;
                }
                return false;
            }
        });

        searchAutoCompleteText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.travel_list_title_color));
        searchAutoCompleteText.setHintTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.travel_list_title_color));
        searchAutoCompleteText.setDropDownBackgroundDrawable(null);
        // The dropdown threshold is 1, but the results are shown in searchListView through
        // showSearchResults, not in the dropdown.
        searchAutoCompleteText.setThreshold(1);

        searchAdapter = new AddressListAdapter(FavoriteLocationViewerActivity.this, R.layout.search_row, new ArrayList<>());
        searchListView.setAdapter(searchAdapter);

        searchAutoCompleteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchLoadingView.setVisibility(View.VISIBLE);

                teltenoApplication.getInstance().cancelPendingRequests("auto_complete_search");
                // The text is trimmed for the empty test only. For example, "  " counts as empty
                // and clears the list, while " a" is sent untrimmed.
                if (!s.toString().trim().equals("")) {
                    favoritePresenter.searchPlaces(s.toString());
                } else {
                    searchListView.setAdapter(null);
                    searchLoadingView.setVisibility(View.GONE);
                    searchClearBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        searchAutoCompleteText.requestFocus();

        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        searchLayout.setLayoutParams(lp);
        // The overlay is added as the last child of favorite_layout and fills it, so it is drawn
        // above the map and the popup.
        favorite_layout.addView(searchLayout);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean isPlayServicesAvailable() {
        // Any status other than SUCCESS, such as missing or outdated Play services, counts as
        // unavailable.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    public void hideSearchLayout() {
        // Setting the field to null marks the overlay as closed for onBackPressed, and lets the
        // next open inflate a new one.
        favorite_layout.removeView(searchLayout);
        searchLayout = null;
    }

    @Override
    public void onCameraIdle() {
        // The center is read from the camera target once the movement ends. The coordinates go to
        // the presenter as strings for the address lookup.
        selectedLat = mapHelper.getCameraTarget().latitude;
        selectedLng = mapHelper.getCameraTarget().longitude;
        favoritePresenter.loadCenterMarkerAddress(String.valueOf(selectedLat), String.valueOf(selectedLng));
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // This placeholder is one of the texts the pin tap refuses to submit. It stays until
        // onAddressReceived replaces it.
        address_popup_txt.setText("در حال جستجو آدرس");
    }

    @Override
    public void onMessage(String action, JSONObject extra, JSONObject data, boolean success) {

    }

    @Override
    public void onMapLoaded() {
        // The map-loaded callback starts another fetch in addition to the one started from
        // onMapReady.
        fetchLastLocation();
    }

    /**
     * Replaces the result list with one item per JSON object, each read from its place_name, loc
     * and _id fields. It then swaps the spinner for the clear button.
     */
    public void showSearchResults(JsonArray searchResponse) {


        List<FavoriteItem> items = new ArrayList<>();
        for (int i = 0; i < searchResponse.size(); i++) {
            FavoriteItem place = null;
            try {
                // loc is read as [longitude, latitude]. For example, loc [51.4, 35.7] yields
                // latitude 35.7 (index 1) and longitude 51.4 (index 0).
                place = new FavoriteItem(((JsonObject) searchResponse.get(i)).get("place_name").getAsString(),
                        ((JsonObject) searchResponse.get(i)).getAsJsonArray("loc").get(1).getAsDouble(),
                        ((JsonObject) searchResponse.get(i)).getAsJsonArray("loc").get(0).getAsDouble(),
                        ((JsonObject) searchResponse.get(i)).get("_id").getAsString());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

            items.add(place);
        }

        // A new adapter is created for every result set rather than updating the existing one.
        searchAdapter = new AddressListAdapter(FavoriteLocationViewerActivity.this, R.layout.search_row, items);
        searchListView.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();

        searchLoadingView.setVisibility(View.GONE);
        searchClearBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the open search overlay and resets its state. Only when no overlay is open
        // does it fall through to the default behaviour, which finishes the activity without
        // setting a result.
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            favorite_search_btn.setEnabled(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

            searchAutoCompleteText.setText("");
            searchListView.setAdapter(null);
            searchLoadingView.setVisibility(View.GONE);
            hideSearchLayout();

            // address_popup is switched back on here. Nothing in this class switches it off.
            address_popup.setEnabled(true);
        } else {
            super.onBackPressed();
        }
    }

    public void showLocationSettingsDialog() {
        // The dialog is shown only while location services are off, and it is built fresh on each
        // call. Calls come from onMapReady and from the my-location button.
        if (!mapHelper.isLocationEnabled()) {
            final Dialog locationSettingsDialog = new Dialog(this);
            locationSettingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            locationSettingsDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            locationSettingsDialog.setContentView(R.layout.question_travel_dialog);
            // The dialog cannot be dismissed by back or an outside tap, so the user has to pick
            // one of its two buttons.
            locationSettingsDialog.setCancelable(false);

            TextView qt_messageTxt = (TextView) locationSettingsDialog.findViewById(R.id.qtd_message_txt);
            TextView qt_title = (TextView) locationSettingsDialog.findViewById(R.id.qtd_title);
            FrameLayout qt_ok = (FrameLayout) locationSettingsDialog.findViewById(R.id.qtd_ok);
            FrameLayout qt_cancel = (FrameLayout) locationSettingsDialog.findViewById(R.id.qtd_cancel);

            BoldTextView qtd_ok_txt = (BoldTextView) locationSettingsDialog.findViewById(R.id.qtd_ok_txt);
            BoldTextView qtd_cancel_txt = (BoldTextView) locationSettingsDialog.findViewById(R.id.qtd_cancel_txt);

            qt_messageTxt.setText("برای یافتن مکان دقیق، gps گوشی را روشن کنید");
            qt_title.setText("سیستم مکان یاب");

            qtd_ok_txt.setText("باشه");
            qtd_cancel_txt.setText("نه فعلا");

            qt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationSettingsDialog.dismiss();
                    // Opens the system location-source settings. When the user returns, the retry
                    // loop picks up the newly enabled provider.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            qt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationSettingsDialog.dismiss();
                }
            });

            locationSettingsDialog.show();
        }
    }

    public void onAddressReceived(String name, String id) {

        // The id is stored alongside the name so that the following pin tap saves the address the
        // server resolved. Replacing the placeholder text is what makes the pin tap accept a
        // submission.
        this.favoriteId = id;
        address_popup_txt.setText(name);
    }

    /**
     * Stops the spinner and shows the message. The clear button stays visible only when there is
     * still text to clear.
     */
    public void showSearchError(String message) {
        searchLoadingView.setVisibility(View.GONE);
        teltenoApplication.getInstance().showMessage(message, this);

        if (!searchAutoCompleteText.getText().toString().equalsIgnoreCase(""))
            searchClearBtn.setVisibility(View.VISIBLE);
        else
            searchClearBtn.setVisibility(View.GONE);
    }

    @Override
    public void onPermissionsDenied() {
        super.onPermissionsDenied();
        // The first denial builds the dialog and later denials show that same instance again. Its
        // only button dismisses it and asks for the permissions again.
        if (permissionDialog != null) {
            permissionDialog.show();
        } else {
            AlertDialogHelper.Builder permissionDialogBuilder = new AlertDialogHelper.Builder(this, "اعطای مجوز به برنامه", "مسافر عزیز برای عملکرد درست نرم افزار، لطفا مجوزهای مورد نیاز را برای نرم افزار فعال کنید");
            permissionDialog = permissionDialogBuilder.setCancelable(false).setButtonText("باشه").setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    FavoriteLocationViewerActivity.super.requestLocationPermissions();
                }
            }).build();
            permissionDialog.show();
        }
    }


}
