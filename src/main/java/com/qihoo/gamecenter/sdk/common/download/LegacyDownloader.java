package com.qihoo.gamecenter.sdk.common.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;

/**
 * The older blocking download, kept as a second try after the network library's one.
 */
public class LegacyDownloader {
    private static LegacyDownloader instance;

    public static synchronized LegacyDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new LegacyDownloader();
        }
        return instance;
    }

    /** Saves url at localPath before it returns; true when the whole file came. */
    public boolean download(String url, String localPath) {
        return ConnectionFactory.download(url, localPath);
    }
}
