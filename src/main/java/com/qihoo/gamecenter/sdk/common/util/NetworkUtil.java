/*
 * Reports connectivity by delegating to SdkUtils.isNetworkConnected.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context ctx) {
        return SdkUtils.isNetworkConnected(ctx);
    }
}
