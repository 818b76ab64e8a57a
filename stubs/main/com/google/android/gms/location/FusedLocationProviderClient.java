// Stand-in for Google Play services location (FusedLocationProviderClient), written for this app.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Succeeds with the last known fix (null when there is none); fails without permission. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(LocationServices.lastLocation(context));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
