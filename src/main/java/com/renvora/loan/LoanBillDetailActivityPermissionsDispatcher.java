/*
 * Runs LoanBillDetailActivity.showLocationAndStorage only once storage-write and both location
 * permissions are held. The check method calls it directly when all three are granted. Otherwise
 * it either gives the activity a PermissionRequest for showing a rationale or asks the system at
 * once. The activity must forward onRequestPermissionsResult here, so the answer for code 3
 * reaches the granted, denied or never-ask-again callback.
 */
package com.renvora.loan;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class LoanBillDetailActivityPermissionsDispatcher {
    /**
     * Identifies this request in onRequestPermissionsResult; any other code is ignored.
     */
    private static final int REQUEST_SHOWLOCATIONANDSTORAGE = 3;

    private static final String[] PERMISSION_SHOWLOCATIONANDSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private LoanBillDetailActivityPermissionsDispatcher() {
    }

    static void showLocationAndStorageWithPermissionCheck(LoanBillDetailActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWLOCATIONANDSTORAGE)) {
            target.showLocationAndStorage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATIONANDSTORAGE)) {
                // The rationale handler decides: proceed asks the system again, and cancel reports
                // a denial.
                target.showRationaleForLocationAndStorage(new LoanBillDetailActivityShowLocationAndStoragePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATIONANDSTORAGE, REQUEST_SHOWLOCATIONANDSTORAGE);
            }
        }
    }

    static void onRequestPermissionsResult(LoanBillDetailActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWLOCATIONANDSTORAGE:
            // verifyPermissions needs every entry in grantResults to be granted.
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

    private static final class LoanBillDetailActivityShowLocationAndStoragePermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending rationale does not keep a finished activity alive. proceed and cancel
         * do nothing once the activity has been collected.
         */
        private final WeakReference<LoanBillDetailActivity> weakTarget;

        private LoanBillDetailActivityShowLocationAndStoragePermissionRequest(LoanBillDetailActivity target) {
            this.weakTarget = new WeakReference<LoanBillDetailActivity>(target);
        }

        @Override
        public void proceed() {
            LoanBillDetailActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATIONANDSTORAGE, REQUEST_SHOWLOCATIONANDSTORAGE);
        }

        @Override
        public void cancel() {
            LoanBillDetailActivity target = weakTarget.get();
            if (target == null) return;
            target.onLocationAndStorageDenied();
        }
    }
}
