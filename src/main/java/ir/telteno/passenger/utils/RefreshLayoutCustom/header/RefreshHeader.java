package ir.telteno.passenger.utils.RefreshLayoutCustom.header;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The strip shown above the content while it is pulled down or refreshing: a spinner on a
 * coloured band. The primary colour is the band, the accent colour the spinner.
 */
public class RefreshHeader extends FrameLayout {
    private final ProgressBar spinner;

    public RefreshHeader(Context context) {
        super(context);
        spinner = new ProgressBar(context);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setPrimaryColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        spinner.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
