/*
 * Edit text that applies an asset font on construction. Both attribute-set constructors read the
 * bold flag of the BoldTextView styleable and pick Medium or Light, while the context-only
 * constructor always uses Light.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import ir.telteno.passenger.Attrs;

public class CustomeEditText extends AppCompatEditText {

    public CustomeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Attrs.Styleable.BoldTextView, 0, 0);

        // Index 1 of the styleable, defaulting to true, so a field without the flag gets Medium.
        // The three-argument form reads the same flag but passes 0 rather than defStyle when
        // resolving it.
        boolean isBold = styledAttrs.getBoolean(1, true);

        applyWeight(isBold);

        // The TypedArray is recycled once the flag is read and must not be touched afterwards.
        styledAttrs.recycle();
    }

    public CustomeEditText(Context context) {
        super(context);
        applyLightFont();
    }

    public CustomeEditText(Context context, AttributeSet atts) {

        super(context, atts);

        TypedArray styledAttrs = context.obtainStyledAttributes(atts, Attrs.Styleable.BoldTextView, 0, 0);

        boolean isBold = styledAttrs.getBoolean(1, true);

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
}
