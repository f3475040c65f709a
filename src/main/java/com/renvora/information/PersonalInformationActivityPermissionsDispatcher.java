/*
 * Guards the activity's showLocation behind a runtime check for fine and coarse location. When
 * both are already held, showLocationWithPermissionCheck calls showLocation directly. When a
 * rationale is due, it hands a PermissionRequest to showRationaleForLocation, and otherwise it
 * asks the system. The activity must forward its permission results to onRequestPermissionsResult,
 * which then calls showLocation or onLocationDenied.
 */
package com.renvora.information;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PersonalInformationActivityPermissionsDispatcher {
    private static final String[] PERMISSION_SHOWLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * This request code ties the system's answer back to this check, and
     * onRequestPermissionsResult ignores any other code.
     */
    private static final int REQUEST_SHOWLOCATION = 5;

    private PersonalInformationActivityPermissionsDispatcher() {
    }

    static void showLocationWithPermissionCheck(PersonalInformationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWLOCATION)) {
            target.showLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATION)) {
            target.showRationaleForLocation(new PersonalInformationActivityShowLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION);
        }
    }

    static void onRequestPermissionsResult(PersonalInformationActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWLOCATION:
                // verifyPermissions passes only when every entry in grantResults is granted, so
                // refusing either location permission runs onLocationDenied.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showLocation();
                } else {
                    target.onLocationDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so that a rationale dialog outliving the activity does not keep it
     * from being collected. Once the activity is collected, proceed and cancel do nothing.
     */
    private static final class PersonalInformationActivityShowLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<PersonalInformationActivity> weakTarget;

        private PersonalInformationActivityShowLocationPermissionRequest(PersonalInformationActivity target) {
            this.weakTarget = new WeakReference<PersonalInformationActivity>(target);
        }

        @Override
        public void proceed() {
            PersonalInformationActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION);
        }

        @Override
        public void cancel() {
            PersonalInformationActivity target = weakTarget.get();
            if (target == null) return;
            target.onLocationDenied();
        }
    }
}
