/*
 * Serializable province record whose citites field holds its cities as one string; all three
 * fields start empty.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class ProvinceEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String provinceName = "";
    public String provinceId = "";
    public String citites = "";
}
