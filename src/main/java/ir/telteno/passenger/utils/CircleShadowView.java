/*
 * Draws a filled circle of a given color with a drop shadow, and forwards its animation start and
 * end to a listener set with setAnimationListener. On Lollipop and later the shadow comes from
 * view elevation. On older versions the constructor builds a ShadowOvalShape that paints a
 * gradient ring around the circle, switches to a software layer so the paint's shadow layer is
 * drawn, and pads the view. onMeasure then enlarges the measured size by the shadow on both sides.
 */
package ir.telteno.passenger.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class CircleShadowView extends ImageView {
    /**
     * Shadow width in pixels, derived from 3.5 dp; read by onMeasure and by the ShadowOvalShape.
     */
    private int shadowRadius;
    private Animation.AnimationListener animationListener;

    public CircleShadowView(Context context, int color, float radius) {
        super(context);
        float density = this.getContext().getResources().getDisplayMetrics().density;
        // For example, radius 20 at density 2 gives an 80 px diameter.
        int diameter = (int) (radius * density * 2); //convert dp to density pixel (needed for the shadow size)

        // At density 2 the cast truncates 3.5 to a 3 px downward offset, while shadowRadius
        // becomes 7 px.
        int shadowYOffset = (int) (1.75f * density);
        int shadowXOffset = (int) (0.0f * density);

        shadowRadius = (int) (3.5f * density);

        ShapeDrawable shapeDrawable;
        if (isLollipop()) {
            shapeDrawable = new ShapeDrawable(new OvalShape());
            // Elevation draws the shadow here, so no padding or size change is applied; at density
            // 2 it is 8 px.
            ViewCompat.setElevation(this, 4 * density);
        } else {
            //the shape drawable to which apply the shadow
            ShadowOvalShape mPaddedBackgroundShape = new ShadowOvalShape(shadowRadius,
                    diameter);
            shapeDrawable = new ShapeDrawable(mPaddedBackgroundShape);
            //disable hw acceleration (otherwise shadow won't be visible)
            ViewCompat.setLayerType(this,
                    View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
            //apply the shadow
            shapeDrawable.getPaint().setShadowLayer(shadowRadius,
                    shadowXOffset, shadowYOffset, 0x1E000000);
            //add some padding to avoid the shadow being cropped
            setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
        }

        //set the background color
        shapeDrawable.getPaint().setColor(color);
        // Both branches end here, so either the shadow shape or the plain oval, in the given
        // color, becomes the view's background.
        setBackgroundDrawable(shapeDrawable);
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Pre-Lollipop views grow by 2 × shadowRadius, so at density 2 a measured 80 px becomes 94
        // px.
        if (!isLollipop()) {
            // add shadow padding
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
        }
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The argument is resolved as a color resource id rather than a color value, and only a
        // ShapeDrawable background is recolored; any other background leaves the call without
        // effect.
        if (getBackground() instanceof ShapeDrawable) {
            final Resources res = getResources();
            ((ShapeDrawable) getBackground()).getPaint().setColor(res.getColor(color));
        }
    }

    private class ShadowOvalShape extends OvalShape {
        // shadow width, also the RadialGradient's radius
        private int radius;
        private Paint shadowPaint = new Paint();
        private int diameter;
        private RadialGradient gradient;

        /**
         * @param radius width of the shadow drawn around the circle
         * @param width  width of the desired circle
         */
        public ShadowOvalShape(int radius, int width) {
            this.radius = radius;
            this.diameter = width;
            // The gradient fades from translucent black to transparent over the shadow width,
            // centred at (diameter/2, diameter/2); CLAMP keeps the edge colors beyond that radius.
            gradient = new RadialGradient(
                    this.diameter / 2, this.diameter / 2, this.radius,
                    new int[]{0x3D000000, Color.TRANSPARENT},
                    null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircleShadowView.this.getWidth();
            final int viewHeight = CircleShadowView.this.getHeight();
            float left = viewWidth / 2;
            float top = viewHeight / 2;
            //draw the shadow
            canvas.drawCircle(left, top, this.diameter / 2 + this.radius, shadowPaint);
            //draw the circle
            canvas.drawCircle(left, top, this.diameter / 2, paint);
        }
    }
}
