/*
 * Stand-in for the vendor-push library's message model (not served): one push message or push
 * event as PushLocalService fills it.
 */
package com.qihoo.manufacturer;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageModel {
    public String messageId;
    public String messageSource;
    public String messageType;
    public int passThrough;
    public String title;
    public String content;
    public String alias;
    public boolean aliasSuccess;

    /** Reads a notification {"title":..,"content":..}. */
    public void parseNotification(String json) throws JSONException {
        JSONObject notification = new JSONObject(json);
        title = notification.optString("title");
        content = notification.optString("content");
    }
}
