package ir.telteno.passenger.MainPage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps the main-screen tests share: open the map screen, open the drawer, read toasts and dialogs. */
public abstract class MapScreenSteps extends AppTestBase {

    /** Signs the passenger in and starts MainActivity until its start-up overlay is gone. */
    static ActivityController<MainActivity> launch(String phone) throws Exception {
        signIn(phone);
        return start();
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
