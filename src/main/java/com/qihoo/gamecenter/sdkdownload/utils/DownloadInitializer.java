package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/** Sets up the download module: without a base dir, downloads go under the app's files dir. */
public class DownloadInitializer {

    public static void init(Context ctx) {
        if (TextUtils.isEmpty(DownloadUtils.baseDir)) {
            File dir = new File(ctx.getFilesDir(), "sdkdownload");
            dir.mkdirs();
            DownloadUtils.setBaseDir(dir.getAbsolutePath());
        }
    }
}
