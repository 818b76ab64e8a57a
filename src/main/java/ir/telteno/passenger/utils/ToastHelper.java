/*
 * Shows a toast built from the app's custom layout at the bottom of the screen, 20 px up, for the
 * long or short duration that lengthLong picks.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ir.telteno.passenger.R;

public class ToastHelper {
    public static void showToast(Context context, String msg, boolean lengthLong) {
        // Inflated with no parent because the Toast, not a view group, hosts the view.
        View toastView = LayoutInflater.from(context)
                .inflate(R.layout.toast_layout, null);
        ((TextView) toastView.findViewById(R.id.toast_text))
                .setText(msg);
        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 20);
        toast.setDuration(lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }
}
