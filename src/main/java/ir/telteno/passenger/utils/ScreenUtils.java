/*
 * Caches display density, display metrics, screen size in pixels and whether a hardware keyboard
 * is shown, all in static fields. updateScreenMetrics must run before dpToPx, because until then
 * density is 1 and every conversion returns the dp value rounded up.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    public static Point screenSize = new Point();
    public static float density = 1;
    public static boolean hardwareKeyboardVisible;

    /**
     * A null configuration falls back to the context's current one. Any exception is printed and
     * leaves the fields partly updated.
     */
    public static void updateScreenMetrics(Context ctx, Configuration configuration) {
        try {

            density = ctx.getResources().getDisplayMetrics().density;
            if (configuration == null)
                configuration = ctx.getResources().getConfiguration();
            // True only when the device has a keyboard and it is not hidden.
            hardwareKeyboardVisible = configuration.keyboard != Configuration.KEYBOARD_NOKEYS && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
            WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    display.getMetrics(displayMetrics);
                    display.getSize(screenSize);
                }
            }
            if (configuration.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
                // Example: screenWidthDp 360 at density 3 gives 1080. If the display reported
                // 1000, the difference of 80 exceeds 3 and the width becomes 1080. Differences of
                // 3 pixels or less keep the reported value.
                int newSize = (int)Math.ceil(configuration.screenWidthDp * ScreenUtils.density);
                if (Math.abs(screenSize.x - newSize) > 3) {
                    screenSize.x = newSize;
                }
            }
            if (configuration.screenHeightDp != Configuration.SCREEN_HEIGHT_DP_UNDEFINED) {
                int newSize = (int)Math.ceil(configuration.screenHeightDp * ScreenUtils.density);
                if (Math.abs(screenSize.y - newSize) > 3) {
                    screenSize.y = newSize;
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds up. Example: 10 dp at density 2.75 is 27.5, which returns 28. Zero returns 0 directly
     * without multiplying.
     */
    public static int dpToPx(float dp) {
        if (dp == 0) {
            return 0;
        }
        return (int) Math.ceil(density * dp);

    }
}
