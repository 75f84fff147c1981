/*
 * If CALL_PHONE is already held, the number is dialled at once. If not, the number is parked in a
 * static pending request and the system prompt is shown. When HouseSalersFollowActivity forwards
 * the answer for request code 6, a full grant makes the pending request call the activity, and the
 * slot is emptied in both outcomes. Because the slot is a single static field, a new call before
 * the answer replaces the earlier number.
 */
package com.cyviro.xfk.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs callPhone of HouseSalersFollowActivity only once CALL_PHONE is granted, under request code 6.
 */
final class HouseSalersFollowActivityPermissionsDispatcher {
  private static final int REQUEST_CALLPHONE = 6;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  /**
   * Shared by every instance of the activity; holds the number waiting for the permission answer.
   */
  private static GrantableRequest PENDING_CALLPHONE;

  private HouseSalersFollowActivityPermissionsDispatcher() {
  }

  static void callPhoneWithPermissionCheck(HouseSalersFollowActivity target, String phoneNum) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone(phoneNum);
    } else {
      PENDING_CALLPHONE = new HouseSalersFollowActivityCallPhonePermissionRequest(target, phoneNum);
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void onRequestPermissionsResult(HouseSalersFollowActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLPHONE:
        // All entries of grantResults must be granted; any denial skips the call.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_CALLPHONE != null) {
            PENDING_CALLPHONE.grant();
          }
        }
        // Emptied on both paths, so a stale number cannot be dialled by a later result.
        PENDING_CALLPHONE = null;
        break;
      default:
        break;
    }
  }

  private static final class HouseSalersFollowActivityCallPhonePermissionRequest implements GrantableRequest {
    /**
     * A weak reference, so a request still waiting does not keep the activity it belongs to in
     * memory.
     */
    private final WeakReference<HouseSalersFollowActivity> weakTarget;

    private final String phoneNum;

    private HouseSalersFollowActivityCallPhonePermissionRequest(HouseSalersFollowActivity target, String phoneNum) {
      this.weakTarget = new WeakReference<HouseSalersFollowActivity>(target);
      this.phoneNum = phoneNum;
    }

    @Override
    public void proceed() {
      // If the activity has been collected, nothing happens; otherwise the system is asked again
      // under code 6.
      HouseSalersFollowActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      HouseSalersFollowActivity target = weakTarget.get();
      if (target == null) return;
      target.callPhone(phoneNum);
    }
  }
}
