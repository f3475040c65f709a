/*
 * Decides whether the contact picker can open at once or needs the READ_CONTACTS prompt first,
 * then routes the prompt's outcome back to AuthLoanInfoActivity. showContactWithPermissionCheck
 * either calls showContact directly, hands a PermissionRequest to the rationale method, or asks
 * the system. onRequestPermissionsResult then calls showContact, onContactNeverAskAgain or
 * onContactDenied.
 */
package com.renvora.loan;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AuthLoanInfoActivityPermissionsDispatcher {
    /**
     * This code is used only for the permission prompt, which returns through
     * onRequestPermissionsResult rather than onActivityResult. It therefore cannot clash with the
     * activity's picker codes.
     */
    private static final int REQUEST_SHOWCONTACT = 2;

    private static final String[] PERMISSION_SHOWCONTACT = new String[]{"android.permission.READ_CONTACTS"};

    private AuthLoanInfoActivityPermissionsDispatcher() {
    }

    static void showContactWithPermissionCheck(@NonNull AuthLoanInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACT)) {
            target.showContact();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACT)) {
                target.showRationaleForContact(new AuthLoanInfoActivityShowContactPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACT, REQUEST_SHOWCONTACT);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull AuthLoanInfoActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWCONTACT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showContact();
                } else {
                    // After a refusal, a missing rationale flag means the user chose not to be
                    // asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACT)) {
                        target.onContactNeverAskAgain();
                    } else {
                        target.onContactDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handed to the rationale method. It holds the activity weakly, so a pending request does not
     * keep a destroyed screen alive, and proceed or cancel does nothing once the activity is gone.
     */
    private static final class AuthLoanInfoActivityShowContactPermissionRequest implements PermissionRequest {
        private final WeakReference<AuthLoanInfoActivity> weakTarget;

        private AuthLoanInfoActivityShowContactPermissionRequest(AuthLoanInfoActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AuthLoanInfoActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACT, REQUEST_SHOWCONTACT);

        }

        @Override
        public void cancel() {
            AuthLoanInfoActivity target = weakTarget.get();
            if (target == null) return;
            target.onContactDenied();
        }
    }
}
