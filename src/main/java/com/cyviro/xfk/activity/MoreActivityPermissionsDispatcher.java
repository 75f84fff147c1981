/*
 * Runs MoreActivity.checkUpdateVersion only when read and write external storage permissions are
 * held, otherwise requests them under code 11. onRequestPermissionsResult must be fed the
 * activity's results: for code 11 it runs the check only if verifyPermissions reports all grants
 * successful, and for a denial or any other code it does nothing.
 */
package com.cyviro.xfk.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MoreActivityPermissionsDispatcher {
  private static final int REQUEST_CHECKUPDATEVERSION = 11;

  private static final String[] PERMISSION_CHECKUPDATEVERSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private MoreActivityPermissionsDispatcher() {
  }

  static void checkUpdateVersionWithPermissionCheck(MoreActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKUPDATEVERSION)) {
      target.checkUpdateVersion();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKUPDATEVERSION, REQUEST_CHECKUPDATEVERSION);
    }
  }

  static void onRequestPermissionsResult(MoreActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKUPDATEVERSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkUpdateVersion();
        }
      break;
      default:
      break;
    }
  }
}
