package com.cyviro.xfk.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Runs ProjectAgentActivity.callPhone, which dials the number the activity keeps, only once
 * CALL_PHONE is granted. Request code 12 ties the result back to this call.
 */
final class ProjectAgentActivityPermissionsDispatcher {
  private static final int REQUEST_CALLPHONE = 12;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private ProjectAgentActivityPermissionsDispatcher() {
  }

  static void callPhoneWithPermissionCheck(ProjectAgentActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void onRequestPermissionsResult(ProjectAgentActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLPHONE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.callPhone();
        }
      break;
      default:
      break;
    }
  }
}
