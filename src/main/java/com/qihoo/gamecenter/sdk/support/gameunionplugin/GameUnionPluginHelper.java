package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Context;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * The SDK's side of the game-union plugin, one of the plugins the plugin manager loads. Pages and
 * actions go to it through the plugin manager only while it works; otherwise they are not
 * handled (false or null) and the callers use the SDK's own pages.
 */
public class GameUnionPluginHelper {

	/** The plugin's id in the plugin config and the commands it takes from the host (31). */
	static final int PLUGIN_ID = 8;
	static final int CMD_INIT = 50060;
	static final int CMD_LOAD_URL = 50061;
	static final int CMD_EXECUTE = 50062;

	/** Hands the game activity to the plugin. */
	public static void init(Activity activity) {
		send(CMD_INIT, activity);
	}

	/** True when the plugin opened the page. */
	public static boolean loadUrl(Context context, String url) {
		return Boolean.TRUE.equals(send(CMD_LOAD_URL, url));
	}

	/** Runs a plugin's action (from another plugin, command 20042) and gives its result. */
	public static Object execute(Context context, String action) {
		return send(CMD_EXECUTE, action);
	}

	private static Object send(int command, Object param) {
		ApkPluggingManager manager = ApkPluggingManager.getInstance();
		if (!manager.getPluginIsExist(PLUGIN_ID)) {
			return null;
		}
		return manager.doPluggingCommand(PLUGIN_ID, 31, command, param);
	}
}
