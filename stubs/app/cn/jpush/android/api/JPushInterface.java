// Stand-in for JPush's JPushInterface (not served): keeps the alias, tags and stopped state it is given in static fields.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    /** The alias last registered; "" when none. */
    public static String alias = "";
    /** The tags last registered; empty when none. */
    public static Set<String> tags = Collections.emptySet();
    /** True between stopPush and resumePush. */
    public static boolean stopped = false;

    /** A registration id for this device, made once and kept in SharedPreferences. */
    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registrationId", id).apply();
        }
        return id;
    }

    /** Registers the alias and tags of this device; "" and an empty set clear them. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        JPushInterface.alias = alias == null ? "" : alias;
        JPushInterface.tags = tags == null ? Collections.<String>emptySet() : new HashSet<String>(tags);
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Session statistics of the real SDK: nothing to keep here. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
