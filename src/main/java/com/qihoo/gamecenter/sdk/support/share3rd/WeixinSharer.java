/*
 * Shares a web link or an image to WeChat through the OpenSDK's IWXAPI, using one process-wide
 * instance. init must run before the other methods, because it creates api. release detaches api
 * and clears the instance, so the next getInstance builds a new one. Both share methods first
 * check that WeChat is installed, then load the image asynchronously through imageLoader; the load
 * callback builds a WXMediaMessage and passes it to send, which attaches a thumbnail and issues
 * the request. A missing WeChat, a failed image load or a failed send is reported to callback with
 * code 3 and "-1", while WeChat's own answer comes later through handleIntent.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat friends (isFriend true) or Moments. WeChat answers through WXEntryActivity,
 * which hands its intent to handleIntent, and so to BaseSharer.onResp.
 */
public class WeixinSharer extends BaseSharer {

    /**
     * Set by the first getInstance and cleared by release.
     */
    private static WeixinSharer instance;

    // WeChat takes thumbnails up to 32 KB
    private static final long THUMB_LIMIT = 32 * 1024;

    /**
     * Returns the existing instance when there is one, so the context, appId and callback of a
     * later call are dropped until release has run.
     */
    public static WeixinSharer getInstance(Context context, String appId, SharerCallback callback) {
        if (instance == null) {
            instance = new WeixinSharer(context, appId, callback);
        }
        return instance;
    }

    /**
     * Null before the first getInstance and after release.
     */
    public static WeixinSharer getCurrentInstance() {
        return instance;
    }

    private IWXAPI api;

    private WeixinSharer(Context context, String appId, SharerCallback callback) {
        super(context, appId, callback);
    }

    @Override
    public void init() {
        // api is only created here, and isInstalled, handleIntent and release all dereference it,
        // so init has to come first.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    @Override
    public void release() {
        // Clearing instance lets the next getInstance build a sharer with fresh arguments; this
        // object's api stays detached.
        api.detach();
        instance = null;
    }

    public void handleIntent(Intent intent) {
        // Passes this sharer as the event handler, so WeChat's response reaches the onResp it
        // inherits.
        api.handleIntent(intent, this);
    }

    @Override
    public void shareLink(final String url, final String title, final String summary, String imgUrl, final boolean isFriend) {
        if (!isInstalled()) {
            return;
        }
        imageLoader.load("", imgUrl).setCallback(new ImageLoader.LoadCallback() {
            @Override
            public void onImageLoaded(Bitmap sourceBmp, Bitmap compressBmp, String id, String path) {
                // sourceBmp may be null here; send then goes without a thumbnail, so the link is
                // still shared when its image fails to load.
                WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
                msg.title = title;
                msg.description = summary;
                send(msg, sourceBmp, isFriend);
            }
        }).start();
    }

    @Override
    public void shareImage(String imgUrl, final boolean isFriend) {
        if (!isInstalled()) {
            return;
        }
        imageLoader.load("", imgUrl).setCallback(new ImageLoader.LoadCallback() {
            @Override
            public void onImageLoaded(Bitmap sourceBmp, Bitmap compressBmp, String id, String path) {
                // Unlike a link, an image share needs the picture, so a failed load ends with a
                // code-3 callback and nothing is sent.
                if (sourceBmp == null) {
                    if (callback != null) {
                        callback.onShareResult(3, "-1", "下载图片失败");
                    }
                    return;
                }
                WXImageObject image = new WXImageObject();
                // The image is handed to WeChat by the path the loader reports, and sourceBmp
                // serves only as the thumbnail.
                image.setImagePath(path);
                send(new WXMediaMessage(image), sourceBmp, isFriend);
            }
        }).start();
    }

    /**
     * Reports a missing WeChat app to callback itself, so callers only return on false.
     */
    private boolean isInstalled() {
        if (api.isWXAppInstalled()) {
            return true;
        }
        if (callback != null) {
            callback.onShareResult(3, "-1", "未安装微信");
        }
        return false;
    }

    private void send(WXMediaMessage msg, Bitmap thumb, boolean isFriend) {
        if (thumb != null) {
            // Aims for THUMB_LIMIT (32768); if compression gives null, the uncompressed bitmap is
            // used.
            Bitmap small = BitmapCompressor.compressBitmap(thumb, THUMB_LIMIT);
            msg.setThumbImage(small != null ? small : thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // isFriend true sends to a chat (WXSceneSession), false to Moments (WXSceneTimeline).
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // true only means the request was handed to WeChat; the user's result arrives later
        // through handleIntent.
        if (!api.sendReq(req) && callback != null) {
            callback.onShareResult(3, "-1", "发送失败");
        }
    }
}
