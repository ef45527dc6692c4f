package com.qihoo.gamecenter.sdk.common.util;

import org.json.JSONObject;

public class JsonUtil {

    /** The int under key, also from a numeric string; -1 when absent or not a number. */
    public static int getInt(JSONObject json, String key) {
        if (json == null) {
            return -1;
        }
        try {
            return Integer.parseInt(json.optString(key, "-1").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
