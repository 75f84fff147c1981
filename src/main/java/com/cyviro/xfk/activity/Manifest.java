/*
 * Holds custom permission names as string constants, each prefixed with the activity package, so
 * other code can refer to them without retyping the full strings.
 */
package com.cyviro.xfk.activity;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.cyviro.xfk.activity.permission.JPUSH_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.cyviro.xfk.activity.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "com.cyviro.xfk.activity.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.cyviro.xfk.activity.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.cyviro.xfk.activity.permission.PUSH_WRITE_PROVIDER";
  }
}
