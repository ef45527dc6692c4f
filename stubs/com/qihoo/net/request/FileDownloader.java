/* Stand-in for the maker's network library (com.qihoo.net): a blocking file download. */
package com.qihoo.net.request;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;

public class FileDownloader {

    /** Saves url into localPath before it returns; true when the whole file came. */
    public static boolean download(String url, String localPath) {
        return ConnectionFactory.download(url, localPath);
    }
}
