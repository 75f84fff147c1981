/*
 * Shared integer codes for connection and login outcomes, plus string keys naming
 * instant-messaging status, messaging, login and logout events.
 */
package com.cyviro.xfk.common;

public class Constants {
	public static final int WRONG_PASSWORD = 109;
    public static final int LOGIN_SUCCESS = 102;// 登录成功
    public static final int CONNECT_SUCCESS = 101;// 连接成功
    public static final int LOGIN_OTHER = 108;
    
    public static final String IM_STATUS = "im_status";
    public static final String IM_MESSAGING = "im_messaging";
    public static final String IM_LOGIN = "im_login";
    public static final String IM_LOGOUT = "im_logout";
}
