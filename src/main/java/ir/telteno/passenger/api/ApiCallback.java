package ir.telteno.passenger.api;

/**
 * Result of one server request, handed back to the screen that asked for it.
 */
public interface ApiCallback {
    void onSuccess(Object... args);

    void onFailure(String error);
}
