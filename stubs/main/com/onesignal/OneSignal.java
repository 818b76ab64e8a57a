// Stand-in for OneSignal 3.x com.onesignal.OneSignal (no server): a push reaches the app only
// through deliverPush, and the player id is whatever a run sets with setPlayerId.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    static String playerId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
        }
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(playerId));
    }

    // stand-in only: the id the push service would have given this device
    public static void setPlayerId(String id) {
        playerId = id;
    }

    // stand-in only: hands a push to the app's service declared for
    // "com.onesignal.NotificationExtender", as the SDK does when one arrives
    public static Intent deliverPush(Context context, String title, String body, String collapseId) {
        Intent intent = new Intent(NotificationExtenderService.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty())
            intent.setClassName(context, services.get(0).serviceInfo.name);
        intent.putExtra("title", title).putExtra("body", body).putExtra("collapse_id", collapseId);
        context.startService(intent);
        return intent;
    }
}
