/*
 * Shares by copying the link or image URL to the system clipboard as plain text, then reports
 * success with empty codes and shows a toast. getInstance keeps one static instance until
 * release() clears it, and init() takes the clipboard service from the stored context.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ToastHelper;

public class CopySharer extends BaseSharer {

    private static CopySharer instance;

    /**
     * A later call returns the existing instance, so its context, appId and callback are ignored
     * until release() has run.
     */
    public static CopySharer getInstance(Context context, String appId, SharerCallback callback) {
        if (instance == null) {
            instance = new CopySharer(context, appId, callback);
        }
        return instance;
    }

    private ClipboardManager clipboardManager;

    public CopySharer(Context context, String appId, SharerCallback callback) {
        super(context, appId, callback);
        init();
    }

    @Override
    public void shareLink(String url, String title, String summary, String imgUrl, boolean isQQFriend) {
        // Only the URL reaches the clipboard; the title, summary, image URL and isQQFriend
        // arguments are not used.
        ClipData mClipData = ClipData.newPlainText("", url);
        clipboardManager.setPrimaryClip(mClipData);
        if (callback != null) {
            callback.onShareResult(1, "", "");
        }
        ToastHelper.show(context, "复制成功");
    }

    @Override
    public void shareImage(String imgUrl, boolean isQQFriend) {
        ClipData mClipData = ClipData.newPlainText("", imgUrl);
        clipboardManager.setPrimaryClip(mClipData);
        if (callback != null) {
            callback.onShareResult(1, "", "");
        }
        ToastHelper.show(context, "复制成功");
    }

    @Override
    public void init() {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void release() {
        instance = null;
    }
}
