package ir.telteno.passenger.Drawer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ir.telteno.passenger.AppTestBase;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens a drawer page in DrawerActivity as MainActivity.openFragment does, and reads toasts. */
public abstract class DrawerPageTestBase extends AppTestBase {

    protected static ActivityController<DrawerActivity> open(String tag) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)
                .putExtra("replaced_fragment", tag).putExtra("addtobackstack", false);
        return Robolectric.buildActivity(DrawerActivity.class, i).setup();
    }

    /** waitFor, moving the clock on too: Picasso hands finished images over after a delay. */
    protected static void waitTicking(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
