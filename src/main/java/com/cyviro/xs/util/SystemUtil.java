package com.cyviro.xs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyviro.xfk.app.GlobalApplication;

import java.util.UUID;

/**
 * 设备信息
 */
public class SystemUtil {
    private static final String PREFS = "device_id";
    private static final String KEY_UUID = "uuid";

    /**
     * This install's device id: a random UUID made on the first call and kept in
     * SharedPreferences, so every later call, in this run or the next, returns the same one.
     */
    public static synchronized String getUUID() {
        SharedPreferences prefs = GlobalApplication.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
