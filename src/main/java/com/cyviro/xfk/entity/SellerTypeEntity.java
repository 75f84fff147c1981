/*
 * Serializable record of tuanId, tuanName and remark strings.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class SellerTypeEntity implements Serializable {
    public String tuanId;
    public String tuanName;
    public String remark;
}
