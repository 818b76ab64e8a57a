// Stand-in for OneSignal 3.x com.onesignal.OSSubscriptionState: the player id, null until set.
package com.onesignal;

public class OSSubscriptionState {
    private String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
