/*
 * Keeps one process-wide map from key string to Typeface, so each key builds its Typeface from the
 * app's assets only once and later calls with that key get back the stored instance.
 */
package ir.telteno.passenger.datepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class FontCache {
    private static final SimpleArrayMap<String, Typeface> typefaces = new SimpleArrayMap<>();

    /**
     * Synchronizing on the shared map makes the containsKey check and the put one step, so two
     * threads asking for a new key cannot both create and store a Typeface.
     */
    public static Typeface getTypeface(Context context, String path) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(path)) {
                final Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("IRANSansMobile_Medium.ttf", path));
                typefaces.put(path, typeface);
                return typeface;
            } else {
                return typefaces.get(path);
            }
        }
    }
}
