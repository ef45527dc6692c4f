package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.io.File;

/**
 * Downloads a file (e.g. a bulletin background) into the cache dir. Worker thread only.
 */
public class DownloadHelper {

	/** With useCache an earlier download of url is taken as it is. Null on failure. */
	public static File download(final Context context, final String url, final boolean useCache) {
		final File dir = new File(context.getCacheDir(), "qh_download");
		dir.mkdirs();
		final File file = new File(dir, Md5Util.md5(url));
		if (useCache && file.exists()) {
			return file;
		}
		return ConnectionFactory.download(url, file.getPath()) ? file : null;
	}

	public static String getPath(final File file) {
		return file == null ? null : file.getAbsolutePath();
	}
}
