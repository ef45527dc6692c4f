package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;

import org.json.JSONObject;

/** The host's share commands for plugins: the share settings (20072) and the share menu (20075, 20047). */
public class ShareHelper {

    /** function_code of the share page (ShareLayer) in ContainerActivity. */
    public static final int FUNCTION_CODE = 2073;

    private static final String[] WAYS = {"weixintimeline", "weixinfriends", "sinaweibo", "sms", "copy"};

    /**
     * The share switches and the WeChat app id of the last fetch, as JSON
     * {"weixintimeline":true,..,"wxid":".."}; a new fetch runs for the next call.
     */
    public static Object getShareData(Activity activity) {
        JSONObject data = new JSONObject();
        try {
            for (String way : WAYS) {
                data.put(way, PrefsUtil.getBoolean(activity, "share_switch_" + way));
            }
            data.put("wxid", ShareSwitchFetcher.getWeixinAppId(activity));
        } catch (Exception e) {
            Logger.error("ShareHelper", "share data error!", e);
        }
        new ShareSwitchFetcher().fetchShareSwitch(activity);
        return data.toString();
    }

    public static void share(Context context, String url, String title, String desc, String icon, String type,
            String bigImageUrl, IDispatcherCallback callback) {
        shareWithId(context, url, title, desc, icon, bigImageUrl, type, null, callback);
    }

    /**
     * Opens the share page. type is either the menu's buttons as share_btn_flg (1 moments,
     * 2 WeChat, 4 QQ, 8 Qzone, 16 copy; all when empty) or one share_type ("share2_weibo", ...)
     * to share at once. With a big image the image is shared, else the link; shareId is the slot
     * of the tip text.
     */
    public static void shareWithId(Context context, String url, String title, String desc, String icon,
            String bigImage, String type, String shareId, IDispatcherCallback callback) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("function_code", FUNCTION_CODE);
        intent.putExtra("screen_orientation",
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        boolean menu = type == null || TextUtils.isDigitsOnly(type);
        intent.putExtra("share_type", menu ? "share_default" : type);
        intent.putExtra("share_btn_flg", menu && !TextUtils.isEmpty(type) ? Integer.parseInt(type) : 0xff);
        intent.putExtra("share_method", TextUtils.isEmpty(bigImage) ? "share_type_url" : "share_type_img");
        intent.putExtra("share_url", url);
        intent.putExtra("share_title", title);
        intent.putExtra("share_desc", desc);
        intent.putExtra("share_icon", icon);
        intent.putExtra("share_pic", bigImage);
        intent.putExtra("share_slot", shareId);
        intent.putExtra("callback_id", CallbackStore.register(callback));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
