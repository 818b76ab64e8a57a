package ir.telteno.passenger.utils.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The round spinner shown while a search runs: the platform's indeterminate ProgressBar.
 */
public class RadialProgressView extends ProgressBar {
    public RadialProgressView(Context context) {
        super(context);
    }

    public RadialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
