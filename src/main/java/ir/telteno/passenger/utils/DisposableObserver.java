package ir.telteno.passenger.utils;

import io.reactivex.Observer;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An abstract {@link Observer} that allows asynchronous cancellation of
 * its subscription and resource cleanup.
 */
public abstract class DisposableObserver<T> implements Observer<T>, Disposable {
    final AtomicReference<io.reactivex.disposables.Disposable> disposable = new AtomicReference<>();

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable d) {
        // onStart runs only when this call returns true for the incoming d.
        if (DisposableHelper.setOnce(this.disposable, d)) {
            onStart();
        }
    }

    @Override
    public final boolean isDisposed() {
        // Disposal is marked by the DISPOSED sentinel in the reference, not by a separate flag.
        return disposable.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(disposable);
    }

    /**
     * Called once the subscription has been set on this observer; override this
     * to perform initialization.
     */
    protected void onStart() {
    }
}
