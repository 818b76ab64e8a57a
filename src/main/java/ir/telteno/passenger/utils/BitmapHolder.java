/*
 * Keeps a single Bitmap in a static field that any code in the process can read or replace.
 */
package ir.telteno.passenger.utils;

import android.graphics.Bitmap;

public class BitmapHolder {

    public static Bitmap bitmap;
}
