package ir.telteno.passenger.MainPage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.l;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.squareup.picasso.t;

import ir.telteno.passenger.Comment.CommentActivity;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.api.ResponseCallback;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.map.MarkerAnimator;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.RialTextView;
import ir.telteno.passenger.utils.DialogManager2;
import ir.telteno.passenger.utils.ApkDownloadTask;
import ir.telteno.passenger.utils.LoadingDialog;
import ir.telteno.passenger.utils.ListItem;
import ir.telteno.passenger.utils.callback.ResultListener;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends LocationPermissionActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.b_2, GoogleApiClient.c_2, com.google.android.gms.location.e,
        com.google.android.gms.maps.c_2.b_2,
        com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.d_2,
        com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.e,
        EventHub.RefreshListener,
        EventHub.MessageListener,
        EventHub.EndListener {

    t picasso;
    @BindView(R.id.drawer_user_img)
    AppCompatImageView drawer_user_img;

    @BindView(R.id.drawer_icon)
    AppCompatImageView drawer_icon;
    @BindView(R.id.ab_center_txt)
    BoldTextView ab_center_txt;
    RelativeLayout carTypesLayout;
    private RelativeLayout carLay;

    AppPreferences travelManager;
    private RelativeLayout infoPanel;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    public RelativeLayout bottomPanel;
    public DialogManager2 dialogHelper;
    public TextView priceText;
    private BoldTextView addressText;

    public MainPageRequests rideRequester;
    TravelRequestDialog dialog;
    private RequestPopupDialog dialog2;
    public boolean busy = false;
    StringQueue<String> pendingQueue;
    boolean statusFlag = false;
    public int callbackLevel = 0;
    String carBase;
    String travelId = "";

    HashMap<String, MarkerAnimator> markers = null;
    boolean freeTravel = false;
    String secondDestAddress = "";
    String paymentType = "wallet";
    public int addressTarget = 0;

    HashMap<String, String> requestParams = new HashMap<>();

    double originLatitude = 0.0;
    double originLongitude = 0.0;

    String discountCode = "";
    String carCode = "";
    String carModel = "";
    int cost;
    String costText = "0";
    public boolean isPaid = false;
    int discountAmount = 0;
    private String shareLink = "";
    String driverName = "";
    private String stopTime = "";
    String dateTime;
    String driverAvatar = "";
    public String mapStatus = "";
    public ApiService apiService;

    private int rate;
    private boolean commentPending = false;
    private boolean isTwoWay = false;
    private int stopTimeValue = 0;
    public int driverCount = 0;

    com.google.android.gms.maps.model.d_2 destinationMarker;

    LinearLayout bottomSheetLayout2;

    @BindView(R.id.request_travel_popup)
    RelativeLayout request_travel_popup;
    @BindView(R.id.request_travel_popup_source_address)
    BoldTextView request_travel_popup_source_address;
    @BindView(R.id.request_travel_popup_destination_address)
    BoldTextView request_travel_popup_destination_address;
    @BindView(R.id.request_travel_popup_cost_txt)
    RialTextView request_travel_popup_cost_txt;
    @BindView(R.id.request_travel_popup_cost_unit)
    BoldTextView request_travel_popup_cost_unit;
    @BindView(R.id.request_travel_popup_discounted_txt)
    RialTextView request_travel_popup_discounted_txt;
    @BindView(R.id.source_destination_chooser_marker_img)
    ImageView source_destination_chooser_marker_img;
    @BindView(R.id.map_search_btn)
    AppCompatImageView map_search_btn;

    MapController mapController;
    GoogleApiClient googleApiClient;

    LocationRequest locationRequest;

    Handler uiHandler;
    Handler finishHandler;
    Handler searchHandler;
    Handler delayHandler;
    private Handler timeoutHandler = null;

    class StringQueue<T> {
        private LinkedList<T> items = new LinkedList<T>();

        public void clear() {
            items.clear();
        }


        public boolean contains2(T data) {
            return items.contains(data);
        }

        public void add(T item) {
            items.addLast(item);
        }

        // Returns true when the queue holds at least one item.
        public boolean isEmpty() {
            return !items.isEmpty();
        }

        public int size() {
            return items.size();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient.b())
            stopLocationUpdates();
        teltenoApplication.endSession();
        teltenoApplication.enableDriverMode();
    }

    public void downloadAndInstallApk(String url) {
        if (teltenoApplication.getInstance().getTracker().isOnline()) {
            File apk = new File("/sdcard/sampleapp/apk/app.apk");
            if (apk.exists() &&
                    String.valueOf(apk.length()).equals(travelManager.getUpdateSize())) {
                Uri uri = Uri.parse("file://" + "/sdcard/sampleapp/apk/app.apk");
                Intent intentt = new Intent(Intent.ACTION_VIEW);
                intentt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentt.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intentt);
            } else {

                if (apk.exists())
                    apk.delete();

                new ApkDownloadTask(MainActivity.this, "app.apk").execute(url);
            }
        } else {
            showToast("دستگاه به اینترنت متصل نمی باشد");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callbackLevel != 2) {
            incrementLoading();
        }

        if (googleApiClient.b())
            startLocationUpdates();
        if (commentPending) {
            commentPending = false;
            if (!teltenoApplication.inForeground && !costText.equalsIgnoreCase("")) {

                org.greenrobot.eventbus.c_2.a().d(new ListItem("removeTaxiTrackMarker"));
                org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_all_dialogs"));
                Intent commentIntent = new Intent();
                commentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                commentIntent.putExtra("driver_name", driverName);
                commentIntent.putExtra("driver_car_model", carModel);

                commentIntent.putExtra("car_base", carBase);

                commentIntent.putExtra("car_code", carCode);

                commentIntent.putExtra("cost", costText);
                commentIntent.putExtra("is_paid", isPaid);
                commentIntent.putExtra("rate", rate);

                commentIntent.putExtra("is_two_way", isTwoWay);
                commentIntent.putExtra("stop_time", stopTime);
                commentIntent.putExtra("stop_time_value", stopTimeValue);
                commentIntent.putExtra("share_link", shareLink);

                commentIntent.putExtra("discount_amount", discountAmount);
                commentIntent.putExtra("date_time", dateTime);
                commentIntent.putExtra("pay_type", paymentType);

                commentIntent.putExtra("total_cost", "" + Integer.valueOf(costText));
                commentIntent.putExtra("driver_avatar", driverAvatar);
                commentIntent.setClass(this, CommentActivity.class);
                startActivityForResult(commentIntent, 3);
            }
        }

        teltenoApplication.startSession();

        teltenoApplication.enableDriverMode();

        teltenoApplication.enableForeground();

        if (dialogHelper != null)
            dialogHelper.showPendingDialogs();

        rideRequester.requestWallet(1);


        if (!mapStatus.equals("")) {
            loadingDialog3.show();
            rideRequester.verifyPayment(mapStatus);
        }

    }

    RelativeLayout drawerHeaderLayout;

    @Override
    protected void onDestroy() {
        finishHandler = null;
        searchHandler = null;
        timeoutHandler = null;
        delayHandler = null;
        super.onDestroy();

        EventHub.getInstance().setRefreshListener(null);
        EventHub.getInstance().setEndListener((EventHub.EndListener) null);
        EventHub.getInstance().setMessageListener(null);

        rideRequester.getTaxiMarkerManager().listener = null;

        rideRequester.getTaxiMarkerManager().dispose();
        rideRequester.taxiMarkerManager = null;

        rideRequester.session = null;
        rideRequester = null;
        if (org.greenrobot.eventbus.c_2.a().b(this))
            org.greenrobot.eventbus.c_2.a().c(this);

        teltenoApplication.endSession();

        teltenoApplication.disableDriverMode();

        teltenoApplication.disableForeground();

    }

    public void setDrawerLocked(boolean shouldLock) {
        if (shouldLock) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void closeDrawer() {
        mDrawerLayout.e(5);
        rideRequester.requestWallet(1);

    }

    public void onWalletCharged(int amount) {
        showToast("موجودی شما افزایش یافت");
        travelManager.setWallet(amount);
        loadingDialog3.dismiss();
        mapStatus = "";
        rideRequester.getTaxiMarkerManager()
                .setCallback(new ResultListener() {
                    @Override
                    public void onResponse(Object... args) {
                        if ((JSONObject) args[0] != null) {
                            try {
                                final JSONObject travelData = ((JSONObject) args[0]).getJSONObject("travel_data");

                                final JSONObject taxiData = ((JSONObject) args[0]).getJSONObject("taxi_data");
                                String state = travelData.getString("state");

                                pendingQueue.clear();

                                handleTravelState(state, travelData, taxiData, true);

                            } catch (JSONException ignored) {

                            }
                        }

                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    public void clearPendingTravel() {
        mapStatus = "";
        loadingDialog3.dismiss();
    }

    private LoadingDialog loadingDialog3;

    public void dismissLoading() {
        loadingDialog3.dismiss();
    }

    public void refreshWallet(int w) {
        postWalletUpdate(w);
    }

    public void postWalletUpdate(int w) {
        org.greenrobot.eventbus.c_2.a().d(new ListItem("update_ui_with_wallet", w));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == 2) {
                if (dialog != null) {
                    dialog.updatePrice(String.valueOf(dialog.cost), dialog.cost - data.getIntExtra("discount_value", 0), data.getStringExtra("discount_code"), data.getIntExtra("discount_value", 0));
                } else if (travelManager.getTravelId() != null) {


                    discountAmount = data.getIntExtra("discount_value", 0);
                    discountCode = data.getStringExtra("discount_code");
                    if (discountAmount != 0) {
                        priceText.setText(String.valueOf(cost));
                    } else {
                        priceText.setText(request_travel_popup_cost_txt.formatNumber(String.valueOf(cost)));
                    }
                } else {

                    discountAmount = data.getIntExtra("discount_value", 0);
                    discountCode = data.getStringExtra("discount_code");
                    if (discountAmount != 0) {
                        request_travel_popup_discounted_txt.setText(String.valueOf(clampToZero((cost - discountAmount))));
                        request_travel_popup_discounted_txt.setVisibility(View.VISIBLE);
                        request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        request_travel_popup_cost_txt.setText(String.valueOf(cost));
                        request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
                    } else {

                        request_travel_popup_cost_txt.setText(request_travel_popup_cost_txt.formatNumber(String.valueOf(cost)));

                        request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (resultCode == 3) {
            showToast("نظر شما با موفقیت ارسال شد");
            clearChooseLevel();

        } else if (resultCode == 4) {
            busy = true;
            onAddressSelected(data.getStringExtra("address"), data.getDoubleExtra("place_lat", 0.0), data.getDoubleExtra("place_lan", 0.0), data.getStringExtra("place_id"));

        } else if (resultCode == 5) {

            if (dialog != null) {
                dialog.secondLat = data.getDoubleExtra("second_destination_lat", 0.0);
                dialog.secondLng = data.getDoubleExtra("second_destination_lan", 0.0);
                dialog.secondAddress = data.getStringExtra("second_destination_place_name");
                dialog.calculatePrice(0, true, data.getStringExtra("second_destination_place_name"));

            } else {
                secondDestAddress = data.getStringExtra("second_destination_place_name");

                originLatitude = data.getDoubleExtra("second_destination_lat", 0.0);
                originLongitude = data.getDoubleExtra("second_destination_lan", 0.0);
                requestParams.put("second_destination_lat", String.valueOf(data.getDoubleExtra("second_destination_lat", 0.0)));
                requestParams.put("second_destination_lan", String.valueOf(data.getDoubleExtra("second_destination_lan", 0.0)));

                requestCost(0, true, secondDestAddress);
            }
        }
    }

    private android.support.v4.app.g getCurrentFragment() {
        l fragmentManager = d();
        return fragmentManager.a(fragmentManager.b(fragmentManager.e() - 1).h());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], final int[] grantResults) {
        if (requestCode != 0) {
            return;
        }
        if (grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        rideRequester.emitEvent("get_Around_taxies");

        rideRequester.emitEvent("costreq");

        rideRequester.emitEvent("centermarkeraddress");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        if (!org.greenrobot.eventbus.c_2.a().b(this)) {
            org.greenrobot.eventbus.c_2.a().a(this);
        }

    }


    public void loadUserAvatar() {
        if (!travelManager.getUserPic().trim().equals(""))
            picasso.a(teltenoApplication.serverUrl + "/" + travelManager.getUserPic()).a().d().a(Bitmap.Config.RGB_565)
                    .a(R.drawable.grey_circle).a(drawer_user_img);
    }

    private boolean isPlayServicesAvailable() {
        int resultCode = com.google.android.gms.common.c_2.a().a(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }


    public void clearChooseLevel() {
        org.greenrobot.eventbus.c_2.a().d(new ListItem("clear_choose_level"));
    }

    public void hideMarkerImage() {
        source_destination_chooser_marker_img.setVisibility(View.GONE);
    }

    public void clearMarkerMap() {
        if ((markers != null)) {
            if (markers != null) {
                int size = markers.size();
                for (int i = 0; i <= size - 1; i++) {
                    ((MarkerAnimator) markers.values().toArray()[i]).remove();
                    if (i == size - 1) {
                        markers.clear();
                        markers = null;
                    }
                }
                driverCount = 0;

            }
        }
    }

    public void updateDrawerIcon() {
        if (travelManager.getTravelId() != null) {
            setDrawerLocked(true);
            drawer_icon.setVisibility(View.GONE);
        } else {

            drawer_icon.setImageResource(R.drawable.ic_menu);
            drawer_icon.setVisibility(View.VISIBLE);
        }
    }

    public void handleBackPress() {
        if (drawerHeaderLayout == null) {
            if (travelManager.getTravelId() != null) {
                sendMessageIfOnline(travelManager.getTravelId());
            } else if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE) {
                infoPanel.setVisibility(View.GONE);
                carTypesLayout.setVisibility(View.VISIBLE);
            } else if (dialog2 != null) {
                try {
                    dialog2.setOnDismissListener(null);
                    dialog2.dismiss();
                    dialog2 = null;
                } catch (Exception ignored) {

                }

                map_search_btn.setVisibility(View.VISIBLE);
                request_travel_popup_source_address.setText("در حال جستجو مبدأ");
                request_travel_popup_destination_address.setText("در حال جستجو مقصد");

                request_travel_popup_discounted_txt.setVisibility(View.GONE);

                map_search_btn.setVisibility(View.VISIBLE);
                ab_center_txt.setText("کجا می خوای بری؟");
                source_destination_chooser_marker_img.setEnabled(true);

                mapController.setPadding(0, 160, 0, 160);

                request_travel_popup.setVisibility(View.GONE);


                if (destinationMarker != null)
                    destinationMarker.a();
                requestParams.remove("destination_lat");
                requestParams.remove("destination_lan");

                source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                source_destination_chooser_marker_img.setVisibility(View.VISIBLE);

                source_destination_chooser_marker_img.setEnabled(true);
                addressTarget = 1;
                if (mapController != null) {
                    showCarTypes(new ResponseCallback() {
                        @Override
                        public void onResponse(Object... args) {
                            clearMarkerMap();


                            mapController.setMyLocationButtonEnabled(true);
                            mapController.setPadding(0, 160, 0, 160);
                            if (addressText != null)
                                addressText.setText("در حال جستجو مقصد");
                            if (rideRequester != null)
                                rideRequester.loadCenterMarkerAddress(1,
                                        String.valueOf(mapController.getCameraTarget().a),
                                        String.valueOf(mapController.getCameraTarget().b));

                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
                }
                discountCode = "";


                resetRequestPopup2();
                discountAmount = 0;
                setDrawerLocked(true);

            } else {
                switch (addressTarget) {
                    case 1: {
                        ab_center_txt.setText("کجا هستی؟");

                        if (carTypesLayout != null) {
                            carLay.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }

                        clearChooseLevel();
                        break;

                    }
                    case 2: {
                        freeTravel = false;
                        map_search_btn.setVisibility(View.VISIBLE);
                        request_travel_popup_source_address.setText("در حال جستجو مبدأ");
                        request_travel_popup_destination_address.setText("در حال جستجو مقصد");

                        request_travel_popup_discounted_txt.setVisibility(View.GONE);

                        map_search_btn.setVisibility(View.VISIBLE);
                        ab_center_txt.setText("کجا می خوای بری؟");
                        source_destination_chooser_marker_img.setEnabled(true);

                        mapController.setPadding(0, 160, 0, 160);

                        request_travel_popup.setVisibility(View.GONE);


                        if (destinationMarker != null)
                            destinationMarker.a();
                        requestParams.remove("destination_lat");
                        requestParams.remove("destination_lan");

                        source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                        source_destination_chooser_marker_img.setVisibility(View.VISIBLE);

                        addressTarget = 1;
                        if (mapController != null) {
                            showCarTypes(new ResponseCallback() {
                                @Override
                                public void onResponse(Object... args) {
                                    clearMarkerMap();


                                    mapController.setMyLocationButtonEnabled(true);
                                    mapController.setPadding(0, 160, 0, 160);
                                    if (addressText != null)
                                        addressText.setText("در حال جستجو مقصد");
                                    if (rideRequester != null)
                                        rideRequester.loadCenterMarkerAddress(1,
                                                String.valueOf(mapController.getCameraTarget().a),
                                                String.valueOf(mapController.getCameraTarget().b));

                                }

                                @Override
                                public void onError(String message) {

                                }
                            });
                        }
                        discountCode = "";


                        resetRequestPopup2();
                        discountAmount = 0;
                        setDrawerLocked(true);
                        break;
                    }
                    default:
                        closeDrawer();
                        break;
                }
            }
        }
    }

    public void showToast(String message) {
        org.greenrobot.eventbus.c_2.a().d(new ListItem("show_toast", message));
    }

    protected void stopLocationUpdates() {
        if (googleApiClient != null) {
            com.google.android.gms.location.f.b.a(googleApiClient, this);
        }
    }

    protected void startLocationUpdates() {
        if (googleApiClient != null && locationRequest != null) {
            if (android.support.v4.app.a_2.b(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.app.a_2.b(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermissions();
            } else {
                com.google.android.gms.location.f.b.a(googleApiClient, locationRequest, this);
            }
        }
    }

}
