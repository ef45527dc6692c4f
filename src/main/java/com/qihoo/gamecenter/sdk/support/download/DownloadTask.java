/*
 * Runs a FileDownloader download off the UI thread: the task's parameters are read as strings by
 * position, and the result comes back unchanged.
 */
package com.qihoo.gamecenter.sdk.support.download;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.download.FileDownloader;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

/** Downloads params {url, savePath} in the background; the result is FileDownloader's. */
public class DownloadTask extends AsyncTask {

    /**
     * Handed to FileDownloader.getInstance on every run.
     */
    private final Context context;

    public DownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] p = (String[]) params;
        return FileDownloader.getInstance(context).download(SdkUtils.getStringAt(0, p), SdkUtils.getStringAt(1, p));
    }
}
