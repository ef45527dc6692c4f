/*
 * Stand-in for the Weibo SDK's share handler (not served by a registry). Like the SDK, it answers
 * by starting the calling activity again (its onNewIntent), and doResultIntent reads the answer:
 * with the Weibo app the share is done; without it a client-only share fails, and any other share
 * is cancelled by the user.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String RESULT = "wb_share_result";
    private static final int OK = 0, CANCEL = 1, FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean installed;
        try {
            installed = activity.getPackageManager().getPackageInfo("com.sina.weibo", 0) != null;
        } catch (Exception e) {
            installed = false;
        }
        Intent answer = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        answer.putExtra(RESULT, installed ? OK : clientOnly ? FAIL : CANCEL);
        activity.startActivity(answer);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESULT)) {
            return;
        }
        int result = intent.getIntExtra(RESULT, FAIL);
        if (result == OK) {
            callback.onWbShareSuccess();
        } else if (result == CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
