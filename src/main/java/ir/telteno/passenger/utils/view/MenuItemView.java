package ir.telteno.passenger.utils.view;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.Gravity;

import ir.telteno.passenger.utils.BoldTextView;

/**
 * One row of the drawer menu: a label with its icon on the right.
 */
public class MenuItemView extends BoldTextView {
    public MenuItemView(Context context) {
        super(context);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setCompoundDrawablePadding(pad);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public void setItem(String label, VectorDrawableCompat icon) {
        setText(label);
        setIcon(icon);
    }
}
