// Stand-in for OneSignal 3.x com.onesignal.OSPermissionSubscriptionState (subscription part only).
package com.onesignal;

/**
 * Holds only the subscription state, while OneSignal's class also carries the notification
 * permission state.
 */
public class OSPermissionSubscriptionState {
    OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
