package com.qihoo.gamecenter.gamepush.notification.model;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.util.NotificationUtil2;

import org.json.JSONObject;

/**
 * A game push, from its JSON: {"sdk_id", "push_type" (1 text, 2 image), "title", "content",
 * "pure_image", "action" (1 open the app, 2 open the web page), "package_name", "activity",
 * "url", "download_url", "show_other"}.
 */
public class PushMessage {
    private String pushId;
    private boolean fromHost;
    private String sdkId;
    private String pushType;
    private String title;
    private String content;
    private String pureImage;
    private int action;
    private String packageName;
    private String activity;
    private String url;
    private String downloadUrl;
    private boolean showOther;

    /** The push in json, or null when json is not a JSON object. */
    public static PushMessage parse(String id, String json) {
        try {
            JSONObject o = new JSONObject(json);
            PushMessage m = new PushMessage();
            m.pushId = id;
            m.sdkId = o.optString("sdk_id");
            m.pushType = o.optString("push_type");
            m.title = o.optString("title");
            m.content = o.optString("content");
            m.pureImage = o.optString("pure_image");
            m.action = o.optInt("action");
            m.packageName = o.optString("package_name");
            m.activity = o.optString("activity");
            m.url = o.optString("url");
            m.downloadUrl = o.optString("download_url");
            m.showOther = o.optBoolean("show_other", true);
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Complete: it has an sdk id, a text push has title and content, and its action can be done
     * (the app is installed or can be downloaded; a page URL is given). A push naming no app
     * opens this game.
     */
    public boolean isComplete(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        if (TextUtils.isEmpty(sdkId) || getPushTypeCode() == 1 && (TextUtils.isEmpty(title) || TextUtils.isEmpty(content))) {
            return false;
        }
        if (action == 1) {
            return NotificationUtil2.isPackageInstalled(context, packageName) || !TextUtils.isEmpty(downloadUrl);
        }
        return action == 2 && !TextUtils.isEmpty(url);
    }

    public int getPushTypeCode() {
        try {
            return Integer.parseInt(pushType.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPushId() { return pushId; }
    public void setPushId(String pushId) { this.pushId = pushId; }
    public void setFromHost(boolean fromHost) { this.fromHost = fromHost; }
    public String getSdkId() { return sdkId; }
    public String getPushType() { return pushType; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getPureImage() { return pureImage; }
    public int getAction() { return action; }
    public String getPackageName() { return packageName; }
    public String getActivity() { return activity; }
    public String getUrl() { return url; }
    public String getDownloadUrl() { return downloadUrl; }
    public boolean isShowOther() { return showOther; }

    @Override
    public String toString() {
        return "PushMessage{pushId=" + pushId + ", sdkId=" + sdkId + ", type=" + pushType + ", action=" + action
                + ", title=" + title + ", package=" + packageName + ", url=" + url + ", fromHost=" + fromHost + "}";
    }
}
