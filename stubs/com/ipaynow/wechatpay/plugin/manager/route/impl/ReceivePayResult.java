/* Stand-in for the ipaynow WeChat pay plugin's result callback (a billing service, not served here). */
package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams params);
}
