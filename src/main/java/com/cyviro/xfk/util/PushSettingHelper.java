package com.cyviro.xfk.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;

/**
 * 推送设置, through JPush.
 */
public class PushSettingHelper {

    /**
     * Clears this device's alias and tags, so pushes meant for the agent who logged out no
     * longer reach it.
     */
    public static void unSetAliasAndTags(Context context) {
        JPushInterface.setAliasAndTags(context, "", new HashSet<String>());
    }

    /**
     * 接收推送: resumes or stops the push service.
     */
    public static void setPushEnabled(Context context, boolean enabled) {
        if (enabled) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.stopPush(context);
        }
    }

    public static boolean isPushEnabled(Context context) {
        return !JPushInterface.isPushStopped(context);
    }
}
