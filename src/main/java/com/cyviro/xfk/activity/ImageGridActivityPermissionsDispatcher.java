/*
 * Gates ImageGridActivity.initData behind storage permissions and takePhotos behind camera plus
 * storage permissions, running the action at once when all are held and requesting them otherwise.
 * Request codes 8 and 9 tell the two requests apart, and the activity forwards its
 * onRequestPermissionsResult here so the matching action runs after the grant.
 */
package com.cyviro.xfk.activity;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

// 权限授权类
final class ImageGridActivityPermissionsDispatcher {
    private static final int REQUEST_INITDATA = 8;

    private static final String[] PERMISSION_INITDATA = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ImageGridActivityPermissionsDispatcher() {
    }

    static void initDataWithPermissionCheck(@NonNull ImageGridActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITDATA)) {
            target.initData();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITDATA, REQUEST_INITDATA);
        }
    }

    private static final int REQUEST_TAKEPHOTOS = 9;

    private static final String[] PERMISSION_TAKEPHOTOS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};


    static void takePhotosWithPermissionCheck(@NonNull ImageGridActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTOS)) {
            target.takePhotos();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTOS, REQUEST_TAKEPHOTOS);
        }
    }


    /**
     * Reruns the action for the request code only when every entry in grantResults is granted; a
     * denial or an unknown code does nothing.
     */
    static void onRequestPermissionsResult(@NonNull ImageGridActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITDATA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initData();
                }
                break;
            case REQUEST_TAKEPHOTOS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePhotos();
                }
                break;
            default:
                break;
        }
    }

}
