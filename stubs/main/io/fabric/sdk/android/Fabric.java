// Stand-in for Fabric's io.fabric.sdk.android.Fabric: keeps the kits, sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null)
            singleton = new Fabric(kits);
        return singleton;
    }
}
