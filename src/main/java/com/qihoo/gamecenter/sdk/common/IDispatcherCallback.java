package com.qihoo.gamecenter.sdk.common;

/** Result of an SDK function or screen: a JSON string (or null). */
public interface IDispatcherCallback {
    void onFinished(String data);
}
