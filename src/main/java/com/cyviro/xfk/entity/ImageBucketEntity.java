package com.cyviro.xfk.entity;

import java.util.List;

/**
 * Groups images of one album; count is kept apart from imageList, which starts null.
 */
public class ImageBucketEntity {
    // 相册名
    public String bucketName;
    // 相册包含的图片数
    public int count = 0;
    public List<ImageItemEntity> imageList;
}
