// Stand-in for Google Play services common (ConnectionResult), written for this app.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
