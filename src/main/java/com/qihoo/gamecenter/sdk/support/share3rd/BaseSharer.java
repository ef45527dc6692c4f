/*
 * Gives every share channel one result callback: the stored context, appId and SharerCallback are
 * shared with the subclasses, and the listener methods of the Weibo, WeChat and QQ SDKs are all
 * turned into onShareResult calls with code 1, 2 or 3. Subclasses supply init, release, shareLink
 * and shareImage and pass themselves to their SDK as the listener, so results come back through
 * the methods here.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public abstract class BaseSharer extends Activity implements WbShareCallback, IWXAPIEventHandler, IUiListener {

    // resultCode: 1 success, 2 cancelled, 3 error
    public static interface SharerCallback {
        public void onShareResult(int resultCode, String errCode, String errMsg);
    }

    protected Context context;
    protected String appId;
    /**
     * Each sharer gets its own loader; the subclasses use it to fetch an image before sharing it.
     */
    protected ImageLoader imageLoader = new ImageLoader();
    protected SharerCallback callback;

    public abstract void init();

    public abstract void release();

    public BaseSharer(Context context, String appId, SharerCallback callback) {
        this.context = context;
        this.appId = appId;
        this.callback = callback;

        // This runs before any subclass field initializer or constructor body, so init() can rely
        // only on context, appId and callback set just above.
        init();
    }

    public SharerCallback getCallback() {
        return callback;
    }

    public abstract void shareLink(String url, String title, String summary, String imgUrl, boolean isFriend);

    public abstract void shareImage(String imgUrl, boolean isFriend);

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onShareResult(2, null, null);
        }
    }
    @Override
    public void onComplete(Object response) {
        if (callback != null) {
            callback.onShareResult(1, null, null);
        }
    }
    @Override
    public void onError(UiError error) {
        if (callback != null) {
            // The error object is only read when a callback is set, and its numeric code is turned
            // into a string for errCode.
            HookLogger.log("jw", "qq share:" + error.errorCode + "," + error.errorMessage);
            callback.onShareResult(3, "" + error.errorCode, error.errorMessage);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        HookLogger.log("jw", "weixin resp:" + resp);
        if (callback == null) {
            return;
        }
        // The response code is mapped as follows: null gives error 3, -2 gives cancelled (2), -4,
        // -3 and -5 give error 3 with errCode "-1" and a fixed message, and 0 gives success (1);
        // any other code makes no callback call.
        if (resp == null) {
            callback.onShareResult(3, "-1", "未知错误");
        } else if (-2 == resp.errCode) {
            callback.onShareResult(2, null, null);
        } else if (-4 == resp.errCode) {
            callback.onShareResult(3, "-1", "授权失败");
        } else if (-3 == resp.errCode) {
            callback.onShareResult(3, "-1", "发送失败");
        } else if (-5 == resp.errCode) {
            callback.onShareResult(3, "-1", "不支持此操作");
        } else if (resp.errCode == 0) { // 正确返回
            callback.onShareResult(1, null, null);
        }
        // After this the sharer reports nothing more, because every listener method here checks
        // callback for null first.
        callback = null;
    }

    @Override
    public void onWbShareCancel() {
        if (callback != null) {
            callback.onShareResult(2, null, null);
        }
    }

    @Override
    public void onWbShareFail() {
        if (callback != null) {
            callback.onShareResult(3, "-1", "错误未知");
        }
    }

    @Override
    public void onWbShareSuccess() {
        if (callback != null) {
            callback.onShareResult(1, null, null);
        }
    }
}
