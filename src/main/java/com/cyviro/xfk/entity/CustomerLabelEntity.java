/*
 * Serializable tag definition that pairs the tagOption string with tagOptionList, and keeps the
 * current and default selections in both string and list form.
 */
package com.cyviro.xfk.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerLabelEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String tagName = "";
    public String tagOption = "";
    public List<String> tagOptionList = new ArrayList<>();
    public String selectedTagOption = "";
    public List<String> selectedTags = new ArrayList<>();
    public String defaultSelectedTagOption = "";
    public List<String> defaultSelectTags = new ArrayList<>();
    /**
     * The four int fields start at 0 when not set.
     */
    public int cascadeNum;
    public int tagChoicType;
    public int isProjectCommissionerTag;
    public int isOpenAllShow;

}
