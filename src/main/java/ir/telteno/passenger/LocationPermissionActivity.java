/*
 * Asks for coarse and fine location on creation and sorts the answer into granted and denied
 * permissions. requestLocationPermissions requests both when neither is held. When one is held, it
 * asks again only if the system says a rationale should be shown. onRequestPermissionsResult
 * treats an app targeting below Android M as fully denied; otherwise it calls onPermissionsDenied
 * when at least one permission came back denied.
 */
package ir.telteno.passenger;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

public class LocationPermissionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Both are always requested together, in this order, with request code 0.
     */
    String[] permissions={Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestLocationPermissions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Collection<String> allowed = new LinkedList<String>();
        Collection<String> denied = new LinkedList<String>();
        /**
         * grantResults holds one GRANTED or DENIED value per requested permission
         */
        if(isLegacyPermissionModel()){
            // target SDK below Android M: every requested permission counts as denied
            denied.addAll(Arrays.asList(permissions));
        }else {
            // Indexes match the request order, and the parameter hides the field of the same name.
            // For example, {COARSE, FINE} answered {GRANTED, DENIED} puts coarse in allowed and
            // fine in denied, which triggers onPermissionsDenied. Results other than granted,
            // denied and -2 land in neither list.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                switch (grantResults[i]) {
                    case PackageManager.PERMISSION_GRANTED:
                        allowed.add(permission);
                        break;
                    case PackageManager.PERMISSION_DENIED:
                    case -2: // denied by app op
                        denied.add(permission);
                        break;
                }
            }
            if(denied.size() > 0){
                onPermissionsDenied();
            }
        }
    }

    /**
     * Reads this app's own target SDK. If the package lookup fails, it assumes the runtime
     * permission model and returns false.
     */
    private boolean isLegacyPermissionModel() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion < Build.VERSION_CODES.M;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void requestLocationPermissions() {
        // Holding either permission takes this branch. It asks for both again only if the system
        // says a rationale should be shown for either one.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            for(String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    ActivityCompat.requestPermissions(this, permissions, 0);
                    return;
                }
            }

        } else {
            // Neither permission is held, so both are requested; the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 0);
        }
    }

    public void onPermissionsDenied(){

    }

}
