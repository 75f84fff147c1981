/*
 * Places a phone call from HouseCustomerFollowActivity only once CALL_PHONE is held, asking for
 * the permission first when it is missing. callPhoneWithPermissionCheck either calls callPhone at
 * once or stores a pending request that holds the number and then asks the system. The activity
 * must pass its permission result to onRequestPermissionsResult, which makes the stored call only
 * if the grant results verify. PENDING_CALLPHONE is static, so a second request made before the
 * answer replaces the first number.
 */
package com.cyviro.xfk.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HouseCustomerFollowActivityPermissionsDispatcher {
  /**
   * Code 2 marks this answer among the permission results the activity receives; the other
   * dispatchers here use 3 and 4.
   */
  private static final int REQUEST_CALLPHONE = 2;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private static GrantableRequest PENDING_CALLPHONE;

  private HouseCustomerFollowActivityPermissionsDispatcher() {
  }

  static void callPhoneWithPermissionCheck(HouseCustomerFollowActivity target, String phoneNum) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone(phoneNum);
    } else {
      PENDING_CALLPHONE = new HouseCustomerFollowActivityCallPhonePermissionRequest(target, phoneNum);
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void onRequestPermissionsResult(HouseCustomerFollowActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLPHONE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_CALLPHONE != null) {
            PENDING_CALLPHONE.grant();
          }
        }
        // Cleared whether the permission was granted or denied, so a later answer cannot place an
        // old call.
        PENDING_CALLPHONE = null;
        break;
      default:
        break;
    }
  }

  private static final class HouseCustomerFollowActivityCallPhonePermissionRequest implements GrantableRequest {
    /**
     * The weak reference keeps the static pending request from holding the activity alive; once
     * the activity is gone, grant and proceed do nothing.
     */
    private final WeakReference<HouseCustomerFollowActivity> weakTarget;

    private final String phoneNum;

    private HouseCustomerFollowActivityCallPhonePermissionRequest(HouseCustomerFollowActivity target, String phoneNum) {
      this.weakTarget = new WeakReference<HouseCustomerFollowActivity>(target);
      this.phoneNum = phoneNum;
    }

    @Override
    public void proceed() {
      HouseCustomerFollowActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      HouseCustomerFollowActivity target = weakTarget.get();
      if (target == null) return;
      target.callPhone(phoneNum);
    }
  }
}
