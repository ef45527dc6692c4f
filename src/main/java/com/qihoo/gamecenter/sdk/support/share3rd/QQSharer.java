/*
 * Shares links and images to QQ friends or QQ Zone through the Tencent SDK, passing this object as
 * the IUiListener so that the inherited onComplete, onCancel and onError report the result.
 * getInstance keeps one static instance, which getCurrentInstance exposes to result handling and
 * release() clears; init() creates the Tencent object from appId and context. Image shares first
 * download the picture with the ImageLoader and share it by local file path. The host must route
 * onActivityResult here so that the SDK's result data reaches the listener.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

public class QQSharer extends BaseSharer {

    private static QQSharer instance;

    public static QQSharer getInstance(Context context, String appId, SharerCallback callback) {
        if (instance == null) {
            instance = new QQSharer(context, appId, callback);
        }
        return instance;
    }

    public static QQSharer getCurrentInstance() {
        return instance;
    }

    protected Tencent tencent;

    private QQSharer(Context context, String appId, SharerCallback callback) {
        super(context, appId, callback);
    }

    @Override
    public void shareLink(String url, String title, String summary, String imgUrl, boolean isQQFriend) {
        // When this check on the context fails, error 3 is reported with a message saying QQ is
        // not installed, and nothing is shared.
        if (!Tencent.a(context)) {
            if (callback != null) {
                callback.onShareResult(3, "-1", "未安装QQ");
            }
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", url);
            // Both branches send req_type 1; the friend branch puts the image URL in as a single
            // string, while the other branch puts it in as a one-element list under the same key.
            if (isQQFriend) {
                params.putInt("req_type", 1);
                params.putString("imageUrl", imgUrl);
                tencent.a((Activity) context, params, this);
            } else {
                params.putInt("req_type", 1);
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(imgUrl);
                params.putStringArrayList("imageUrl", arrayList);
                Activity activity = (Activity) context;
                com.tencent.open.a.f.c("openSDK_LOG.Tencent", "shareToQzone()");
                new com.tencent.connect.c.c(tencent.a.a).a(activity, params, this);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onShareResult(3, "-1", "未知错误");
            }
        }
    }

    @Override
    public void shareImage(String imgUrl, boolean isQQFriend) {
        if (!Tencent.a(context)) {
            if (callback != null) {
                callback.onShareResult(3, "-1", "未安装QQ");
            }
            return;
        }
        try {
            imageLoader.load("", imgUrl).setCallback(new ImageLoader.LoadCallback() {
                @Override
                public void onImageLoaded(Bitmap sourceBmp, Bitmap compressBmp, String id, String path) {
                    // An empty path or a file that does not exist counts as a failed download:
                    // error 3 is reported and no share is started.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        if (callback != null) {
                            callback.onShareResult(3, "-1", "下载图片失败");
                        }
                        return;
                    }
                    Bundle params = new Bundle();
                    if (isQQFriend) {
                        params.putInt("req_type", 5);
                        params.putString("imageLocalUrl", path);
                        // QQSharer.this is required because a plain this would be the anonymous
                        // LoadCallback, which is not an IUiListener.
                        tencent.a((Activity) context, params, QQSharer.this);
                    } else {
                        params.putInt("req_type", 3);
                        ArrayList<String> arrayList = new ArrayList<String>();
                        arrayList.add(path);
                        params.putStringArrayList("imageUrl", arrayList);
                        Activity activity = (Activity) context;
                        com.tencent.open.a.f.c("openSDK_LOG.Tencent", "publishToQzone()");
                        new com.tencent.connect.c.b(tencent.a.a).a(activity, params, QQSharer.this);
                    }
                }
            }).start();
        } catch (Throwable e) {
            if (callback != null) {
                callback.onShareResult(3, "-1", "未知错误");
            }
        }
    }

    @Override
    public void init() {
        tencent = Tencent.createInstance(appId, context);
    }

    @Override
    public void release() {
        // Clearing the static instance lets the next getInstance call build a new sharer with
        // fresh arguments.
        tencent = null;
        instance = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while an instance is registered, so after release() they are
        // dropped.
        if (instance != null) {
            Tencent.onActivityResultData(
                    requestCode, resultCode, data,
                    this);
            // For this request code and these result codes, the data is passed on a second time,
            // with the current instance as the listener.
            if (requestCode == 10100) {
                if (resultCode == 10103
                        || resultCode == 10104
                        || resultCode == 11103) {
                    QQSharer sharer = QQSharer.getCurrentInstance();
                    com.tencent.open.a.f.c("openSDK_LOG.Tencent", "handleResultData() data = null ? " + (data == null ? true : false) + ", listener = null ? " + (sharer == null ? true : false));
                    com.tencent.connect.common.b.a();
                    com.tencent.connect.common.b.a(data, sharer);
                }
            }
        }
    }
}
