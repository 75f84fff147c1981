/*
 * Serializable push message record with time, title, sender name, content and operated object, all
 * held as strings.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class PushEntity implements Serializable {

    private static final long serialVersionUID = 3019130298771176000L;
    public String pushTime;
    public String pushTitle;
    public String pusherName;
    public String pusherContent;
    public String operateObject;
}
