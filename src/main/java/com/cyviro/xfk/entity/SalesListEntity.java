/*
 * Serializable salesName and salesId pair, both null until set.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class SalesListEntity implements Serializable {
    public String salesName;
    public String salesId;
}
