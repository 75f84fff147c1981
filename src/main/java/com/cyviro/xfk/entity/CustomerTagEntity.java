/*
 * Serializable pair of tagsContent and customerTagsList, both single strings and empty by default.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class CustomerTagEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String tagsContent = "";
    public String customerTagsList = "";
}
