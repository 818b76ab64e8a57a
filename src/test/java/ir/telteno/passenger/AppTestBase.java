package ir.telteno.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.socket.client.Socket;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app against the stand-in backend on the port the build gives in telteno.serverUrl.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static final Backend backend = startBackend();

    private static Backend startBackend() {
        try {
            return Backend.start(URI.create(System.getProperty("telteno.serverUrl")).getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Activities this test created: the EventBus and the backend outlive the test, so none may go on listening. */
    private final List<Activity> created = new ArrayList<>();

    /** Every test starts with the backend's drivers free and no trips. */
    @Before
    public void resetBackend() throws IOException {
        backend.reset();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * Runs what the last taps posted (ButterKnife's clicks stay off, app-wide, until its posted
     * re-enable runs); then screens a test left open stop receiving events, and the app's socket closes.
     */
    @After
    public void leaveOpenScreens() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : created) {
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
        Socket socket = teltenoApplication.getInstance().getSocket();
        if (socket != null) {
            socket.close();
        }
    }

    /** A POST to the backend as the app makes it; form holds name, value pairs. */
    protected static JsonObject post(String method, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(backend.url() + "/" + method).post(body.build()).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** Registers a passenger with the backend and stores it as the signed-in one; returns its customer_data. */
    protected static JsonObject signIn(String phone) throws IOException {
        post("register", "phone_number", phone, "name", "Sara", "caller_number", "", "email", "");
        JsonObject data = post("checkVerificationCode", "phone_number", phone, "verification_code", backend.smsCode(phone))
                .getAsJsonObject("result").getAsJsonObject("customer_data");
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setOldRemoved(true);
        prefs.setId(data.get("_id").getAsString());
        prefs.setToken(data.get("token").getAsString());
        prefs.setName(data.get("name").getAsString());
        return data;
    }

    /** Runs the main looper until the condition holds; network replies come on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Text of the latest toast: the app's custom one (ToastHelper) or a plain one; null when none. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() != null ? ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static NetworkInfo network;

    /** Takes the device off line (true) or back on line (false), as the app's NetworkChecker sees it. */
    protected static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off) {
            network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    /** Grants the location permission and gives the device a GPS fix there; returns the LocationManager. */
    protected static LocationManager locateAt(double lat, double lan) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lan);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        return lm;
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
