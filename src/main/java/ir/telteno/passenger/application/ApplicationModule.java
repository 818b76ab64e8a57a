/*
 * Holds the process-wide application Context, taken from whatever Context is passed in, for
 * ContextProvider to supply.
 */
package ir.telteno.passenger.application;

import android.content.Context;

public class ApplicationModule {
    private final Context context;

    public ApplicationModule(Context context) {

        this.context = context.getApplicationContext();
    }

    public Context getContext() {

        return context;
    }
}
