package com.qihoo.gamecenter.sdk.login.plugin.pluginNet;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpFetcher;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Blocking calls of the login plugin's server API. Each returns the answer as the server sent it
 * (the caller decrypts it with its DES key), or null when the request failed.
 */
public class HttpClient {

    public static String get(Context context, String url) {
        return HttpFetcher.getInstance(context).fetch(url);
    }

    /** A signed GET; desKey is the key the caller decrypts the answer with. */
    public static String request(Context context, String url, String desKey) {
        return get(context, url);
    }

    /** POSTs the file at filePath as the multipart field fileField. */
    public static String upload(Context context, String url, String filePath, String fileField, String desKey) {
        try {
            File file = new File(filePath);
            String boundary = "----matrix" + System.currentTimeMillis();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            try {
                body.write(FileUtils.readAll(in));
            } finally {
                in.close();
            }
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            return new String(ConnectionFactory.fetch(url, "multipart/form-data; boundary=" + boundary,
                    body.toByteArray()), "UTF-8");
        } catch (Exception e) {
            Logger.error("HttpClient", "upload " + url + ": " + e);
            return null;
        }
    }
}
