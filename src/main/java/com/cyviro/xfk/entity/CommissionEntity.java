/*
 * Serializable name and value string pair, both empty by default.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class CommissionEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name = "";
    public String value = "";
}
