package com.cyviro.xfk.entity;

import java.io.Serializable;

/**
 * Serializable follow-up record whose fields hold every value, including isDelete and followType,
 * as plain strings with no checking of allowed values.
 */
public class FollowEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * createTime sits beside the separately documented createTimeStr; both are plain strings and
     * no format is enforced here.
     */
    public String content;
    public String createTime;
    /**
     * 创建人
     */
    public String createUser;
    /**
     * 创建人姓名
     */
    public String createUserName;
    /**
     * 证书(jpg|gif|png)
     */
    public String attachmentUrlList;
    /**
     * 创建时间
     */
    public String createTimeStr;
    /**
     * 跟进分类名称
     */
    public String followCategory;
    /**
     * 跟进表唯一标识
     */
    public String followId;
    /**
     * 跟进方式类型  PROJECT_PLAN(预计来访时间),PROJECT_APPOINTMENT(已预约来访),PROJECT_UN_APPOINTMENT(未预约到访),PROJECT_APPLICATION(已报备),PROJECT_CHECK(已到访),PROJECT_DEAL(已成交)
     */
    public String followType;
    /**
     * 是否删除(0.未删除；1.已删除)
     */
    public String isDelete;
    /**
     * 申请记录ID
     */
    public String applyId;
    /**
     * 来源系统
     */
    public String fromSys;
    /**
     * 图标
     */
    public String iconType;
    /**
     * permission has no default and, like the other fields, is null until set.
     */
    public String permission;
}
