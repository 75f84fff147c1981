package com.cyviro.xfk.entity;

import java.io.Serializable;

/**
 * No serialVersionUID; amount and rate are strings, so arithmetic needs parsing first.
 */
public class HouseCommissionEntity implements Serializable {
    /**
     * 金额
     */
    public String amount;
    /**
     * 收益类型公式
     */
    public String typeFormula;
    /**
     * 收益类型名称
     */
    public String typeTitle;
    /**
     * 费率
     */
    public String rate;
    /**
     * 分销商类型: 1. 分销商, 2.公司, 3. 其他
     */
    public String sellerType;
}
