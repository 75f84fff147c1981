/*
 * A call with CALL_PHONE already held reaches the activity directly. A call without it stores the
 * number in a static pending request and asks the system, under request code 13.
 * ProjectSalesActivity has to pass its permission result to onRequestPermissionsResult. There, a
 * full grant dials the stored number, and the slot is reset whatever the outcome. Only one number
 * can wait at a time: calling again before the answer overwrites it.
 */
package com.cyviro.xfk.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs callPhone of ProjectSalesActivity only once CALL_PHONE is granted, under request code 13.
 */
final class ProjectSalesActivityPermissionsDispatcher {
  private static final int REQUEST_CALLPHONE = 13;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  /**
   * The number waiting for an answer; set per request and reset by the result handler.
   */
  private static GrantableRequest PENDING_CALLPHONE;

  private ProjectSalesActivityPermissionsDispatcher() {
  }

  static void callPhoneWithPermissionCheck(ProjectSalesActivity target, String phoneNum) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone(phoneNum);
    } else {
      PENDING_CALLPHONE = new ProjectSalesActivityCallPhonePermissionRequest(target, phoneNum);
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }
  }

  static void onRequestPermissionsResult(ProjectSalesActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLPHONE:
        // Proceeds only if every requested permission came back granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_CALLPHONE != null) {
            PENDING_CALLPHONE.grant();
          }
        }
        // Reset after both grant and denial, so a later result cannot reuse this number.
        PENDING_CALLPHONE = null;
        break;
      default:
        break;
    }
  }

  private static final class ProjectSalesActivityCallPhonePermissionRequest implements GrantableRequest {
    /**
     * Weak, so the request does not outlive the activity; a collected activity makes grant a
     * no-op.
     */
    private final WeakReference<ProjectSalesActivity> weakTarget;

    private final String phoneNum;

    private ProjectSalesActivityCallPhonePermissionRequest(ProjectSalesActivity target, String phoneNum) {
      this.weakTarget = new WeakReference<ProjectSalesActivity>(target);
      this.phoneNum = phoneNum;
    }

    @Override
    public void proceed() {
      ProjectSalesActivity target = weakTarget.get();
      if (target == null) return;
      // Re-asks under code 13 so the answer is routed back to this dispatcher.
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      ProjectSalesActivity target = weakTarget.get();
      if (target == null) return;
      target.callPhone(phoneNum);
    }
  }
}
