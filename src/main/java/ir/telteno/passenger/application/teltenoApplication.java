/*
 * Sets up process-wide state when the app starts and keeps a socket.io connection in step with the
 * stored session. onCreate() builds the AppComponent, registers crash reporting and push
 * notifications, and publishes static handles (instance, Context, inflater). It then opens the
 * socket on the certificate-checking OkHttp client and attaches connection listeners. On each
 * connect, the stored preferences decide which reconnect event to emit. Trip updates flow through
 * dispatchTrip() to EventHub once the service flag and the main-screen flag allow it.
 */
package ir.telteno.passenger.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.services.KcmService;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.FontReplacer;
import ir.telteno.passenger.utils.NetworkChecker;
import ir.telteno.passenger.utils.RialTextView;
import ir.telteno.passenger.utils.ToastHelper;
import ir.telteno.passenger.utils.socket.ResponseCallback;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class teltenoApplication extends MultiDexApplication {
        public static final String TAG = "teltenoApplication";
        public static LayoutInflater layoutInflater;
        private static Context appContext;
        public static boolean connected = false;
        public static boolean serviceRunning = false;

        public static boolean sessionActive =  false;
        public static boolean appVisible = false;
        public static boolean driverMode = false;
        public static boolean inForeground = false;

        /**
         * Read once when the class loads, from the telteno.serverUrl system property, falling back
         * to the built-in default address.
         */
        public static String serverUrl = System.getProperty("telteno.serverUrl", "https://demo.server.example:443");

    public AppComponent appComponent;

    CompositeDisposable compositeDisposable = new CompositeDisposable();

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    IntentFilter intentFilter;

    public RialTextView rialTextView;


    private static teltenoApplication instance;

        public NetworkChecker networkChecker;


    private Socket socket;

        public Socket getSocket() {
        return socket;
    }

    /**
     * Null until onCreate() has run; startSession(), endSession() and dispatchTrip() depend on it
     * being set.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the object stored in onCreate(), so it is null if called before the application has
     * been created.
     */
    public static synchronized teltenoApplication getInstance() {
        return instance;
    }

    public void cancelPendingRequests(String key)
    {
        if (compositeDisposable != null)
        compositeDisposable.remove(key);
    }

        @Override
        public void onCreate() {
            super.onCreate();

            Fabric.with(this, new Crashlytics());


            appComponent = AppComponentImpl.builder()
                    .applicationModule(new ApplicationModule(this))
                    .build();
            net.hockeyapp.android.CrashManager.register(this);

            // Registers ServiceStopReceiver for the action string below with the default category;
            // any local broadcast of that action, such as the one sent further down, stops
            // KcmService. Failures are swallowed so startup continues.
            try {
                intentFilter = new IntentFilter();
                intentFilter.addAction("salam");
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            BroadcastReceiver stoppedReceiver = new ServiceStopReceiver();
                broadcastManager.registerReceiver(stoppedReceiver, intentFilter);

            } catch (Throwable ignored) {
            }
            OneSignal.Builder builder = OneSignal.startInit(this);
            builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
            // Assigned before the socket listeners are attached, since the connect handler reads
            // it.
            sessionManager = new AppPreferences(this);
            networkChecker = new NetworkChecker(getApplicationContext());
            instance = this;
            appContext = getApplicationContext();
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            rialTextView = new RialTextView(getApplicationContext());

            new FontReplacer().setAllFonts(appContext, "IRANSansMobile_Light.ttf");

            // Socket.io is given the certificate-checking client for both HTTP polling and
            // WebSocket transport, both as the process default and in these options, so the socket
            // trusts the same bundled certificate as the API calls.
            IO.setDefaultOkHttpWebSocketFactory(appComponent.getOkHttpClient());
            IO.setDefaultOkHttpCallFactory(appComponent.getOkHttpClient());
            IO.Options options = new IO.Options();
            options.callFactory = appComponent.getOkHttpClient();
            options.webSocketFactory = appComponent.getOkHttpClient();
            // With reconnection on, the connect listener below can run again after each successful
            // reconnect, re-sending the reconnect events.
            options.reconnection = true;
            try {
                socket = IO.socket(serverUrl, options);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            socket.connect();


        // When no screen is visible, this broadcast reaches the receiver registered above, which
        // stops KcmService.
        if (!isAppVisible()) {
            try {
                Intent intent = new Intent();
                intent.setAction("salam");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } catch (Throwable ignored) {
            }
        }

        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                connected = true;
                // A notify id of 0 is treated as none, so customer-connected is emitted only when
                // one is stored.
                if (sessionManager.getNotifyId() != 0) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("current_id", sessionManager.getNotifyId());
                        data.put("token", sessionManager.getToken());
                        data.put("customer_id", sessionManager.getId());

                    } catch (JSONException ignored) {

                    }
                    socket.emit("customer-connected", data);
                }

                // A stored travel id means a trip is in progress; the branch then depends on
                // whether the main screen is showing, and with no id the end of trips is
                // dispatched instead.
                if (sessionManager.getTravelId() != null) {
                    //there is active trip
                    if (sessionManager.isMainActivityShowing()) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("travel_id", sessionManager.getTravelId());
                            data.put("token", sessionManager.getToken());
                            data.put("customer_id", sessionManager.getId());

                        } catch (JSONException ignored) {

                        }
                        // Only this variant asks for a reply: the acknowledgement's first argument
                        // must be a JSONObject with travel_data and taxi_data objects, and its
                        // travel_data state is forwarded as a state change. If either key or the
                        // state is missing, JSONException is swallowed and nothing is dispatched.
                        socket.emit("customer_opened_reconnect", data, new ResponseCallback() {
                            @SuppressLint("LongLogTag")
                            @Override
                            public void onResponse(Object... args) {

                                if (args[0] != null) {
                                    try {
                                        JSONObject travelData = ((JSONObject) args[0]).getJSONObject("travel_data");
                                        JSONObject taxiData = ((JSONObject) args[0]).getJSONObject("taxi_data");
                                        String newState = travelData.getString("state");
                                        sessionManager.getTravelState();
                                        dispatchTrip(DISPATCH_TRIP_STATE_CHANGED, newState, travelData, taxiData);
                                    } catch (JSONException ignored) {
                                    }
                                }

                                return;
                            }

                            @Override
                            public void onFailure() {

                            }

                        });
                    } else {
                        // With the main screen closed, the locally stored travel state is sent as
                        // well and no reply is awaited.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("travel_id", sessionManager.getTravelId());
                            data.put("travel_state", sessionManager.getTravelState());
                            data.put("token", sessionManager.getToken());
                            data.put("customer_id", sessionManager.getId());

                        } catch (JSONException ignored) {

                        }
                        socket.emit("customer_closed_reconnect", data);
                    }

                } else {
                    //no active trip
                    dispatchTrip(DISPATCH_NO_ACTIVE_TRIP, null, null, null);

                }


            }


        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // disconnect and connect_error both clear connected, while connect_timeout leaves
                // it unchanged.
                connected = false;

            }

        }).on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                connected = false;

            }

        }).on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

            }

        });

    }

    public static teltenoApplication getApp(Activity activity) {

            // Works only when this class is the application declared for the app; any other
            // Application subclass makes the cast throw ClassCastException.
            return (teltenoApplication) activity.getApplication();
        }

        public NetworkChecker getNetworkChecker() {
            return networkChecker;
        }


        @Override
        public void onTerminate() {

            super.onTerminate();
        }


        public static final int DISPATCH_TRIP_STATE_CHANGED = 0;
        public static final int DISPATCH_NO_ACTIVE_TRIP = 1;

        /**
         * Marks the session active and stores that the main screen is showing, which is one of the
         * two conditions dispatchTrip() waits for.
         */
        public static void startSession() {
            sessionActive = true;
            AppPreferences prefs = new AppPreferences(getAppContext());
            prefs.setMainActivityShowing(true);

        }
        public AppPreferences getSessionManager() {
            return sessionManager;
        }

        public AppPreferences sessionManager;

        /**
         * Clears both the session flag and the stored main-screen flag; afterwards dispatchTrip()
         * holds back deliveries until startSession() sets it again.
         */
        public static void endSession() {
            sessionActive = false;
            AppPreferences prefs = new AppPreferences(getAppContext());
            prefs.setMainActivityShowing(false);
            // away from the main screen, trip events come as notifications (KcmService sets appVisible)
            if (!isAppVisible())
                getAppContext().startService(new Intent(getAppContext(), KcmService.class));

        }

        public static void enableDriverMode() {
            driverMode = true;
        }

        public static void disableDriverMode() {
            driverMode = false;
        }

        /**
         * serviceRunning is the other condition dispatchTrip() checks before delivering.
         */
        public static void enableForeground() {
            serviceRunning = true;
        }

        public static void disableForeground() {
            serviceRunning = false;
        }



        /**
         * Delivers a trip event to EventHub only when serviceRunning is true and the stored
         * main-screen flag is set; otherwise it reposts the same call on the main thread every 500
         * ms until both hold. For example, if enableForeground() runs 1.2 s after a state change
         * while the main screen is already showing, the attempts at 0, 0.5 and 1.0 s are deferred
         * and the one at 1.5 s delivers. The flag is reread from a new AppPreferences on each
         * attempt.
         */
        public void dispatchTrip(final int action, final String state, final JSONObject travelData, final JSONObject taxiData) {
            if (serviceRunning && (new AppPreferences(getAppContext()).isMainActivityShowing() == true)) {
                // DISPATCH_TRIP_STATE_CHANGED forwards the new state with both data objects;
                // DISPATCH_NO_ACTIVE_TRIP only calls notifyEnd(), and other action values are
                // dropped.
                if (action == DISPATCH_TRIP_STATE_CHANGED)
                    EventHub.getInstance().dispatchMessage(state, travelData, taxiData, true);
                if (action == DISPATCH_NO_ACTIVE_TRIP)
                    EventHub.getInstance().notifyEnd();

            } else {

                // retry until the service is running and the main screen is shown
                final Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchTrip(action, state, travelData, taxiData);
                    }
                }, 500);

            }

        }

        public RialTextView getRialTextView() {
            return rialTextView;
        }

        public void showMessage(String message, Activity activity) {
            if (activity != null)
                ToastHelper.showToast(activity, message, true);
        }

        /**
         * Stops KcmService whenever the local broadcast registered in onCreate() arrives; errors
         * from stopService are swallowed.
         */
        public class ServiceStopReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Intent i = new Intent(context, KcmService.class);
                    context.stopService(i);
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * appVisible decides whether onCreate() sends the broadcast that stops KcmService and
         * whether endSession() starts it.
         */
        public static void setAppVisible(final boolean visible) {
            appVisible = visible;
        }

        public static boolean isAppVisible() {
            return appVisible;
        }

    }
