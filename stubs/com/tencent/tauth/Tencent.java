/*
 * Stand-in for the QQ open SDK's entry class (not served by a registry), with the short member
 * names the share code calls. QQ counts as installed only when its package is installed; a share
 * then answers as a user who cancels. It starts no QQ screen, so no activity result is its own.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The app's session; its field a is the token the Qzone calls take. */
    public static class Session {
        public final String a;

        Session(String appId) {
            a = appId;
        }
    }

    public final Session a;

    private Tencent(String appId) {
        a = new Session(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Whether QQ is installed. */
    public static boolean a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Shares to a QQ friend. */
    public void a(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    /** Asks QQ for the user's grant (login): the user cancels. */
    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onCancel();
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
