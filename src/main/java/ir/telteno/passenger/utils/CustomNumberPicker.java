/*
 * Number picker that sets the Medium asset font on both its editable field and the paint used to
 * draw the wheel, reaching them through reflection on NumberPicker's private fields.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "IRANSansMobile_Medium.ttf");
        try {
            Class<?> numberPickerClass = Class.forName("android.widget.NumberPicker");
            try {

                // If either field is missing on the running platform, or access is refused, the
                // exception is printed and the picker keeps its default font.
                Field mInputText = numberPickerClass.getDeclaredField("mInputText");
                Field mSelectorWheelPaint = numberPickerClass.getDeclaredField("mSelectorWheelPaint");
                mInputText.setAccessible(true);
                mSelectorWheelPaint.setAccessible(true);

                // Both objects are read from this instance, which super has already built.
                try {
                    ((EditText) mInputText.get(this)).setTypeface(typeface);
                    ((Paint) mSelectorWheelPaint.get(this)).setTypeface(typeface);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
