package com.cyviro.xfk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式化
 */
public class FormatFloatUtil {

    /**
     * Plain digits with at most two decimals and no trailing zeros or exponent, so that the text
     * parses back with Double.parseDouble: 1200000.0 gives "1200000", 12.5 gives "12.5".
     */
    public static String formatFloatNumber(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
