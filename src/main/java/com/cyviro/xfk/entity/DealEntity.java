/*
 * Serializable deal record carrying customer, estate, room, payment, commission and project
 * commissioner data as public fields. Flags and most amounts are strings; roomPriceTotal is the
 * only double and isFreezing the only boolean, so callers parse the rest themselves.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class DealEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String createTime;
    public String dealNo;
    public String customerMobile;
    public String isAccountTime;
    public String remark;
    public String estateName;
    /**
     * Primitive double, so it reads 0.0 rather than null when unset, unlike the string fields
     * beside it.
     */
    public double roomPriceTotal;
    public String isDeal;
    public String customerName;
    public String dealPic;
    public String dealId;
    public String status;
    public String isOverseas;
    public String payAmount;
    public String agentType;
    public String channelType;
    public String isRemote;
    public String roomNoStr;
    public String signTimeStr;
    public String createUser;
    public String applyId;
    public String createUserName;
    public String isAccount;
    public String dealType;
    public String paymentType;
    public String paymentMethod;
    public String paymentRemark;
    public String isCancel;
    public String houseTypeId;
    public String houseTypeName;
    public String xflbId;
    public String xflbName;
    public String xflbOver;
    public String squareBuilding;
    public String introducerPhone;
    public String introducerName;
    public String sellerName;
    public String sellerId;
    public String commissionRatePrice;
    public String commissionRate;
    public String commissionPrice;
    /**
     * The six project commissioner fields start as empty strings, so the A and B slots are
     * non-null even when unassigned.
     */
    public String projectCommissionerAId = "";
    public String projectCommissionerBId = "";
    public String projectCommissionerAName = "";
    public String projectCommissionerBName = "";
    public String projectCommissionerATel = "";
    public String projectCommissionerBTel = "";
    /**
     * Starts false on a new instance.
     */
    public boolean isFreezing = false;
}
