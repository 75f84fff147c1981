/*
 * Serializable agent contact record whose string fields start empty and whose boolean statu starts
 * false.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class CommisionEntity implements Serializable {
    public String agentId = "";
    public String agentTel = "";
    public String agentName = "";
    public String agentAvatar = "";
    public boolean statu = false;
}
