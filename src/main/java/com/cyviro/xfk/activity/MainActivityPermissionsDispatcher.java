/*
 * Runs MainActivity.checkUpdate only when read and write external storage permissions are held,
 * requesting them under code 10 otherwise. onRequestPermissionsResult completes the flow: for code
 * 10 it calls checkUpdate only if verifyPermissions reports every grant as successful, and a
 * denial or any other code does nothing.
 */
package com.cyviro.xfk.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private static final int REQUEST_CHECKUPDATE = 10;

  private static final String[] PERMISSION_CHECKUPDATE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private MainActivityPermissionsDispatcher() {
  }

  static void checkUpdateWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKUPDATE)) {
      target.checkUpdate();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKUPDATE, REQUEST_CHECKUPDATE);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKUPDATE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkUpdate();
        }
      break;
      default:
      break;
    }
  }
}
