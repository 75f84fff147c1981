package com.cyviro.xfk.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 屏幕尺寸, read from the display metrics of the system resources, so no Context is needed.
     */
    public static class ScreenHelper {

        /**
         * 屏幕宽度(px)
         */
        public static int screenWidth() {
            return metrics().widthPixels;
        }

        /**
         * 屏幕密度, e.g. 3.0 on a 480dpi screen
         */
        public static float density() {
            return metrics().density;
        }

        private static DisplayMetrics metrics() {
            return Resources.getSystem().getDisplayMetrics();
        }
    }
}
