/*
 * Serializable house type record holding customer and seller commission amounts for the regular,
 * commerce and other cases, each as a string.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class HouseTypeEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    // 客户佣金
    public String commissionPrice;
    // 商业客户佣金
    public String commerceCommissionPrice;
    // 其他客户佣金
    public String otherCommissionPrice;
    // 分销商佣金
    public String sellerCommissionPrice;
    // 分销商商业客户佣金
    public String sellerCommerceCommissionPrice;
    // 分销商其他客户佣金
    public String sellerOtherCommissionPrice;
    // 户型ID
    public String houseTypeId;
    // 户型名称
    public String houseTypeName;
    // 备注
    public String remark;
    /**
     * Typed as a String, so any list it carries arrives as unparsed text.
     */
    public String commissionTypeVOList;
}
