// Stand-in for OneSignal 3.x com.onesignal.NotificationExtenderService: started with the push in
// its extras (see OneSignal.deliverPush), it asks the subclass and shows the notification.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

/**
 * Builds the notification from only the title and body extras, whereas the OneSignal SDK also
 * applies the payload's icon, sound, buttons and other fields.
 */
public abstract class NotificationExtenderService extends Service {

    static final String ACTION = "com.onesignal.NotificationExtender";
    private static final String CHANNEL = "fcm_fallback_notification_channel";

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;
    }

    private OSNotificationReceivedResult current;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    protected final void displayNotification(OverrideSettings overrideSettings) {
        OSNotificationPayload payload = current.payload;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null)
            builder.extend(overrideSettings.extender);
        int id = overrideSettings != null && overrideSettings.androidNotificationId != null
                ? overrideSettings.androidNotificationId : new Random().nextInt();
        manager.notify(id, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Only title, body and collapse id are read, so restoring and isAppInFocus always stay
            // false in this stub.
            current = new OSNotificationReceivedResult();
            current.payload = new OSNotificationPayload();
            current.payload.title = intent.getStringExtra("title");
            current.payload.body = intent.getStringExtra("body");
            current.payload.collapseId = intent.getStringExtra("collapse_id");
            if (!onNotificationProcessing(current))
                displayNotification(null);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
