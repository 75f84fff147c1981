package com.cyviro.xfk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class CalendarUtil {

    /**
     * Forms the server sends dates in, the fullest first, so that "2024-05-01 09:30" keeps its
     * time and "2024-05-01" still parses.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * 字符串转日期; null when the text matches none of the forms.
     */
    public static Date str2Date(String str) {
        if (str == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(str.trim());
            } catch (ParseException e) {
                // try the next, shorter form
            }
        }
        return null;
    }
}
