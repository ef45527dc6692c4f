/*
 * Runs a WeChat OAuth login: init builds the IWXAPI with the app id from ShareSwitchFetcher. login
 * stores the callback, registers this helper with ForwardManager and sends a SendAuth request, and
 * onResp turns WeChat's answer into a WxLoginResult. deliver clears the registration and the
 * stored callback before calling it, so each login reports once. login needs init first, since it
 * uses api directly.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.support.forward.ForwardManager;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat OAuth for login: sends WeChat an auth request with the game's WeChat app id; WeChat's
 * answer reaches the game's WXEntryActivity, which hands it on through Matrix2.forwardIntent
 * (ForwardManager) to onResp, and the callback gets it.
 */
public class WxLoginHelper implements IWXAPIEventHandler {

    public interface WxLoginCallback {
        void onResult(WxLoginResult result);
    }

    private IWXAPI api;
    /**
     * The waiting login's callback; null when none is waiting.
     */
    private WxLoginCallback callback;

    public void init(Activity activity) {
        String appId = ShareSwitchFetcher.getWeixinAppId(activity);
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
    }

    public boolean isWxInstalled() {
        // Also false before init.
        return api != null && api.isWXAppInstalled();
    }

    public void login(Activity activity, WxLoginCallback cb) {
        // A second login before an answer replaces the first callback, which then hears nothing.
        callback = cb;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time in hex, e.g. 1000 ms gives "3e8".
        req.state = Long.toHexString(System.currentTimeMillis());
        // Registered before sending, so the answer that ForwardManager passes on finds this
        // handler.
        ForwardManager.setWeixinHandler(api, this);
        // When the request cannot be sent, the callback hears ERR_SENT_FAILED at once.
        if (!api.sendReq(req)) {
            WxLoginResult result = new WxLoginResult();
            result.resultCode = BaseResp.ErrCode.ERR_SENT_FAILED;
            result.message = "微信授权请求发送失败";
            deliver(result);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug("WxLoginHelper", "onResp errCode=", resp.errCode);
        WxLoginResult result = new WxLoginResult();
        // ERR_OK (0) becomes 1; any other code, e.g. -2 for a user cancel, passes through
        // unchanged.
        result.resultCode = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : resp.errCode;
        result.data = resp;
        result.message = resp.errStr;
        deliver(result);
    }

    private void deliver(WxLoginResult result) {
        // The callback is cleared before it runs, so a login started from inside it keeps its own
        // callback.
        ForwardManager.setWeixinHandler(null, null);
        WxLoginCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onResult(result);
        }
    }
}
