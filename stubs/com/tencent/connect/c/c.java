/* Stand-in for the QQ open SDK's Qzone link share (not served by a registry): the user cancels. */
package com.tencent.connect.c;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;

public class c {
    public c(String token) {
    }

    public void a(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
