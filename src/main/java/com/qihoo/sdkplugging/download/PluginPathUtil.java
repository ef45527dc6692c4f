package com.qihoo.sdkplugging.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

import java.io.File;

/**
 * Where the plugins live, and the init config saved from the server's last answer. Every zip sits
 * in the save dir as 360sdk_<id>_<ver>.zip, the name the manager's scan reads: the asset copies and
 * the downloads installed through getPluginDir alike.
 */
public class PluginPathUtil {
	private static final String PREFS_FILE = "360sdk_plugin";
	private static final String KEY_INIT_DATA = "plugin_init_data";
	private static boolean ready = false;

	/** Plugins are dex-loaded: only where the runtime has DexClassLoader. */
	public static boolean isPluginSupported() {
		try {
			Class.forName("dalvik.system.DexClassLoader");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** Whether the save dir could be made (by the last getApkSavePath). */
	public static boolean isReady() {
		return ready;
	}

	/** The save dir, ending in a separator; null when it cannot be made. */
	public static String getApkSavePath(Context context) {
		File dir = context.getDir("360plugin", Context.MODE_PRIVATE);
		ready = dir != null && dir.isDirectory();
		return ready ? dir.getAbsolutePath() + File.separator : null;
	}

	/** Where a download is installed as <id>_<ver>.zip: the save dir and the name's prefix. */
	public static String getPluginDir(Context context) {
		return getApkSavePath(context) + "360sdk_";
	}

	/** Downloads go to <id>_<ver>.zip.tmp in the save dir, a name the scan skips. */
	public static String getDownloadTempDir(Context context) {
		return getApkSavePath(context);
	}

	public static boolean canRequestInit(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	public static String loadInitData(Context context) {
		return PrefsUtil.getString(context, KEY_INIT_DATA, null, PREFS_FILE);
	}

	public static void saveInitData(Context context, String data) {
		PrefsUtil.putString(context, KEY_INIT_DATA, data, PREFS_FILE);
	}
}
