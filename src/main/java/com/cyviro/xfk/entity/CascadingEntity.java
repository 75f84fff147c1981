/*
 * Serializable name and list pair; cascadeList is typed as one String, not a collection, and both
 * start empty.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;

public class CascadingEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public String cascadeName = "";
    public String cascadeList = "";
}
