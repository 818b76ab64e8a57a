/*
 * Button that applies an asset font on construction. The attribute-set constructor picks Medium or
 * Light from the bold flag, while the other two constructors always use Light.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import ir.telteno.passenger.Attrs;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyLightFont();
    }

    public CustomButton(Context context) {
        super(context);
        applyLightFont();
    }

    public CustomButton(Context context, AttributeSet atts) {

        super(context, atts);

        // Reuses the BoldTextView styleable and reads only index 1, defaulting to true, so XML
        // buttons are Medium unless the flag is false; no icon is read.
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
