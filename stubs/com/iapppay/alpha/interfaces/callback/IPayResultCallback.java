/* Stand-in for the iapppay SDK's pay result callback (a billing service, not served here). */
package com.iapppay.alpha.interfaces.callback;

public interface IPayResultCallback {
    /** resultCode 0: paid. */
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
