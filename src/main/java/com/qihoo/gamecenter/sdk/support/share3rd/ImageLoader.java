package com.qihoo.gamecenter.sdk.support.share3rd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the share image to a local file on a background thread and hands the file and its
 * bitmap to the callback on the main thread. On failure the path is empty and the bitmaps null.
 */
public class ImageLoader {

    public static interface LoadCallback {
        public void onImageLoaded(Bitmap sourceBmp, Bitmap compressBmp, String id, String path);
    }

    // byte budget of the compressed bitmap (BitmapCompressor counts four bytes a pixel)
    private static final long COMPRESS_LIMIT = 2 * 1024 * 1024;

    private String id;
    private String url;
    private LoadCallback callback;

    public ImageLoader load(String id, String url) {
        this.id = id;
        this.url = url;
        return this;
    }

    public ImageLoader setCallback(LoadCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        run(false);
    }

    /** As start, and the callback also gets a copy scaled down to the byte budget. */
    public void startCompressed() {
        run(true);
    }

    private void run(final boolean compress) {
        final String id = this.id, url = this.url;
        final LoadCallback callback = this.callback;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = download(url);
                Bitmap src = path.length() == 0 ? null : BitmapFactory.decodeFile(path);
                Bitmap small = null;
                if (compress && src != null) {
                    small = BitmapCompressor.compressBitmap(src, COMPRESS_LIMIT);
                    if (small == null) {
                        small = src;
                    }
                }
                final Bitmap sourceBmp = src, compressBmp = small;
                final String file = src == null ? "" : path;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onImageLoaded(sourceBmp, compressBmp, id, file);
                        }
                    }
                });
            }
        }).start();
    }

    private static String download(String url) {
        try {
            String path = File.createTempFile("share_", ".img").getAbsolutePath();
            return ConnectionFactory.download(url, path) ? path : "";
        } catch (IOException e) {
            Logger.error("ImageLoader", "load " + url + " error!", e);
            return "";
        }
    }
}
