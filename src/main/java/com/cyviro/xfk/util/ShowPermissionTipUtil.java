package com.cyviro.xfk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限提示: what the user is told when a runtime permission is refused.
 */
public class ShowPermissionTipUtil {
    private static ShowPermissionTipUtil instance;

    public static synchronized ShowPermissionTipUtil getInstance() {
        if (instance == null) {
            instance = new ShowPermissionTipUtil();
        }
        return instance;
    }

    /**
     * The phone-state permission was refused this once: say why the code cannot be sent.
     */
    public void showLoginGetIMEIDenied(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("您拒绝了读取手机状态权限，无法获取验证码，请允许后重试")
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * The phone-state permission was refused for good: offer to open this app's settings page,
     * where it can still be granted.
     */
    public void showLoginGetIMEINeverAsk(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("读取手机状态权限已被禁止，无法获取验证码，请在应用设置的权限中开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
