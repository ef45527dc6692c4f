/*
 * Shares to Weibo through a WbShareHandler: a link is sent as a text object with summary, title
 * and action URL, and an image is downloaded and sent as its compressed bitmap. getInstance keeps
 * one static instance, which getCurrentInstance returns, until release() clears it. init() builds
 * and registers the handler from the context, which must be an Activity. The host passes the
 * returning Intent to handleResult, which hands it to the handler with this object as the
 * WbShareCallback, so that the inherited onWbShare methods report the outcome.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboSharer extends BaseSharer {

    private static WeiboSharer instance;

    public static WeiboSharer getInstance(Context context, String appId, SharerCallback callback) {
        if (instance == null) {
            instance = new WeiboSharer(context, appId, callback);
        }
        return instance;
    }

    public static WeiboSharer getCurrentInstance() {
        return instance;
    }

    private WbShareHandler shareHandler;

    private WeiboSharer(Context context, String appId, SharerCallback callback) {
        super(context, appId, callback);
    }

    @Override
    public void init() {
        // This runs from the BaseSharer constructor, so a non-Activity context fails with a
        // ClassCastException while the sharer is being built.
        shareHandler = new WbShareHandler((Activity) context);
        shareHandler.registerApp();
    }

    @Override
    public void release() {
        shareHandler = null;
        instance = null;
    }

    /**
     * This must be called before release(), because release() sets shareHandler to null.
     */
    public void handleResult(Intent intent) {
        shareHandler.doResultIntent(intent, WeiboSharer.this);
    }

    @Override
    public void shareLink(String url, String title, String summary, String imgUrl, boolean isQQFriend) {
        try {
            HookLogger.log("start weibo url share");
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();

            textObject.text = summary;
            textObject.title = title;
            textObject.actionUrl = url;

            weiboMessage.textObject = textObject;
            // Link shares send only the text object; imgUrl and isQQFriend are not used.
            shareHandler.shareMessage(weiboMessage, false);
        } catch (Throwable e) {
            HookLogger.log("jw", "share err:" + Log.getStackTraceString(e));
            if (callback != null) {
                callback.onShareResult(3, "-1", "未知错误");
            }
        }
    }

    @Override
    public void shareImage(String imgUrl, boolean isQQFriend) {
        try {
            HookLogger.log("start weibo img share");
            imageLoader.load("", imgUrl).setCallback(new ImageLoader.LoadCallback() {
                @Override
                public void onImageLoaded(Bitmap sourceBmp, Bitmap compressBmp, String id, String path) {
                    // A missing compressed bitmap ends the share with error 3 when a callback is
                    // set; the source bitmap, id and path are not used.
                    if (compressBmp == null && callback != null) {
                        callback.onShareResult(3, "-1", "获取图片失败");
                        return;
                    }
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(compressBmp);
                    weiboMessage.imageObject = imageObject;
                    shareHandler.shareMessage(weiboMessage, false);
                }
            }).startCompressed();
        } catch (Throwable e) {
            if (callback != null) {
                callback.onShareResult(3, "-1", "未知错误");
            }
        }
    }
}
