/*
 * Immutable pair of an album name and its image count, both set once in the constructor.
 */
package com.cyviro.xfk.entity;

/**
 * 相册：名称与图片数，供选择相册的弹窗显示。
 */
public class AlbumModel {
    private String name;
    private int count;

    public AlbumModel(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
