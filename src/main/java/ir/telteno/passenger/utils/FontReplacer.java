/*
 * Replaces Android's built-in static Typeface fields through reflection, so text that uses those
 * system faces draws with a font loaded from assets.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontReplacer {
    public void setAllFonts(Context context, String typeFace){
        setFont(context , "SERIF" , typeFace);
        setFont(context , "MONOSPACE" , typeFace);
        setFont(context , "DEFAULT" , typeFace);
    }
    /**
     * field must be the name of a static Typeface field. Any failure, such as a missing asset or
     * field, is swallowed and the system font stays in place.
     */
    public void setFont(Context context , String field , String font){
        try{
            Typeface typeface = Typeface.createFromAsset(context.getAssets() , font);
            Field fontField = Typeface.class.getDeclaredField(field);
            // The field is not public, so access has to be forced before the static value can be
            // set on a null instance.
            fontField.setAccessible(true);
            fontField.set(null, typeface);
        }
        catch (Exception e){

        }

    }
}
