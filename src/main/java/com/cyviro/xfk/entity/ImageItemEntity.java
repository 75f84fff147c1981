package com.cyviro.xfk.entity;

import java.io.Serializable;

/**
 * Serializable image entry with id, full and thumbnail paths, and two selection flags that both
 * start false.
 */
public class ImageItemEntity implements Serializable{
    // 图片ID
    public String imageId;
    // 图片的路径
    public String imagePath;
    // 缩略图路径
    public String thumbnailPath;
    // 是否选中
    public boolean isSelected = false;
    // 是否预选
    public boolean preSelected = false;
}
