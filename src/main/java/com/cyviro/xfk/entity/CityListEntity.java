/*
 * Serializable city record whose areas field is a single String rather than a collection; all
 * fields start null.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class CityListEntity implements Serializable {
    private static final long serialVersionUID = 4864466771583027247L;
    public String cityId;
    public String areas;
    public String cityName;
}
