/*
 * Posts app notifications on the "travel" channel with a bundled sound. The constructor registers
 * the channel on Android 8 and later, so an instance must be built before either show method runs.
 * Both show methods post with id 0, so each new notification replaces the one before it, and
 * cancelNotification removes that same id. A tap opens MainActivity, or in the image variant a
 * given link if one is supplied.
 */
package ir.telteno.passenger.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;

public class NotificationHelper {

    /**
     * Must match the id passed to every NotificationCompat.Builder below, or the notification
     * would be posted to a channel that was never created.
     */
    private static final String CHANNEL_ID = "travel";
    private Context context;

    public NotificationHelper(Context context){
        this.context = context;
        // From Android 8 a notification is shown only on a channel, which also decides its sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_HIGH);
            // The sound URI points to the raw notification resource in this package, using the
            // default audio attributes.
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Create and push the notification
     */
    public void showNotification(String title, String message){

        /**Creates an explicit intent for an Activity in your app**/
        Intent resultIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the task instead
        // of stacking a new one.
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);



        // The builder's lights and sound take effect only below Android 8. On newer versions, the
        // channel's settings apply.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher_app)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setLights(Color.YELLOW, 500, 500)
                        .setColor(context.getResources().getColor(R.color.colorPrimary_2))
                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                        .setAutoCancel(true);

        // Request code 0 with FLAG_UPDATE_CURRENT means the same PendingIntent is reused and its
        // intent is updated on each call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 replaces any earlier notification from this helper.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Create and push the notification
     */
    public void showNotificationWithImage(String title, String message, String link) {



        // The large icon is the app launcher image decoded from resources, not an image taken from
        // the link.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher_app);

        /** Create an explicit intent for an Activity in your app */
        PendingIntent pendingIntent;
        // A non-empty link opens in whatever app handles ACTION_VIEW for that URI. An empty link
        // falls back to opening MainActivity.
        if (!link.equalsIgnoreCase("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
        } else {

            Intent resultIntent= new Intent(context , MainActivity.class);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }



        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher_app)
                        .setLargeIcon(icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setLights(Color.YELLOW, 500, 500)
                        .setColor(context.getResources().getColor(R.color.accent))
                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                        .setAutoCancel(true);

        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id 0 as showNotification, so the two kinds of notification replace each
        // other.
        mNotificationManager.notify(0, mBuilder.build());
    }

    public void cancelNotification() {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes whichever notification was last posted with id 0.
        notificationManager.cancel(0);

    }
}
