/*
 * Serializable selectable item with a title, child strings, a selected flag and a selected
 * position, built through one of three constructors.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonSelEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public List<String> child = new ArrayList<>();
    public boolean isSelected = false;
    public int selPosition = 0;

    public CommonSelEntity() {
    }

    /**
     * Leaves child as the fresh empty list and selPosition at 0.
     */
    public CommonSelEntity(String title, boolean isSelected) {
        this.title = title;
        this.isSelected = isSelected;
    }

    public CommonSelEntity(String title, List<String> child, boolean isSelected, int selPosition) {
        this.title = title;
        // Keeps the caller's list reference, so later changes on either side are shared; passing
        // null replaces the default empty list with null.
        this.child = child;
        this.isSelected = isSelected;
        this.selPosition = selPosition;
    }
}
