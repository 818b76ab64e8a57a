package ir.telteno.passenger.services;

import com.onesignal.ag;
import com.onesignal.s;

public class TravelNotificationService extends s {

    @Override
    protected boolean a(ag received) {
        a_2 notification = new a_2();

        // The null check comes first; b becomes 0 only when t reads "true" in any letter case.
        if (received.c.t != null) {
            if (received.c.t.equalsIgnoreCase("true")) {
                notification.b = 0;
            }
        }

        a(notification);
        return true;
    }
}
