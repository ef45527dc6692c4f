/* Stand-in for the QQ open SDK's logger (not served by a registry). */
package com.tencent.open.a;

import android.util.Log;

public class f {
    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
