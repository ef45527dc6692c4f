/*
 * Stand-in for the QQ open SDK's Qzone link share (not served by a registry): done with QQ
 * installed (Tencent.share), else cancelled.
 */
package com.tencent.connect.c;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class c {
    public c(String token) {
    }

    public void a(Activity activity, Bundle params, IUiListener listener) {
        Tencent.share(activity, "qzone", params, listener);
    }
}
