package com.qihoo.gamecenter.sdk.common;

/** A host that hands its lifecycle to a page's control and its result to the caller. */
public interface ActivityControlHost {

    void setActivityControl(BaseActivityControl control);

    /** Answers the callback registered under the intent's callback_id (once). */
    void execCallback(String data);
}
