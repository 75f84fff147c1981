package com.cyviro.xfk.entity;

import java.io.Serializable;

/**
 * Serializable customer row for a project, pairing customer, agent, seller, status and application
 * data as public string fields.
 */
public class HouseSalerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String customerId;
    public String propertyDeveloperRecordStatus;
    public String customerVisitStatus;
    public String agentId;
    public String agentName;
    public String agentTel;
    public String sellerName;
    public String latestFollow;
    public String transcationStatus;
    // 用户（11位 ）
    public String customerTel;
    public String customerName;
    public String projectName;
    public String status;
    public String projectId;
    public String customerPrjStatusName;
    public String createTimeStr;
    /**
     * Only customerSecurityTel has a default, the empty string; every other field starts null.
     */
    public String customerSecurityTel = "";
    public String level;
    public String applyId;
    public String applyNo;
}
