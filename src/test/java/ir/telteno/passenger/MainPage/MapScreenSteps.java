package ir.telteno.passenger.MainPage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the main-screen tests share: open the map screen, open the drawer, read toasts and dialogs. */
public abstract class MapScreenSteps extends AppTestBase {

    /** Signs the passenger in and starts MainActivity until its start-up overlay is gone. */
    static ActivityController<MainActivity> launch(String phone) throws Exception {
        freeDrivers();
        signIn(phone);
        return start();
    }

    /**
     * The backend is shared across the JVM and other tests leave drivers on trips, offline or
     * moved: their trips are cancelled and the drivers put back as data.json has them.
     */
    static void freeDrivers() throws IOException {
        JsonArray original;
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/backend/backend/data.json"), StandardCharsets.UTF_8)) {
            original = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("drivers");
        }
        synchronized (backend) {
            JsonArray live = backend.data.getAsJsonArray("drivers");
            for (int i = 0; i < live.size(); i++) {
                JsonObject driver = live.get(i).getAsJsonObject();
                if (driver.has("travel_id")) backend.cancel(driver.get("travel_id").getAsString());
                for (String key : original.get(i).getAsJsonObject().keySet()) driver.add(key, original.get(i).getAsJsonObject().get(key));
            }
        }
    }

    /** Starts MainActivity for the stored passenger until its start-up overlay is gone. */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().app_start_loading_layout.getVisibility() == View.GONE);
        return controller;
    }

    /**
     * Taps the hamburger. DrawerLayout slides a drawer in from computeScroll(), which only a drawn
     * frame calls and Robolectric draws none, so the test plays the frames.
     */
    static void openDrawer(MainActivity main) {
        main.findViewById(R.id.drawer_icon).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.mDrawerLayout.computeScroll();
            return main.mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
        });
    }

    /** Text of the latest toast: the app's custom one (ToastHelper) or a plain one. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() != null ? ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Texts of every toast shown so far in this test. */
    static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            out.add(t.getView() != null ? ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString() : null);
        return out;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
