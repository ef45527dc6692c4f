package com.qihoo.gamecenter.sdk.support.wxlogin;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** A WeChat auth's result: resultCode 1 when WeChat granted it (data is then a SendAuth.Resp), else WeChat's error code. */
public class WxLoginResult {
    public int resultCode;
    public BaseResp data;
    public String message;
}
