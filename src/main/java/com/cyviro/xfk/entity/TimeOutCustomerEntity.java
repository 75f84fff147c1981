/*
 * Per-project counts of expiring customers; the counts are strings and the class is not
 * Serializable.
 */
package com.cyviro.xfk.entity;

public class TimeOutCustomerEntity {
    // 楼盘名称
    public String projectName;
    // 楼盘id
    public String projectId;
    // 7天保护到期数
    public String sevenDay;
    // 15天保护到期数
    public String fifteenDay;
}
