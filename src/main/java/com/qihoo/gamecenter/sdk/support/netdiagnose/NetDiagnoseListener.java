package com.qihoo.gamecenter.sdk.support.netdiagnose;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** Logs the end of a network diagnosis. */
public class NetDiagnoseListener {

    public void onFinish() {
        Logger.info("NetDiagnoseListener", "network diagnosis finished");
    }
}
