package com.cyviro.xfk.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AgentLoginActivityPermissionsDispatcher {
    private static final int REQUEST_REQUESTVERIFICATIONCODE = 0;
    private static final String[] PERMISSION_REQUESTVERIFICATIONCODE = {"android.permission.READ_PHONE_STATE"};

    private AgentLoginActivityPermissionsDispatcher() {
    }

    static void requestVerificationCodeWithPermissionCheck(AgentLoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTVERIFICATIONCODE)) {
            target.requestVerificationCode();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTVERIFICATIONCODE, REQUEST_REQUESTVERIFICATIONCODE);
        }
    }

    /**
     * Handles the result of the runtime permission check done by
     * {@link ActivityCompat#requestPermissions(Activity, String[], int)}. If all
     * permissions were granted, the corresponding code block is executed
     * automatically. If any of the requested permissions received a negative
     * result, the corresponding denial / never ask handler is called in the target.
     *
     * @param target       target passed to {@link ActivityCompat#requestPermissions(Activity, String[], int)}
     * @param requestCode  requestCode passed to {@link ActivityCompat#requestPermissions(Activity, String[], int)}
     * @param grantResults grantResults passed to {@link ActivityCompat#requestPermissions(Activity, String[], int)}
     */
    static void onRequestPermissionsResult(AgentLoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTVERIFICATIONCODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestVerificationCode();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTVERIFICATIONCODE)) {
                        target.showReadPhoneStatePermissionNeverAsk();
                    } else {
                        target.showReadPhoneStatePermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
