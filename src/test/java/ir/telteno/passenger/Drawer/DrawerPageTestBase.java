package ir.telteno.passenger.Drawer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Opens a drawer page in DrawerActivity as MainActivity.openFragment does, and reads toasts. */
public abstract class DrawerPageTestBase extends AppTestBase {

    protected static ActivityController<DrawerActivity> open(String tag) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)
                .putExtra("replaced_fragment", tag).putExtra("addtobackstack", false);
        return Robolectric.buildActivity(DrawerActivity.class, i).setup();
    }

    /** Text of the latest toast (the app's ToastHelper view), or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Connects or cuts the device's network, as the app's NetworkChecker sees it. */
    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** waitFor, moving the clock on too: Picasso hands finished images over after a delay. */
    protected static void waitTicking(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
