// Stand-in for OneSignal 3.x com.onesignal.OSNotificationPayload (the fields a push carries here).
package com.onesignal;

public class OSNotificationPayload {
    public String title;
    public String body;
    public String collapseId;
}
