// Stand-in for OneSignal 3.x com.onesignal.OSNotificationReceivedResult.
package com.onesignal;

public class OSNotificationReceivedResult {
    public boolean restoring;
    public boolean isAppInFocus;
    public OSNotificationPayload payload;
}
