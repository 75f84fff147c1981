/*
 * Serializable area id and name pair, both defaulting to empty strings.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class AreaEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String areaId = "";
    public String areaName = "";
}
