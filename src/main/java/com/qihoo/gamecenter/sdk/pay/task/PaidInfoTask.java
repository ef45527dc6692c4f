package com.qihoo.gamecenter.sdk.pay.task;

/** The failed-pay panel's question whether the order got paid after all. */
public class PaidInfoTask {

    public interface Listener {
        /** The player asks again; the pay page queries the order (PayResultTask). */
        void onQueryPaidInfo();
    }
}
