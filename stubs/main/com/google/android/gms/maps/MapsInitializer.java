// Stand-in for Google Play services maps (MapsInitializer), written for this app: nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
