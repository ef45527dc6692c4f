package com.qihoo.gamecenter.sdk.common.diagnose;

/** Told when a network diagnosis has finished. */
public interface DiagnoseListener {
    void onFinish();
}
