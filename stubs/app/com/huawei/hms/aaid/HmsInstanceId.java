// Stand-in for Huawei HMS's HmsInstanceId (not served): gives a push token made once for this device and kept in SharedPreferences.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** The device's token, the same for every call. */
    public String getToken(String appId, String scope) throws ApiException {
        SharedPreferences sp = context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            sp.edit().putString("token", token).apply();
        }
        return token;
    }
}
