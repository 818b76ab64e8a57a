package ir.telteno.passenger.Drawer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the drawer-page list tests share: open a page, pull, go offline, read the toast. */
public abstract class DrawerListTestBase extends AppTestBase {

    /** The signed-in passenger's customer_id and token, as the backend's forms take them. */
    protected static String[] auth;

    protected static JsonObject signInAs(String phone) throws Exception {
        JsonObject c = signIn(phone);
        auth = new String[]{"customer_id", c.get("_id").getAsString(), "token", c.get("token").getAsString()};
        return c;
    }

    /** A POST as the signed-in passenger. */
    protected static JsonObject call(String method, String... form) throws Exception {
        String[] all = new String[auth.length + form.length];
        System.arraycopy(auth, 0, all, 0, auth.length);
        System.arraycopy(form, 0, all, auth.length, form.length);
        return post(method, all);
    }

    /** DrawerActivity as the main screen starts it for a drawer row. */
    protected static DrawerActivity open(String tag, Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class).putExtra("replaced_fragment", tag);
        if (extras != null) i.putExtras(extras);
        return Robolectric.buildActivity(DrawerActivity.class, i).setup().get();
    }

    /** A finger drag over the view by dy pixels (positive: down), then let go. */
    protected static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y + dy * k / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * On the offline view: a retry while still offline keeps it, then one back on line goes on.
     * Returns that view.
     */
    protected static View retryOffline(DrawerActivity a) {
        View network = a.findViewById(R.id.relative_network);
        assertEquals(View.VISIBLE, network.getVisibility());
        network.performClick();
        assertEquals(View.VISIBLE, network.getVisibility());
        offline(false);
        network.performClick();
        return network;
    }
}
