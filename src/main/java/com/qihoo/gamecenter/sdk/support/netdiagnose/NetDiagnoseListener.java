/*
 * A DiagnoseListener that only writes an info log when the diagnosis ends and keeps no state.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose;

import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseListener;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/** Logs the end of a network diagnosis. */
public class NetDiagnoseListener implements DiagnoseListener {

    @Override
    public void onFinish() {
        Logger.info("NetDiagnoseListener", "network diagnosis finished");
    }
}
