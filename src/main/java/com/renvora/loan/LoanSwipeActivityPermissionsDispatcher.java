/*
 * Gates LoanSwipeActivity.showLocationAndStorage behind the storage-write permission and both
 * location permissions. The check method runs it at once when all three are granted; otherwise it
 * shows the activity's rationale or requests the permissions. onRequestPermissionsResult then
 * routes the answer to the matching activity callback. The activity must forward its permission
 * results here for the request to complete.
 */
package com.renvora.loan;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoanSwipeActivityPermissionsDispatcher
{
    /**
     * Ties the system result back to this request; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int REQUEST_SHOWLOCATIONANDSTORAGE = 4;

    private static final String[] PERMISSION_SHOWLOCATIONANDSTORAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private LoanSwipeActivityPermissionsDispatcher() {
    }

    static void showLocationAndStorageWithPermissionCheck(LoanSwipeActivity target)
    {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWLOCATIONANDSTORAGE)) {
            target.showLocationAndStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATIONANDSTORAGE)) {
            target.showRationaleForLocationAndStorage(new LoanSwipeActivityShowLocationAndStoragePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATIONANDSTORAGE, REQUEST_SHOWLOCATIONANDSTORAGE);
        }
    }

    static void onRequestPermissionsResult(LoanSwipeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWLOCATIONANDSTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showLocationAndStorage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATIONANDSTORAGE)) {
                    target.onLocationAndStorageNeverAskAgain();
                } else {
                    target.onLocationAndStorageDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class LoanSwipeActivityShowLocationAndStoragePermissionRequest implements PermissionRequest {
        /**
         * A weak reference lets a pending rationale exist without keeping a finished activity
         * alive; proceed and cancel do nothing once the activity has been collected.
         */
        private final WeakReference<LoanSwipeActivity> weakTarget;

        private LoanSwipeActivityShowLocationAndStoragePermissionRequest(LoanSwipeActivity target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LoanSwipeActivity target = weakTarget.get();

            if (target == null) {
                return;
            }

            // Uses the same request code, so the answer arrives in onRequestPermissionsResult like
            // a direct request.
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATIONANDSTORAGE, REQUEST_SHOWLOCATIONANDSTORAGE);
        }

        @Override
        public void cancel() {
            LoanSwipeActivity target = weakTarget.get();

            if (target == null) {
                return;
            }

            target.onLocationAndStorageDenied();
        }
    }
}
