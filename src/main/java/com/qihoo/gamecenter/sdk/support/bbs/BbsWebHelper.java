package com.qihoo.gamecenter.sdk.support.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Opens a page in the SDK's web page (ContainerActivity, function_code 2049). */
public class BbsWebHelper {

    /** from: who opened it (e.g. "payAd"). */
    public static void openWeb(Context ctx, Intent intent, String url, String from) {
        intent.setClassName(ctx, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        intent.putExtra("function_code", 2049);
        intent.putExtra("page_url", url);
        intent.putExtra("from", from);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
