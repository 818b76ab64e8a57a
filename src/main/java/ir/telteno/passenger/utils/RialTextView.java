/*
 * Bold text view for whole numbers that shows them with comma thousands separators while
 * remembering the text it was given. setText keeps the raw input and displays the grouped form;
 * getText and formatNumber apply the same grouping.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class RialTextView extends BoldTextView {

    public RialTextView(Context context) {
        super(context);
    }

    public RialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RialTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    String rawText;
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // rawText keeps the ungrouped input, e.g. "1500000", while the view shows "1,500,000".
        // Text that is not an int, such as "12.5" or a value past the int range, is shown
        // unchanged.
        rawText = text.toString();
        String out = text.toString();
        try {
            DecimalFormat formatter = new DecimalFormat("###,###,###,###");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // The grouping separator is set to a comma whatever the default locale uses.
            symbols.setGroupingSeparator(',');
            formatter.setDecimalFormatSymbols(symbols);
            out = formatter.format(Integer.parseInt(text.toString()));
        } catch (Exception e) {
        }
        super.setText(out, type);
    }

    public CharSequence formatNumber(String text){
        try {
            DecimalFormat formatter = new DecimalFormat("###,###,###,###");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator(',');
            formatter.setDecimalFormatSymbols(symbols);
            text = formatter.format(Integer.parseInt(text));
        } catch (Exception e) {
        }

        return text;
    }

    @Override
    public CharSequence getText() {
        // Returns the grouped form rebuilt from rawText, not the raw input, so reading back
        // "1500000" yields "1,500,000".
        String out = rawText.toString();
        try {
            DecimalFormat formatter = new DecimalFormat("###,###,###,###");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator(',');
            formatter.setDecimalFormatSymbols(symbols);
            out = formatter.format(Integer.parseInt(rawText.toString()));
        } catch (Exception e) {
        }
        return out;
    }
}
