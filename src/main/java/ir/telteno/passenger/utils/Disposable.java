package ir.telteno.passenger.utils;

/**
 * Represents a disposable resource.
 * <p>Two methods are exposed to enable the consumer to release the resource held
 * by the instance as well as query the state of the instance.</p>
 * <p>All implementations are required to make sure that {@link #dispose} is idempotent.</p>
 */
public interface Disposable extends io.reactivex.disposables.Disposable {
    /**
     * Dispose the resource held by the instance.
     * <p>After the first invocation, further calls to this method have no effect.</p>
     */
    void dispose();

    /**
     * Returns true if this resource has been disposed.
     *
     * @return true if this resource has been disposed
     */
    boolean isDisposed();
}
