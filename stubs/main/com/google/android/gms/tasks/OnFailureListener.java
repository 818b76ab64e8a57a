// Stand-in for Google Play services tasks (OnFailureListener), written for this app.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
