// Stand-in for com.isseiaoki:simplecropview CropImageView (not served): shows the bitmap it holds
// with the centred square frame, crops that square and rotates the bitmap clockwise.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the bitmap under a fixed, centred square frame; unlike the library's frame, this one
 * cannot be dragged or resized, so a crop always takes that square.
 */
public class CropImageView extends ImageView {

    public enum CropMode { SQUARE }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_270D(270);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap bitmap;
    private int overlayColor = 0xAA000000, frameColor = 0xFFFFFFFF, handleColor = 0xFFFFFFFF, guideColor = 0xAAFFFFFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    // The frame is always the square on the bitmap's short side, so mode and minimum size change nothing.
    public void setCropMode(CropMode mode) {
    }

    public void setMinFrameSizeInDp(int minFrameSizeInDp) {
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The largest centred square of the held bitmap, or null when none is held. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF((bitmap.getWidth() - side) / 2f, (bitmap.getHeight() - side) / 2f, 0, 0);
        frame.right = frame.left + side;
        frame.bottom = frame.top + side;
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        Path overlay = new Path();
        overlay.setFillType(Path.FillType.EVEN_ODD);
        overlay.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        overlay.addRect(frame, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawPath(overlay, paint);
        paint.setColor(guideColor);
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(frame.left + frame.width() * i / 3, frame.top, frame.left + frame.width() * i / 3, frame.bottom, paint);
            canvas.drawLine(frame.left, frame.top + frame.height() * i / 3, frame.right, frame.top + frame.height() * i / 3, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(handleColor);
        for (float x : new float[]{frame.left, frame.right})
            for (float y : new float[]{frame.top, frame.bottom})
                canvas.drawCircle(x, y, 12, paint);
    }
}
