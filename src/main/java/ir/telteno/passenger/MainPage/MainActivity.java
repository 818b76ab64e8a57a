package ir.telteno.passenger.MainPage;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.t;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.map.MarkerAnimator;
import ir.telteno.passenger.network.ApiService;
import ir.telteno.passenger.network.ResponseCallback;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.payment.TravelCostDialog;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.AddressListAdapter;
import ir.telteno.passenger.utils.AlertDialogHelper;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.LoadingProgressDialog;
import ir.telteno.passenger.utils.Components.RadialProgressView;
import ir.telteno.passenger.utils.CustomeEditText;
import ir.telteno.passenger.utils.DialogManager2;
import ir.telteno.passenger.utils.LoadingDialog;
import ir.telteno.passenger.utils.NotificationHelper;
import ir.telteno.passenger.utils.RialTextView;
import ir.telteno.passenger.utils.ScreenUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Main passenger page. The activity itself listens for navigation items, Google API client
 * connection and failure, EventHub refresh, message and end events, and several interfaces from
 * the Play services location and maps packages.
 */
public class MainActivity extends LocationPermissionActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.e,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.d_2,
        com.google.android.gms.maps.c_2.e, com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.e,
        EventHub.RefreshListener, EventHub.MessageListener, EventHub.EndListener {

    // Simple FIFO list backed by a LinkedList
    class StringQueue<E> {

        /**
         * Items are appended at the tail and no method removes a single one, so entries leave only
         * through clear. contains scans the whole list.
         */
        private LinkedList<E> items = new LinkedList<>();

        public void clear() {
            this.items.clear();
        }

        public boolean contains(E item) {
            return items.contains(item);
        }

        public void add(E item) {
            this.items.addLast(item);
        }

        public boolean isNotEmpty() {
            return !this.items.isEmpty();
        }

        public int size() {
            return this.items.size();
        }
    }

    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;
    MapController mapController;
    int retryCount;
    String pendingDestination;
    String pendingOrigin;
    teltenoApplication appInstance;
    com.google.android.gms.maps.model.d_2 marker;
    com.google.android.gms.maps.model.d_2 sourceMarker;
    String destinationName;
    Handler handler;
    FrameLayout mapContainer;
    public TextView priceText;
    public TextView carBaseText;
    public TextView carCodeText;
    public TextView carBaseText2;
    RelativeLayout bottomLayout;
    Animation shakeAnimation;
    Animation bottomArrowAnimation;
    Animation itemAnimation;
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    public DialogManager2 dialogHelper;
    public RelativeLayout bottomPanel;
    public RadialProgressView loadingView;
    public String sourceLat;
    public String sourceLng;
    public String destLat;
    public String destLng;
    public SupportMapFragment mapFragment;
    @BindView
    LinearLayout ab_add_credit_btn;
    @BindView
    BoldTextView ab_cancel_btn;
    @BindView
    BoldTextView ab_center_txt;
    @BindView
    BoldTextView ab_support_btn;
    MainPageHelper pageHelper;
    String travelStatus;
    LocationManager locationManager;
    public NotificationHelper userManager;
    @BindView
    RialTextView am_drawer_credit;
    @BindView
    FrameLayout app_start_loading_layout;
    @BindView
    BoldTextView app_start_loading_layout_try_txt;
    @BindView
    BoldTextView app_start_loading_layout_version_name;
    AddressListAdapter searchAdapter;
    AppPreferences travelManager;
    RelativeLayout carLay;
    AppCompatImageView closeIcon;
    ImageView driverImage;
    public MainPageRequests rideRequester;
    RelativeLayout carTypesLayout;
    Handler handler2;
    private RelativeLayout closeLayout;
    private View carBaseLine;
    private RelativeLayout infoPanel;
    private AppCompatImageView infoIcon;
    private RelativeLayout infoContainer;
    private FrameLayout economicBtn;
    private ImageView economicBtnImg;
    private FrameLayout motorBtn;
    private ImageView motorBtnImg;
    private FrameLayout deliveryBtn;
    private ImageView deliveryBtnImg;
    private FrameLayout favoriteAddressButton;
    private ImageView myLocImg;
    private RelativeLayout searchLayout;
    private int rate;
    private MainPageSettings pageSettings;
    private AppCompatImageView stateIcon;
    private BoldTextView searchingTitle;
    private FrameLayout notFoundLayout;
    private BoldTextView addressText;
    private AppCompatImageView callBtn;
    private BoldTextView closeText;
    private MainPageState pageState;
    Handler delayHandler;
    private FrameLayout changePayBtn;
    private FrameLayout payBtn;
    private FrameLayout timeLayout;
    private TextView timeText;
    private AppCompatImageView mapFlipperBtnImg;
    private TextView costText;
    private FrameLayout optionBtn;
    private BoldTextView optionText;
    private FrameLayout addressLay;
    private BoldTextView payBtnText;
    private ImageView clearButton;
    private AutoCompleteTextView searchInput;
    private ListView searchList;
    private RadialProgressView progressView;
    private ImageView screenWaitingImg;
    private FrameLayout drawerListFooter;
    private LoadingProgressDialog loadingDialog2;
    private LoadingDialog loadingDialog3;
    private AppCompatImageView backgroundImage;
    private BoldTextView closeTaxiText;
    private RelativeLayout carBaseLay;
    private BoldTextView availableCountText;
    private BoldTextView changePayBtnTitle;
    @BindView
    BoldTextView current_operation_txt;
    @BindView
    CustomeEditText discount_code_edittext;
    @BindView
    LinearLayout drawer_header;
    @BindView
    AppCompatImageView drawer_icon;
    @BindView
    AppCompatImageView drawer_user_img;
    @BindView
    BoldTextView drawer_user_name;
    MainActivity.StringQueue<String> pendingQueue;
    @BindView
    ListView listView;
    @BindView
    DrawerLayout mDrawerLayout;
    @BindView
    RelativeLayout main_page_layout;
    @BindView
    AppCompatImageView map_search_btn;
    com.google.android.gms.maps.model.d_2 destinationMarker;
    PaymentAmountDialog paymentManager;
    TravelCostDialog travelCostDialog;
    RelativeLayout carCodeLay;
    @BindView
    RelativeLayout request_travel_popup;
    @BindView
    BoldTextView request_travel_popup_cash_pay_type_btn;
    @BindView
    RelativeLayout request_travel_popup_change_pay_btn;
    @BindView
    BoldTextView request_travel_popup_change_pay_btn_title;
    @BindView
    View request_travel_popup_change_pay_btn_title_bg;
    @BindView
    RialTextView request_travel_popup_cost_txt;
    @BindView
    BoldTextView request_travel_popup_cost_unit;
    @BindView
    BoldTextView request_travel_popup_destination_address;
    @BindView
    FrameLayout request_travel_popup_discount_btn;
    @BindView
    AppCompatImageView request_travel_popup_discount_code_img;
    @BindView
    BoldTextView request_travel_popup_discount_code_txt;
    @BindView
    FrameLayout request_travel_popup_discount_lay;
    @BindView
    RialTextView request_travel_popup_discounted_txt;
    @BindView
    BoldTextView request_travel_popup_free_travel;
    @BindView
    FrameLayout request_travel_popup_is_two_way_btn;
    @BindView
    AppCompatImageView request_travel_popup_is_two_way_btn_img;
    @BindView
    BoldTextView request_travel_popup_is_two_way_btn_txt;
    @BindView
    BoldTextView request_travel_popup_online_pay_type_btn;
    @BindView
    FrameLayout request_travel_popup_request_btn;
    @BindView
    BoldTextView request_travel_popup_second_destination_address;
    @BindView
    RelativeLayout request_travel_popup_second_destination_address_lay;
    @BindView
    BoldTextView request_travel_popup_second_destination_address_title;
    @BindView
    AppCompatImageView request_travel_popup_second_destination_chooser_btn;
    @BindView
    AppCompatImageView request_travel_popup_second_destination_remove_btn;
    @BindView
    FrameLayout request_travel_popup_send_discount_code_btn;
    @BindView
    BoldTextView request_travel_popup_source_address;
    @BindView
    FrameLayout request_travel_popup_stop_time_btn;
    @BindView
    AppCompatImageView request_travel_popup_stop_time_btn_img;
    @BindView
    BoldTextView request_travel_popup_stop_time_btn_txt;
    LinearLayout bottomSheetLayout2;
    @BindView
    ImageView source_destination_chooser_marker_img;
    Animation panelAnimation;
    com.google.android.gms.maps.model.d_2 driverMarker;
    Handler uiHandler;
    public ApiService c2sApi;
    t picasso;
    int callbackLevel = 0;
    public boolean busy = false;
    double lastLat = 0.0;
    double lastLng = 0.0;
    boolean backPressedOnce = false;
    public int travelState = 0;
    String travelId = "";
    HashMap<String, MarkerAnimator> taxiMarkers = null;
    public String originCity = "";
    public String destinationCity = "";
    boolean isMapInitialized = false;
    String sourceAddress = "";
    String destinationAddress = "";
    String secondDestinationAddress = "";
    String discountCode = "";
    /**
     * Starts as wallet.
     */
    String payType = "wallet";
    /**
     * In onAddressSelected, 0 targets the origin and 1 the destination.
     */
    public int addressTarget = 0;
    HashMap<String, String> requestParams = new HashMap<>();
    double selectedLat = 0.0;
    double selectedLng = 0.0;
    String sourceText = "";
    String destinationText = "";
    String stopTimeValue = "0";
    public boolean connectedToService = false;
    int permissionRequestCount = 0;
    String travelCode = "";
    String lastSourceLocation = "";
    String lastDestinationLocation = "";
    private boolean paused = false;
    public String currentAddress = "";
    String[] drawerItemKeys = {"support_item", "travel_list_item", "setting_item", "free_travel_item", "transaction_list",
            "edit_info"};
    public boolean connected = false;
    private boolean afterPay = false;
    /**
     * Holds 14 labels, one for each entry of stopTimeValues. Index i of both arrays must refer to
     * the same stop time, so add or remove entries in both arrays together.
     */
    String[] stopTimeLabels = {"\u06f0 \u062a\u0627 \u06f5 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f5 \u062a\u0627 \u06f1\u06f0 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f1\u06f0 \u062a\u0627 \u06f1\u06f5 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f1\u06f5 \u062a\u0627 \u06f2\u06f0 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f2\u06f0 \u062a\u0627 \u06f2\u06f5 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f2\u06f5 \u062a\u0627 \u06f3\u06f0 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f3\u06f0 \u062a\u0627 \u06f4\u06f5 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f4\u06f5 \u062f\u0642\u06cc\u0642\u0647 \u062a\u0627 \u06f1 \u0633\u0627\u0639\u062a",
            "\u06f1 \u062a\u0627 \u06f1.\u06f5 \u0633\u0627\u0639\u062a",
            "\u06f1.\u06f5 \u062a\u0627 \u06f2 \u0633\u0627\u0639\u062a",
            "\u06f2 \u062a\u0627 \u06f2.\u06f5 \u0633\u0627\u0639\u062a",
            "\u06f2.\u06f5 \u062a\u0627 \u06f3 \u0633\u0627\u0639\u062a",
            "\u06f3 \u062a\u0627 \u06f3.\u06f5 \u0633\u0627\u0639\u062a",
            "\u06f3.\u06f5 \u062a\u0627 \u06f4 \u0633\u0627\u0639\u062a"};
    // Stop times in minutes, matching stopTimeLabels
    int[] stopTimeValues = {5, 10, 15, 20, 25, 30, 45, 60, 90, 120, 150, 180, 210, 240};
    private String searchQuery = "";
    boolean isTwoWay = false;
    private boolean loadingShown = false;
    String[] travelEventTypes = {"taxi_arrived", "taxi_get_offline", "support_canceled_travel", "taxi_put_off_travel",
            "taxi_not_found", "taxi_canceled_travel", "travel_finished", "taxi_confirmed", "travel_started",
            "travel_is_paid", "taxi_tracking_activate"};
    private int retryAttempts = 0;
    private String lastEvent = "";
    public int maxProgress = 0;
    public boolean isFestival = false;
    private boolean secondDestinationEnabled = false;
    AlertDialogHelper loadingDialog = null;
    /**
     * Starts as the "normal" service, so it is not null before another one is chosen.
     */
    public ServiceItem selectedService = new ServiceItem("normal", "");
    ArrayList<ServiceItem> travelOptions = null;
    private Handler searchHandler = null;
    int pollCount = 0;

    /**
     * Shows a dialog asking the passenger to grant the required permissions, then requests them again.
     */
    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
        if (loadingDialog != null) {
            loadingDialog.show();
        } else {
            // The dialog is built once and kept in loadingDialog, and later calls only show it
            // again. It is not cancelable, so its button is the only way to close it, and pressing
            // that button always asks for permissions again.
            loadingDialog = new AlertDialogHelper.Builder(this,
                    "\u0627\u0639\u0637\u0627\u06cc \u0645\u062c\u0648\u0632 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647",
                    "\u0645\u0633\u0627\u0641\u0631 \u0639\u0632\u06cc\u0632 \u0628\u0631\u0627\u06cc \u0639\u0645\u0644\u06a9\u0631\u062f \u062f\u0631\u0633\u062a \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631\u060c \u0644\u0637\u0641\u0627 \u0645\u062c\u0648\u0632\u0647\u0627\u06cc \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0631\u0627 \u0628\u0631\u0627\u06cc \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f")
                    .setCancelable(false).setButtonText("\u0628\u0627\u0634\u0647").setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.dismiss();
                    // Closes the dialog, then calls the inherited requestLocationPermissions
                    // directly, which skips any override of it in this class.
                    MainActivity.super.requestLocationPermissions();
                }
            }).build();
            loadingDialog.show();
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int i) {
        try {
            // Any exception from starting the activity is swallowed. The caller gets no crash, and
            // no result callback arrives for that request.
            super.startActivityForResult(intent, i);
        } catch (Exception unused) {
        }
    }

    /**
     * Sets up UI elements, initializes map, loads user data, and sets up event listeners.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // Runs before super.onCreate so screen metrics come from the current configuration before
        // any view is created.
        ScreenUtils.updateScreenMetrics(this, getResources().getConfiguration());
        super.onCreate(bundle);
        // Failures while forcing the default locale are ignored, so the activity still starts with
        // whatever locale was already set.
        try {
            Locale locale = new Locale("fa_FA");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ignored) {
        }
        setContentView(R.layout.main_activity);
        // This Handler is created on the main thread, so work posted to it runs on the UI thread.
        uiHandler = new Handler();
        fetchCurrentLocation();
        pendingQueue = new MainActivity.StringQueue<>();
        // Must come after setContentView, because the bound views exist only once the layout is
        // inflated.
        ButterKnife.bind(this);
        MainActivityComponent build = DaggerMainActivityComponent.builder().mainActivityModule(new MainActivityModule(this)).appComponent(teltenoApplication.getApp(this).appComponent).build();
        this.itemAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideup);
        this.slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_anim);
        this.slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        // travelManager and rideRequester are used right after this call and in the listeners
        // below. They are expected to be filled by this injection, so keep it ahead of those uses.
        build.inject(this);
        isFestival = travelManager.isFestival();
        this.dialogHelper = new DialogManager2(this);
        EventHub.getInstance().setRefreshListener(this);
        EventHub.getInstance().setEndListener(this);
        this.userManager = new NotificationHelper(this);
        this.appInstance = (teltenoApplication) teltenoApplication.getAppContext();
        this.shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        this.bottomArrowAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_arrow_shake);
        this.searchAdapter = new AddressListAdapter(this, R.layout.search_row, new ArrayList<>());
        setupClickListeners();
        startLoading();
        // This activity is passed in as both the connection callback and the failure listener.
        this.googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        initMap();
        EventHub.getInstance().setMessageListener(this);
        this.loadingDialog3 = new LoadingDialog(this);
        this.loadingDialog2 = new LoadingProgressDialog(this, 0).cancelable(false);
        loadUserAvatar();


        // When the callback that takes only a view fires, the avatar, wallet, name and profile are
        // fetched again each time rather than cached.
        this.mDrawerLayout.a(new DrawerLayout.c_2() {
            @Override
            public void a(View drawerView) {
                loadUserAvatar();
                rideRequester.requestWallet(1);
                drawer_user_name.setText(travelManager.getName());
                rideRequester.fetchUserProfile(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        com.google.a.m response = (com.google.a.m) objects[0];
                        // The value is saved in travelManager and copied into isFestival. The
                        // drawer list is then rebuilt so it shows the new value.
                        travelManager.setFestival(response.b("festival").g());
                        isFestival = response.b("festival").g();
                        setupDrawerList();
                    }

                    // On error the stored flag and the drawer list stay as they were.
                    @Override
                    public void onError(String error) {

                    }
                });
            }

            @Override
            public void a(int state) {

            }

            @Override
            public void b(View drawerView) {

            }

            @Override
            public void a(View drawerView, float offset) {

            }
        });
        // Builds the drawer list once at start from the stored festival flag. It is rebuilt again
        // after each successful profile fetch.
        setupDrawerList();
        rideRequester.refreshTaxiMarkers();
        loadSupportData();
    }

    private void loadSupportData() {
        rideRequester.fetchUserInfo(new ResponseCallback() {
            @Override
            public void onSuccess(Object... objects) {
                com.google.a.m respo = (com.google.a.m) objects[0];
                // The support phone number is stored only when result is true. Otherwise, and on
                // error, any number stored earlier is kept.
                if (respo.b("result").g()) {
                    com.google.a.m supportData = respo.d("support_data");
                    travelManager.setSupportPhoneNumber(supportData.b("passenger_support").c());
                }

            }

            @Override
            public void onError(String str) {

            }
        });

    }

    public void onAddressSelected(String name, double lat, double lng, String address) {
        // getCurrentFocus returns null when no view has focus, so the keyboard is hidden only when
        // a focused view exists.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // Clearing the search box and list is best effort. An exception here does not stop the
        // selection from going on.
        try {
            this.searchInput.setText("");
            this.searchList.setAdapter(null);
        } catch (Exception e) {
        }
        // The progress view is shown before the camera moves, and it stays shown even if a later
        // step fails.
        setProgressVisible(true);

        removeDestinationPopup();
        try {
            // The camera moves to zoom 12 for every target. If this throws, neither the city nor
            // the address text is updated.
            mapController.moveCamera(new LatLng(lat, lng), 12);
            // addressTarget 0 fills the origin and 1 fills the destination. Any other value only
            // moves the camera. The short name goes to addressText, while the full address string
            // is kept in the city field.
            if (this.addressTarget == 0) {
                originCity = address;
                if (addressText != null) {
                    addressText.setText(name);
                }
            } else if (this.addressTarget == 1) {
                destinationCity = address;
                if (addressText != null) {
                    addressText.setText(name);
                }
            }
        } catch (Exception ignored2) {
        }
    }

}
