/*
 * Serializable signing detail made of five string fields, each holding one part as unparsed text.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class SignDetailEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String houseTypeInfo;
    public String deal;
    public String commissionUnion;
    public String commissionSeller;
    public String paymentMethods;
}
