/*
 * Shrinks a bitmap by a factor picked from its width, compresses the result as PNG and returns the
 * bytes as a Base64 string.
 */
package ir.telteno.passenger.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapEncoder {
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Both ratios start at 1, so bitmaps narrower than 800 px keep their size.
        float ratio_width = (float) width / (float) width;
        float ratio_height = (float) height / (float) height;

        // Height always takes the same factor as width, which keeps the aspect ratio: 1000x750
        // becomes 500x375, a 2000 px width is cut to a third, and 3000x2000 becomes 750x500.
        if (width >= 800 && width < 1400) {
            ratio_width = ((float) width / 2) / (float) width;
            ratio_height = ((float) height / 2) / (float) height;
        } else if (width >= 1400 && width < 2500) {
            ratio_width = ((float) width / 3) / (float) width;
            ratio_height = ((float) height / 3) / (float) height;
        } else if (width >= 2500) {
            ratio_width = ((float) width / 4) / (float) width;
            ratio_height = ((float) height / 4) / (float) height;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(ratio_width, ratio_height);

        Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        resized.compress(Bitmap.CompressFormat.PNG, 70, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }
}
