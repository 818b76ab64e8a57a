// Stand-in for com.github.lzyzsd:circleprogress CircleProgress (not served): a circle filled from
// the bottom up to the progress, with the percentage in the middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    private int progress;
    private float textSize = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgress(Context context) {
        super(context);
    }

    /**
     * In this stub the attribute set goes only to View, so layout XML cannot set colors or text
     * size, unlike the library's CircleProgress, which reads its own styled attributes for them.
     */
    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        canvas.save();
        canvas.clipRect(0, cy + r - 2 * r * Math.min(progress, 100) / 100f, getWidth(), getHeight());
        paint.setColor(Color.rgb(56, 142, 60));
        canvas.drawCircle(cx, cy, r, paint);
        canvas.restore();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
