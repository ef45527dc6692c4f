/*
 * Same check as NetworkUtil: delegates to SdkUtils.isNetworkConnected.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context ctx) {
        return SdkUtils.isNetworkConnected(ctx);
    }
}
