/*
 * Serializable per-project customer summary; the three counts are held as strings, so callers
 * parse them before any arithmetic.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class HouseEntity implements Serializable {
    private static final long serialVersionUID = 2268613413668093404L;
    /**
     * 楼盘ID
     */
    public String projectId;
    /**
     * 楼盘名称
     */
    public String projectName;
    /**
     * 总申请客户数
     */
    public String allCount;
    /**
     * 暂未分配客户数
     */
    public String noAllotCount;
    /**
     * 待备案客户数
     */
    public String noFilingCount;
}
