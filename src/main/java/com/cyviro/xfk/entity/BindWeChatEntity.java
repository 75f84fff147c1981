/*
 * Serializable record of a WeChat binding for an agent; every String field starts empty, while sex
 * is an int that starts at 0.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class BindWeChatEntity implements Serializable {

    public String agentWxId = "";
    public String agentId = "";
    public String openId = "";
    public String nickName = "";
    public int sex;
    public String province = "";
    public String city = "";
    public String country = "";
    public String headImgUrl = "";
    public String language = "";
    public String privilege = "";
}
