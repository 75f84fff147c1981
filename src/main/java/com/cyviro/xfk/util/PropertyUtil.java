package com.cyviro.xfk.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选项配置: the options of each data type, as value → text in display order.
 */
public class PropertyUtil {

    private static final Map<String, Map<String, String>> CONFIG = new HashMap<>();

    static {
        // 性别: the values the server keeps in agentSex
        Map<String, String> sex = new LinkedHashMap<>();
        sex.put("0", "男");
        sex.put("1", "女");
        CONFIG.put("agentSex", sex);
    }

    /**
     * A copy of the options of dataType in their display order; empty for an unknown type.
     */
    public static Map<String, String> getConfigParamMap(String dataType) {
        Map<String, String> options = CONFIG.get(dataType);
        return options == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(options);
    }
}
