/*
 * Serializable holder for agent account fields, read and written directly through public fields
 * with no methods or checks.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class AgentEntity implements Serializable {

    private static final long serialVersionUID = 784545661743594125L;
    public String agentToken;
    public String agentIdCard;
    public String agentId;
    public String agentSex;
    public String agentUid;
    public String sellerId;
    public String sellerNo;
    public String agentName;
    public String agentRealName;
    /**
     * agentTel and agentLoginPassword start empty; every other field starts null.
     */
    public String agentTel = "";
    public String sellerShortName;
    public String newLoginTime;
    public String agentLoginPassword = "";
    public String rolesType;
}
