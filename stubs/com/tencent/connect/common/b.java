/*
 * Stand-in for the QQ open SDK's listener manager (not served by a registry). The stand-in starts
 * no QQ screen, so no result intent is one of its own.
 */
package com.tencent.connect.common;

import android.content.Intent;

import com.tencent.tauth.IUiListener;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public static boolean a(Intent data, IUiListener listener) {
        return false;
    }
}
