package com.cyviro.xfk.util;

/**
 * dp 与 px 换算, with the screen density given by the caller
 */
public class DisplayUtil {

    /**
     * 将 dip 转换为 px, rounded to the nearest pixel: 40dp at density 3 gives 120px.
     */
    public static int dip2px(float dipValue, float scale) {
        return (int) (dipValue * scale + 0.5f);
    }
}
