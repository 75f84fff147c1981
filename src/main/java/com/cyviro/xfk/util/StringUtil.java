package com.cyviro.xfk.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 字符串工具
 */
public class StringUtil {

    /** null or "" */
    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(String s) {
        return !empty(s);
    }

    /** 大陆手机号: 11 digits starting with 13 to 19 */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 香港号码: 8 digits */
    public static boolean isHongKongNumValid(String phone) {
        return phone != null && phone.matches("\\d{8}");
    }

    /** 澳门号码: 8 digits starting with 6 */
    public static boolean isMacauNumValid(String phone) {
        return phone != null && phone.matches("6\\d{7}");
    }

    /**
     * Tag options come as a JSON array text such as ["A","B"] (what JSONHelper puts into a String
     * field for an array); any other text is read as comma-separated, "A,B".
     */
    public static List<String> stringToList(String s) {
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            for (String item : s.split(",")) {
                if (item.trim().length() > 0) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
