// Stand-in for Google Play services tasks (OnSuccessListener), written for this app.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
