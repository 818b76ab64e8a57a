package ir.telteno.passenger.utils.socket;

import android.os.Handler;
import android.os.Looper;

import io.socket.client.Ack;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ack of a socket emit: onResponse gets the server's answer (on the socket's thread); when none
 * comes within TIMEOUT_MS of creation, onFailure runs instead (on the main thread). Only one of
 * them runs. A callback this one holds (e.g. the caller's callback it forwards to) counts as
 * answered with it, so its own timeout stays silent.
 */
public abstract class ResponseCallback implements Ack {

    public static final long TIMEOUT_MS = 20000;

    private final AtomicBoolean answered = new AtomicBoolean(false);

    public ResponseCallback() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (claim())
                    onFailure();
            }
        }, TIMEOUT_MS);
    }

    @Override
    public void call(Object... args) {
        if (claim())
            onResponse(args);
    }

    private boolean claim() {
        if (!answered.compareAndSet(false, true))
            return false;
        for (Class<?> c = getClass(); c != ResponseCallback.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (ResponseCallback.class.isAssignableFrom(field.getType()))
                    try {
                        field.setAccessible(true);
                        ResponseCallback held = (ResponseCallback) field.get(this);
                        if (held != null)
                            held.claim();
                    } catch (IllegalAccessException ignored) {
                    }
        return true;
    }

    public abstract void onResponse(Object... args);

    public abstract void onFailure();
}
