/*
 * On any broadcast this receiver is registered for, it stops KcmService for the given context and
 * does nothing else.
 */
package ir.telteno.passenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.telteno.passenger.services.KcmService;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, KcmService.class));
    }
}
