/*
 * Moves a map marker smoothly from its last recorded position to a new one. initialize or
 * setPosition records the current coordinates. animateMove drops any pending start, then posts a
 * runnable that runs an 8-second eased animation, setting the rotation once and updating the
 * marker and the stored coordinates on every frame. Because the stored coordinates follow the
 * marker during an animation, a new animateMove starts from wherever the marker is at that moment.
 * cancel and remove discard a start that has not yet run and detach the frame listeners.
 */
package ir.telteno.passenger.map;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import ir.telteno.passenger.MainPage.MainActivity;

public class MarkerAnimator {

    /**
     * The last position set or reached by the marker; each animation starts from these values.
     */
    public double latitude;
    public double longitude;

    public Handler handler;
    public Marker marker;
    public Runnable animationStarter;
    ValueAnimator animator;

    /**
     * Reset for each animation so that the rotation is applied on the first frame only.
     */
    boolean initialized;

    /**
     * Moves the marker at once, with no animation, and records the point as the next starting
     * position.
     */
    public MarkerAnimator setPosition(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
        marker.setPosition(new LatLng(lat, lng));
        return this;
    }

    /**
     * Only stores the marker and the starting point; the marker itself is not moved.
     */
    public MarkerAnimator initialize(double initialLat, double initialLng, Marker marker) {
        this.latitude = initialLat;
        this.longitude = initialLng;
        this.marker = marker;
        return this;
    }

    public void animateMove(MainActivity mainActivity, double latTo, double lngTo, final float rotation) {

        // Drops a start that has not run yet and stops a running animation from updating the
        // marker; the old animator is not cancelled, only its listeners are removed.
        if (animationStarter != null && handler != null)
            handler.removeCallbacks(animationStarter);

        if (handler != null)
            handler = null;

        if (animationStarter != null)
            animationStarter = null;
        if (animator != null)
            animator.removeAllUpdateListeners();

        // The start point is read when the runnable runs, not when animateMove is called, so
        // frames that ran in between are taken into account.
        animationStarter = new Runnable() {
            @Override
            public void run() {
                animator = ValueAnimator.ofFloat(0, 1);
                // The fraction runs from 0 to 1 over 8000 ms; the accelerate-decelerate
                // interpolator makes the movement start and end slowly.
                animator.setDuration(8000);

                initialized = false;
                final LatLng start = new LatLng(latitude, longitude);

                animator.setInterpolator(new AccelerateDecelerateInterpolator());

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float fraction = valueAnimator.getAnimatedFraction();
                        if (!initialized) {
                            marker.setRotation(rotation);
                            initialized = true;
                        }

                        // Interpolates from where this move started: from 0 toward 10, fraction
                        // 0.6 gives 6.
                        LatLng newPos = interpolate(fraction, start, new LatLng(latTo, lngTo));
                        marker.setPosition(newPos);
                        latitude = newPos.latitude;
                        longitude = newPos.longitude;
                        // Anchors the icon at its middle so the rotation turns it around its
                        // center.
                        marker.setAnchor(0.5f, 0.5f);

                        // On the final frame the listener removes itself and the handler and
                        // runnable are cleared, so the next animateMove starts afresh.
                        if (fraction >= 1.0f) {
                            try {
                                valueAnimator.removeUpdateListener(this);
                                if (handler != null && animationStarter != null)
                                    handler.removeCallbacks(animationStarter);

                                if (handler != null)
                                    handler = null;
                                if (animationStarter != null)
                                    animationStarter = null;

                            } catch (Exception e) {

                            }
                        }
                    }
                });
                animator.start();
            }
        };

        // The handler is created on the calling thread's looper, so animateMove must be called
        // from a thread that has one, such as the main thread.
        if (handler == null)
            handler = new Handler();
        handler.post(animationStarter);
    }

    public void remove() {
        marker.remove();
        cancel();
    }

    public void cancel() {
        if (handler != null && animationStarter != null)
            handler.removeCallbacks(animationStarter);

        handler = null;
        animationStarter = null;
        if (animator != null)
            animator.removeAllUpdateListeners();
    }

    /**
     * Blends each coordinate linearly; from latitude 10 to 20 at fraction 0.25 gives 12.5.
     */
    public LatLng interpolate(float fraction, LatLng from, LatLng to) {
        double lat = (to.latitude - from.latitude) * fraction + from.latitude;
        double lng = (to.longitude - from.longitude) * fraction + from.longitude;
        return new LatLng(lat, lng);
    }
}
