/*
 * Runs the camera and storage permission flow for AuthLoan1Activity. If both are held it calls
 * showCameraAndStorage directly. Otherwise it either passes a request object to the rationale
 * handler or asks the system with request code 1. The result handler calls showCameraAndStorage
 * only when every grant succeeds, and otherwise calls never-ask-again or denied.
 */
package com.renvora.loan;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AuthLoan1ActivityPermissionsDispatcher {
  /**
   * The same code is used by the direct request, by proceed and by the result switch, so they must
   * match.
   */
  private static final int REQUEST_SHOWCAMERAANDSTORAGE = 1;

  private static final String[] PERMISSION_SHOWCAMERAANDSTORAGE = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private AuthLoan1ActivityPermissionsDispatcher() {
  }

  static void showCameraAndStorageWithPermissionCheck(AuthLoan1Activity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERAANDSTORAGE)) {
      target.showCameraAndStorage();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERAANDSTORAGE)) {
        target.showRationaleForCameraAndStorage(new AuthLoan1ActivityShowCameraAndStoragePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERAANDSTORAGE, REQUEST_SHOWCAMERAANDSTORAGE);
      }
    }
  }

  static void onRequestPermissionsResult(AuthLoan1Activity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCAMERAANDSTORAGE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showCameraAndStorage();
      } else {
        // After a refusal, a false rationale flag means the user blocked further prompts, so the
        // never-ask-again handler runs.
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

  private static final class AuthLoan1ActivityShowCameraAndStoragePermissionRequest implements PermissionRequest {
    /**
     * The weak reference stops a pending request from keeping the activity alive. proceed and
     * cancel do nothing once the activity has been collected.
     */
    private final WeakReference<AuthLoan1Activity> weakTarget;

    private AuthLoan1ActivityShowCameraAndStoragePermissionRequest(AuthLoan1Activity target) {
      this.weakTarget = new WeakReference<AuthLoan1Activity>(target);
    }

    @Override
    public void proceed() {
      AuthLoan1Activity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERAANDSTORAGE, REQUEST_SHOWCAMERAANDSTORAGE);
    }

    @Override
    public void cancel() {
      AuthLoan1Activity target = weakTarget.get();
      if (target == null) return;
      target.onCameraAndStorageDenied();
    }
  }
}
