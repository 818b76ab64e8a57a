package ir.telteno.passenger.utils;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A Disposable container that can hold onto multiple other Disposables by key and offers
 * add/remove features.
 */
public final class CompositeDisposable implements Disposable {

    /**
     * Null both before the first add and after dispose.
     */
    HashMap<String, Disposable> disposables;
    volatile boolean disposed;

    @Override
    public void dispose() {
        // This unlocked check is a fast path. The check under the lock ensures only one caller
        // takes the map.
        if (disposed) {
            return;
        }
        HashMap<String, Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            set = disposables;
            disposables = null;
        }

        // Runs outside the lock, so no dispose callback executes while this monitor is held.
        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Adds a Disposable to this container or disposes it if the
     * container has been disposed. A not yet disposed Disposable already
     * stored under the same key is disposed first.
     *
     * @param key the key to store the Disposable under
     * @param d the Disposable to add, not null
     * @return true if successful, false if this container has been disposed
     * @throws NullPointerException if {@code d} is null
     */
    public synchronized boolean add(String key, Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        // A live Disposable already stored under the key is disposed before it is replaced.
        if (disposables != null && disposables.containsKey(key) && !disposables.get(key).isDisposed()) {
            disposables.get(key).dispose();
        }
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {

                    HashMap<String, Disposable> set = disposables;
                    if (set == null) {
                        set = new HashMap<>();
                        disposables = set;
                    }
                    set.put(key, d);
                    return true;
                }
            }
        }
        // Reached only once the container is disposed, so d is released instead of stored.
        d.dispose();
        return false;
    }

    /**
     * Disposes the entry under key, but the entry stays in the map, so contains still returns true
     * for it.
     */
    public synchronized boolean remove(String key) {
        if (contains(key)) {
            disposables.get(key).dispose();
            return true;
        } else
            return false;
    }

    /**
     * Returns true if this container has not been disposed and holds a Disposable
     * under the given key.
     *
     * @return true if a Disposable is stored under the key
     */
    public boolean contains(String key) {
        // A null key throws NullPointerException.
        ObjectHelper.requireNonNull(key, "Disposable item is null");

        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            HashMap<String, Disposable> set = disposables;
            if (set != null && set.containsKey(key)) {
                return true;
            }

            return false;
        }
    }

    /**
     * Disposes the contents of the HashMap, collecting the Throwables thrown
     * and rethrowing them afterwards.
     *
     * @param set the HashMap instance to dispose elements of
     */
    void disposeAll(HashMap<String, Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        // Keys are copied first so the loop does not walk the live key set.
        Object[] array = set.keySet().toArray();
        for (Object o : array) {
            if (set.get(o) instanceof Disposable) {
                try {
                    set.get(o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }
        // Every entry is disposed even if some throw. A single failure is rethrown alone, and
        // several are wrapped in a CompositeException.
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
}
