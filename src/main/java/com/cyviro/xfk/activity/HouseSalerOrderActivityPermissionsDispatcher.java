/*
 * Places a phone call from HouseSalerOrderActivity only when CALL_PHONE is held, requesting the
 * permission first when it is absent. callPhoneWithPermissionCheck calls callPhone at once or
 * keeps a pending request with the number and asks the system. The activity must pass its result
 * to onRequestPermissionsResult, which runs the kept call only if the grant results verify.
 * Because PENDING_CALLPHONE is static, a request made before the answer arrives replaces the
 * previous number.
 */
package com.cyviro.xfk.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HouseSalerOrderActivityPermissionsDispatcher {
  /**
   * Request code 4 identifies this answer among the permission results delivered to the activity.
   */
  private static final int REQUEST_CALLPHONE = 4;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private static GrantableRequest PENDING_CALLPHONE;

  private HouseSalerOrderActivityPermissionsDispatcher() {
  }

  static void callPhoneWithPermissionCheck(HouseSalerOrderActivity target, String phoneNum) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone(phoneNum);
    } else {
      PENDING_CALLPHONE = new HouseSalerOrderActivityCallPhonePermissionRequest(target, phoneNum);
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void onRequestPermissionsResult(HouseSalerOrderActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLPHONE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_CALLPHONE != null) {
            PENDING_CALLPHONE.grant();
          }
        }
        // Cleared on both grant and denial, so a stale number is never dialled by a later answer.
        PENDING_CALLPHONE = null;
        break;
      default:
        break;
    }
  }

  private static final class HouseSalerOrderActivityCallPhonePermissionRequest implements GrantableRequest {
    /**
     * A weak reference, so the static pending request never keeps the activity alive; when it is
     * gone, grant and proceed return early.
     */
    private final WeakReference<HouseSalerOrderActivity> weakTarget;

    private final String phoneNum;

    private HouseSalerOrderActivityCallPhonePermissionRequest(HouseSalerOrderActivity target, String phoneNum) {
      this.weakTarget = new WeakReference<HouseSalerOrderActivity>(target);
      this.phoneNum = phoneNum;
    }

    @Override
    public void proceed() {
      HouseSalerOrderActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      HouseSalerOrderActivity target = weakTarget.get();
      if (target == null) return;
      target.callPhone(phoneNum);
    }
  }
}
