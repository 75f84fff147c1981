package com.cyviro.xfk.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable customer follow-up view that nests FollowEntity items, DealPromptsEntity prompts
 * and ContactCommissionerEntity contacts in ArrayLists alongside flat string fields.
 */
public class HouseSaleserFollowEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Primitive boolean, false by default; remindTime beside it starts empty rather than null.
     */
    public boolean isRemindTime;
    public String remindTime = "";
    public String customerName;
    public String customerId;
    public String agentId;
    public String createTimeStr;
    public String applyId;
    public String applyNo;
    public String customerTel;
    public String projectId;
    public String agentName;
    public String projectName;
    public String developmentName;
    public String transcationStatus;
    public String agentTel;
    public String propertyDeveloperRecordStatus;
    public String projectCityName;
    public String developmentTel;
    public String salesId;
    public String status;
    public String level;
    public String salesName;
    public String salesTel;
    public String propertyDeveloperRecordStatusName;
    public String customerPrjStatusName;
    public String latestFollow;
    /**
     * The three ArrayList fields start null, not empty, so callers check for null before
     * iterating.
     */
    public ArrayList<FollowEntity> followList;
    /**
     * customerTags and regionalCascadeLabel are single strings that start empty.
     */
    public String customerTags = "";
    public String regionalCascadeLabel = "";
    public String sellerName;
    public ArrayList<DealPromptsEntity> dealPrompts;
    // 0代表带看，1代表销冠
    public String sellerType;
    /**
     * The commissioner A and B names and telephones start as empty strings, unlike
     * contactCommissionerList, which starts null.
     */
    public String projectCommissionerAName = "";
    public String projectCommissionerBName = "";
    public String projectCommissionerATel = "";
    public String projectCommissionerBTel = "";
    public ArrayList<ContactCommissionerEntity> contactCommissionerList;
    public String customerVisitStatus;
    public String isDeal;
}
