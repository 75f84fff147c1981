package com.cyviro.xfk.entity;

/**
 * Customer follow-up row for a project, not Serializable, in which the sales list and follow list
 * are both plain strings rather than collections.
 */
public class SalerOutTimeEntity {
    public String projectSales; // 销冠跟进人
    public String projectAgent; // 带看跟进人
    public String projectName;
    public String projectId;
    public String createTimeStr;
    public String customerName;
    public String customerId;
    public String customerTel;
    public String sellerName;
    public String level;
    public String agentId;
    public String agentName;
    public String salesId;
    public String salesName;
    public String salesList; // 销冠集合 数组的字符串形式
    public String customerVisitStatus;
    public String propertyDeveloperRecordStatusName;
    public String customerPrjStatusName;
    public String propertyDeveloperRecordStatus;
    public String status;
    public String transcationStatus;
    public String applyId;
    public String applyNo;
    public String latestFollow;
    public String agentTel;
    /**
     * Only customerSecurityTel has a default, the empty string.
     */
    public String customerSecurityTel = "";
    /**
     * A String here, unlike the ArrayList of FollowEntity in HouseSaleserFollowEntity.
     */
    public String followList;
    // 跟进时间间隔
    public String applyInterval;
}
