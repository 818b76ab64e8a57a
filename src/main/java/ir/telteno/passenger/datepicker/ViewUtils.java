/*
 * Static helpers for the date picker: an accessibility announcement guarded by API level and null
 * checks, the length of a Persian month, and a scale pulse animation for a view.
 */
package ir.telteno.passenger.datepicker;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.View;

import ir.telteno.passenger.datepicker.calendar.PersianCalendarUtils;

public class ViewUtils {
    /**
     * True on API 16 and above, where View.announceForAccessibility exists.
     */
    public static boolean isAccessibilityAvailable() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    @SuppressLint("NewApi")
    public static void announceForAccessibility(View view, CharSequence message) {
        if (isAccessibilityAvailable()) {
            if (view != null && message != null) {
                view.announceForAccessibility(message);
            }
        }
    }
    /**
     * Month is zero-based: indices 0 to 5 give 31 days, 6 to 10 give 30, and 11 gives 30 in a leap
     * year and 29 otherwise, per PersianCalendarUtils.isLeapYear.
     */
    public static int daysInMonth(int month, int year) {
        if (month < 6) {
            return 31;
        } else if (month < 11) {
            return 30;
        } else {
            if (PersianCalendarUtils.isLeapYear(year)) {
                return 30;
            } else {
                return 29;
            }
        }
    }

    /**
     * The view scales from 1 to scaleFrom at 27.5% of the run, to scaleTo at 69% and back to 1 at
     * the end; over 544 ms those points fall near 150 ms and 375 ms. The caller must start the
     * returned animator.
     */
    public static ObjectAnimator createPulseAnimator(View target, float scaleFrom, float scaleTo) {
        Keyframe k0 = Keyframe.ofFloat(0, 1);
        Keyframe k1 = Keyframe.ofFloat(0.275f, scaleFrom);
        Keyframe k2 = Keyframe.ofFloat(0.69f, scaleTo);
        Keyframe k3 = Keyframe.ofFloat(1, 1);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", k0, k1, k2, k3);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", k0, k1, k2, k3);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);
        animator.setDuration(544);

        return animator;
      }
}
