package com.cyviro.xfk.entity;

import java.io.Serializable;

/**
 * Serializable prompt entry with image, title and color strings, all null until set.
 */
public class DealPromptsEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String image;
    public String title;
    public String color;

}
