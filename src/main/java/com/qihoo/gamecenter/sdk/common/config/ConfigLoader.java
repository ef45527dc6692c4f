/*
 * Holds the SDK config as a JSON object, starting empty. A single instance is bound to the
 * application context. load replaces the config with the init JSON saved by the previous start;
 * empty or unparsable saved data leaves the current config as it was.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.support.initdata.InitDataStore;

import org.json.JSONObject;

/** The SDK's config at start: the init data saved by the last start (InitDataStore). */
public class ConfigLoader {

    private static ConfigLoader instance;

    private final Context context;
    JSONObject config = new JSONObject();

    private ConfigLoader(Context ctx) {
        // The application context is kept, so the singleton holds no activity.
        context = ctx.getApplicationContext();
    }

    public static synchronized ConfigLoader getInstance(Context ctx) {
        if (instance == null) {
            instance = new ConfigLoader(ctx);
        }
        return instance;
    }

    public void load() {
        String json = InitDataStore.getInitJson(context);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            config = new JSONObject(json);
        } catch (Exception e) {
            Logger.warn("ConfigLoader", "bad saved init data ", e);
        }
    }
}
