/*
 * Values of the envelope's ResultCode that XFJActivity dispatches on; NOT_AUTH has no case there.
 */
package com.cyviro.xfk.common;

public class ResultCode {
	public static final int FAIL = 0;

    public static final int SUCCESS = 1;

    public static final int TIP_WARN = 2;

    public static final int NEED_LOGIN = 3;
    
    public static final int NOT_AUTH = 4;
}
