package com.qihoo.sdkplugging.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The phone models whose push needs special handling, as the plugin config lists them.
 */
public class PushConfigHelper {
	public static final String KEY_PUSH_PHONE_MODELS = "push_phone_models";

	/** Saves the list as a JSON array in the plugin prefs. */
	public static void setPushPhoneModels(Context context, ArrayList models) {
		PrefsUtil.putString(context, KEY_PUSH_PHONE_MODELS, new JSONArray(models).toString(), "360sdk_plugin");
	}
}
