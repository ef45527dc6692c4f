package com.qihoo.gamecenter.sdk.common.task;

import com.qihoo.gamecenter.sdk.pay.task.PayPwdInfoTask;

/**
 * The callback of the pay-password info task.
 */
public class ApiTask {

    /**
     * code 0 with the parsed info; otherwise msg says what failed and info is null. The task
     * answers through onResult (its result is the PwdInfo).
     */
    public interface Callback extends TaskCallbacks.OnResult {
        void onPwdInfo(int code, String msg, PayPwdInfoTask.PwdInfo info);
    }
}
