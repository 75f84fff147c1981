package com.cyviro.xfk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片: the photo state shared by the picker (ImageGridActivity) and the screens that upload
 * the photos. selectedPaths holds the picked paths, bitmaps their decoded images, and
 * decodedCount how many paths of selectedPaths are decoded into bitmaps already.
 */
public class Bimp {
    /**
     * Longest side, in pixels, that decodeScaledImage keeps.
     */
    private static final int MAX_SIDE = 1000;

    public static int decodedCount = 0;
    /**
     * 已选张数
     */
    public static int hadSel = 0;
    /**
     * 本次最多可选张数
     */
    public static int maxSel = 9;

    /**
     * 图片路径
     */
    public static List<String> selectedPaths = new ArrayList<String>();
    /**
     * Paths ticked in the picker, appended to selectedPaths by the caller when the picker returns.
     */
    public static List<String> tickedPaths = new ArrayList<String>();
    public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public static void setMaxSel(int maxSel) {
        Bimp.maxSel = maxSel;
    }

    /**
     * Forgets every picked photo and the counts.
     */
    public static void removeAllData() {
        selectedPaths.clear();
        tickedPaths.clear();
        bitmaps.clear();
        decodedCount = 0;
        hadSel = 0;
    }

    /**
     * Decodes the image file at path, halving its size until neither side exceeds MAX_SIDE.
     */
    public static Bitmap decodeScaledImage(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while ((options.outWidth / sample) > MAX_SIDE || (options.outHeight / sample) > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = new BufferedInputStream(new FileInputStream(path));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
