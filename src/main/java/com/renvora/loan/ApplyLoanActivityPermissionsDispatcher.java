/*
 * Runs the runtime-permission handshake for the camera and storage pair before ApplyLoanActivity
 * starts liveness. With both permissions held it calls straight through. Otherwise it either
 * passes a request object to the rationale method or asks the system directly, and
 * onRequestPermissionsResult then routes the answer to the grant, denied or never-ask-again
 * method.
 */
package com.renvora.loan;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ApplyLoanActivityPermissionsDispatcher {
  /**
   * Both the direct request and the rationale proceed() path use this code, and
   * onRequestPermissionsResult acts only on it.
   */
  private static final int REQUEST_SHOWCAMERAANDSTORAGE = 0;

  private static final String[] PERMISSION_SHOWCAMERAANDSTORAGE = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private ApplyLoanActivityPermissionsDispatcher() {
  }

  static void showCameraAndStorageWithPermissionCheck(@NonNull ApplyLoanActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERAANDSTORAGE)) {
      target.showCameraAndStorage();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERAANDSTORAGE)) {
        target.showRationaleForCameraAndStorage(new ApplyLoanActivityShowCameraAndStoragePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERAANDSTORAGE, REQUEST_SHOWCAMERAANDSTORAGE);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull ApplyLoanActivity target, int requestCode,
                                         @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCAMERAANDSTORAGE:
      // Only when both requested permissions are granted does liveness start.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showCameraAndStorage();
      } else {
        // After a refusal, a false rationale flag means the user chose not to be asked again. A
        // true flag is an ordinary denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERAANDSTORAGE)) {
          target.onCameraAndStorageNeverAskAgain();
        } else {
          target.onCameraAndStorageDenied();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class ApplyLoanActivityShowCameraAndStoragePermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending request does not keep the activity alive. proceed and cancel do
     * nothing once it has been collected.
     */
    private final WeakReference<ApplyLoanActivity> weakTarget;

    private ApplyLoanActivityShowCameraAndStoragePermissionRequest(ApplyLoanActivity target) {
      this.weakTarget = new WeakReference<ApplyLoanActivity>(target);
    }

    @Override
    public void proceed() {
      ApplyLoanActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERAANDSTORAGE, REQUEST_SHOWCAMERAANDSTORAGE);
    }

    @Override
    public void cancel() {
      ApplyLoanActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraAndStorageDenied();
    }
  }
}
