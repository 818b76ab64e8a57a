/*
 * Plays a short vibration on request, but only while the system haptic-feedback setting is on and
 * at most once per 125 ms. start() fetches the vibrator, reads the setting and registers an
 * observer that re-reads it whenever it changes. stop() drops the vibrator and unregisters that
 * observer. vibrate() does nothing before start() or after stop(), so calls to it must fall
 * between the two.
 */
package ir.telteno.passenger.datepicker;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

public class HapticFeedbackHelper {
    /**
     * A missing setting reads as the default 0 and so counts as disabled.
     */
    private static boolean isHapticFeedbackEnabled(Context context) {
        //noinspection deprecation
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }
    private Vibrator vibrator;
    /**
     * Uptime of the last vibration that actually fired; starting at 0 lets the first call through.
     */
    private long lastVibrateTime;
    private boolean hapticEnabled;

    private final Context context;
    private final ContentObserver settingsObserver;

    public HapticFeedbackHelper(Context context) {
        this.context = context;
        settingsObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                hapticEnabled = isHapticFeedbackEnabled(HapticFeedbackHelper.this.context);
            }
        };
    }

    public void start() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        hapticEnabled = isHapticFeedbackEnabled(context);

        //noinspection deprecation
        final Uri hapticSetting = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
        context.getContentResolver().registerContentObserver(hapticSetting, false, settingsObserver);
    }

    public void stop() {
        vibrator = null;
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    public void vibrate() {
        if (vibrator != null && hapticEnabled) {
            final long now = SystemClock.uptimeMillis();

            // Make sure we don't vibrate too quickly
            if (now - lastVibrateTime >= 125L) {
                vibrator.vibrate(5L);
                lastVibrateTime = now;
            }
        }
    }
}
