/*
 * Serializable project customer row linking project, agent, sales and customer fields with tag,
 * reminder and application data, all as public fields.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class ProjectSalerEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String projectName;
    public String projectId;
    public String projectCityName;
    public String agentName;
    public String agentTel;
    public String sellerName;
    public String agentId;
    public String salesName;
    public String salesId;
    public String customerName;
    public String customerId;
    public String status;
    // 用户（11位 ）
    public String customerTel;
    /**
     * customerSecurityTel, customerTags, regionalCascadeLabel, remindTime and applyNo start as
     * empty strings; the other strings start null.
     */
    public String customerSecurityTel = "";
    public String propertyDeveloperRecordStatusName;
    public String customerPrjStatusName;
    public String createTimeStr;
    public String level;
    public String levelName;
    public String propertyDeveloperRecordStatus;//是否报备
    public String customerTags = "";
    public String regionalCascadeLabel = "";
    /**
     * Primitive boolean, false until set.
     */
    public boolean isRemindTime;
    public String remindTime = "";
    /**
     * salesList is one string, not a typed collection.
     */
    public String salesList;
    public String applyId;
    // 佣金申请编号
    public String applyNo = "";
}
