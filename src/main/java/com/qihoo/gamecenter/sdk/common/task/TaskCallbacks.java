package com.qihoo.gamecenter.sdk.common.task;

/**
 * The result callbacks of the SDK's server tasks.
 */
public class TaskCallbacks {

    /** errorCode 0 with the task's parsed result; otherwise errorMsg says what failed. */
    public interface OnResult {
        void onResult(int errorCode, String errorMsg, Object result);
    }
}
