package com.cyviro.xfk.util;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

    /**
     * 根据手机的分辨率从 dp 转成 px, rounded to the nearest pixel
     */
    public static int dip2px(Context context, float dpValue) {
        return DisplayUtil.dip2px(dpValue, context.getResources().getDisplayMetrics().density);
    }
}
