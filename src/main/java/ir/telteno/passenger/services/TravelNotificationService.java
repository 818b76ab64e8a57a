package ir.telteno.passenger.services;

import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.NotificationExtenderService;

public class TravelNotificationService extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult received) {
        OverrideSettings overrideSettings = new OverrideSettings();

        // The null check comes first; the id becomes 0 only when collapseId reads "true" in any letter case.
        if (received.payload.collapseId != null) {
            if (received.payload.collapseId.equalsIgnoreCase("true")) {
                overrideSettings.androidNotificationId = 0;
            }
        }

        displayNotification(overrideSettings);
        return true;
    }
}
