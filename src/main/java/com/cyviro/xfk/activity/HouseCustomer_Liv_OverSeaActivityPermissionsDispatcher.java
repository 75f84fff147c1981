/*
 * Places a phone call from HouseCustomer_Liv_OverSeaActivity only when CALL_PHONE is held, asking
 * the user for the permission first if it is missing. callPhoneWithPermissionCheck either calls
 * callPhone directly or saves a pending request with the number before asking the system. The
 * activity has to forward its permission result to onRequestPermissionsResult, which places the
 * saved call only when the grant results verify. The pending request lives in a static field, so a
 * newer request overwrites an unanswered one.
 */
package com.cyviro.xfk.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HouseCustomer_Liv_OverSeaActivityPermissionsDispatcher {
  /**
   * Request code 3 lets this answer be told apart from the other codes the activity may get back.
   */
  private static final int REQUEST_CALLPHONE = 3;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private static GrantableRequest PENDING_CALLPHONE;

  private HouseCustomer_Liv_OverSeaActivityPermissionsDispatcher() {
  }

  static void callPhoneWithPermissionCheck(HouseCustomer_Liv_OverSeaActivity target, String phoneNum) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone(phoneNum);
    } else {
      PENDING_CALLPHONE = new HouseCustomer_Liv_OverSeaActivityCallPhonePermissionRequest(target, phoneNum);
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void onRequestPermissionsResult(HouseCustomer_Liv_OverSeaActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLPHONE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_CALLPHONE != null) {
            PENDING_CALLPHONE.grant();
          }
        }
        // Reset after every answer, granted or not, so the stored number is used at most once.
        PENDING_CALLPHONE = null;
        break;
      default:
        break;
    }
  }

  private static final class HouseCustomer_Liv_OverSeaActivityCallPhonePermissionRequest implements GrantableRequest {
    /**
     * Held weakly so that the pending request, kept in a static field, does not keep a destroyed
     * activity in memory; grant and proceed then return without acting.
     */
    private final WeakReference<HouseCustomer_Liv_OverSeaActivity> weakTarget;

    private final String phoneNum;

    private HouseCustomer_Liv_OverSeaActivityCallPhonePermissionRequest(HouseCustomer_Liv_OverSeaActivity target, String phoneNum) {
      this.weakTarget = new WeakReference<HouseCustomer_Liv_OverSeaActivity>(target);
      this.phoneNum = phoneNum;
    }

    @Override
    public void proceed() {
      HouseCustomer_Liv_OverSeaActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      HouseCustomer_Liv_OverSeaActivity target = weakTarget.get();
      if (target == null) return;
      target.callPhone(phoneNum);
    }
  }
}
