package com.cyviro.xfk.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.cyviro.xfk.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件: the scaled copies of picked photos that are uploaded.
 */
public class ImageFileUtils {
    private static final String TAG = "ImageFileUtils";

    /**
     * Folder of the scaled copies, ending in "/".
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory() + "/xfkPicture/formats/";

    /**
     * Writes bm as JPEG to SDPATH + picName + ".JPEG", creating the folder when needed.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        File dir = new File(SDPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(SDPATH, picName + ".JPEG");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap failed: " + f + ", " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed: " + f + ", " + e);
                }
            }
        }
    }
}
