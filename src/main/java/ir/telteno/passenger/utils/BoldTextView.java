/*
 * Text view that sets an asset font at construction. The attribute-set constructor reads a bold
 * flag and an optional icon from the BoldTextView styleable, while the other two always use the
 * Light font. Each call loads a new Typeface from assets.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ir.telteno.passenger.Attrs;

public class BoldTextView extends AppCompatTextView {

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyLightFont();
    }

    public BoldTextView(Context context) {
        super(context);
        applyLightFont();
    }

    public BoldTextView(Context context, AttributeSet atts) {

        super(context, atts);

        TypedArray styledAttrs = context.obtainStyledAttributes(atts, Attrs.Styleable.BoldTextView, 0, 0);

        // Index 1 is the bold flag and index 0 the icon resource. Bold defaults to true, so an XML
        // view without the flag gets the Medium font; an icon id of 0 means no icon.
        boolean isBold = styledAttrs.getBoolean(1, true);
        int iconResId = styledAttrs.getResourceId(0, 0);

        if ( iconResId != 0 ) {
            setIcon( VectorDrawableCompat.create(getResources(), iconResId, null) );
        }

        applyWeight(isBold);

        styledAttrs.recycle();
    }

    public void applyWeight(boolean isBold) {
        if (isBold) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "IRANSansMobile_Medium.ttf"));
        } else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "IRANSansMobile_Light.ttf"));
        }
    }

    public void applyLightFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "IRANSansMobile_Light.ttf"));
    }

    /**
     * Places the drawable in the right slot at its own size; any Throwable, errors included, is
     * only logged.
     */
    public void setIcon(VectorDrawableCompat drawable) {
        try {
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
