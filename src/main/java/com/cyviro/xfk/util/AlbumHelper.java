package com.cyviro.xfk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cyviro.xfk.entity.AlbumModel;
import com.cyviro.xfk.entity.ImageBucketEntity;
import com.cyviro.xfk.entity.ImageItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: the device's images read through MediaStore, newest first, and grouped into their
 * albums (buckets).
 */
public class AlbumHelper {
    /**
     * Name of the album entry that holds every image, first in getAlbums().
     */
    private static final String RECENT = "最近照片";

    private static AlbumHelper instance;

    private ContentResolver cr;
    /**
     * Every image, newest first.
     */
    private List<ImageItemEntity> current = new ArrayList<>();
    /**
     * Albums by name, in the order of their newest image.
     */
    private Map<String, ImageBucketEntity> buckets = new LinkedHashMap<>();
    private boolean loaded = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    /**
     * Every image, newest first; read from MediaStore again when refresh is true or nothing was
     * read yet.
     */
    public List<ImageItemEntity> getCurrentImagesList(boolean refresh) {
        if (refresh || !loaded) {
            buildImagesBucketList();
        }
        return current;
    }

    /**
     * The images of the last read, newest first.
     */
    public List<ImageItemEntity> getCurrent() {
        return getCurrentImagesList(false);
    }

    /**
     * "最近照片" with every image, then each album with its image count.
     */
    public List<AlbumModel> getAlbums() {
        getCurrentImagesList(false);
        List<AlbumModel> albums = new ArrayList<>();
        albums.add(new AlbumModel(RECENT, current.size()));
        for (ImageBucketEntity bucket : buckets.values()) {
            albums.add(new AlbumModel(bucket.bucketName, bucket.count));
        }
        return albums;
    }

    /**
     * The images of the album called name, newest first; empty for an unknown name.
     */
    public List<ImageItemEntity> getAlbum(String name) {
        getCurrentImagesList(false);
        ImageBucketEntity bucket = buckets.get(name);
        return bucket == null ? new ArrayList<ImageItemEntity>() : bucket.imageList;
    }

    private void buildImagesBucketList() {
        current = new ArrayList<>();
        buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(pathIndex);
                    if (path == null) {
                        continue;
                    }
                    ImageItemEntity item = new ImageItemEntity();
                    item.imageId = cursor.getString(idIndex);
                    item.imagePath = path;
                    current.add(item);

                    String name = cursor.getString(bucketIndex);
                    if (name == null) {
                        name = "";
                    }
                    ImageBucketEntity bucket = buckets.get(name);
                    if (bucket == null) {
                        bucket = new ImageBucketEntity();
                        bucket.bucketName = name;
                        bucket.imageList = new ArrayList<>();
                        buckets.put(name, bucket);
                    }
                    bucket.imageList.add(item);
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        loaded = true;
    }
}
