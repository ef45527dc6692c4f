package com.qihoo.gamecenter.sdk.common.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;

/**
 * Blocking download of a URL into a file (call it off the UI thread).
 */
public class FileDownloader {
    private static FileDownloader instance;

    public static synchronized FileDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /** null when the file was saved at savePath, else what failed. */
    public String download(String url, String savePath) {
        return ConnectionFactory.download(url, savePath) ? null : "download failed: " + url;
    }
}
