package com.qihoo.sdkplugging.host.pluggingitem;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

/**
 * One loaded plugin. Its zip is opened by the DexClassLoader of its id's slot, and the entry
 * class ENTRY_CLASS (public, no-arg constructor) is created from it. The entry is called by
 * method name: boolean init(Activity, Handler, PluggingCommandCallback) on the main thread,
 * Object doPluggingCommand(Integer dst, Integer src, Integer cmd, Object param),
 * createActivityProxy(), createServiceProxy() (the plugin's screen and service objects) and
 * uninit().
 */
public class ApkPluggingItem extends ApkPluggingBaseItem {
    private static final String TAG = "ApkPluggingItem";
    public static final String ENTRY_CLASS = "com.qihoo.sdkplugging.plugin.PluginEntry";

    private Activity mContext = null;
    private Handler mHostHandler = null;
    private PluggingCommandCallback mHostPcb = null;
    private Object mEntry = null;
    private boolean mLoadOk = false;

    /**
     * Loads the zip and creates its entry object (any thread). The second argument is not used.
     * Returns 0 when the entry was created.
     */
    public Integer initApkPluggingItem(Activity context, Object unused, Handler hostHandler, PluggingCommandCallback hostPcb) {
        if (context == null || hostPcb == null) {
            return 1;
        }
        mContext = context;
        mHostHandler = hostHandler;
        mHostPcb = hostPcb;
        try {
            DexClassLoader loader = createDexClassLoader(
                    context.getDir("plugin_dex", Context.MODE_PRIVATE).getAbsolutePath(),
                    null,
                    ApkPluggingItem.class.getClassLoader());
            if (loader == null) {
                ApkPluggingManager.setInitErrorInfo("插件加载失败(ID:" + mPluginId + ")");
                return 2;
            }
            mEntry = loader.loadClass(ENTRY_CLASS).newInstance();
            return 0;
        } catch (Throwable e) {
            Logger.error(TAG, "load plugin " + mPluginId + "_" + mPluginVersion + " failed: " + e);
            ApkPluggingManager.setInitErrorInfo("插件加载失败(ID:" + mPluginId + ")：" + e);
            return 3;
        }
    }

    /** Initialises the plugin on the main thread; true when its init answered true. */
    public boolean doInitApkPluggingInApk() {
        mLoadOk = Boolean.TRUE.equals(call(mEntry, "init", mContext, mHostHandler, mHostPcb));
        return mLoadOk;
    }

    public Object doPluggingCommandInItem(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj) {
        return call(mEntry, "doPluggingCommand", dstPluginId, srcPluginId, command, paramObj);
    }

    public ApkPluggingActivityProxy createActivityProxy() {
        Object screen = call(mEntry, "createActivityProxy");
        return screen == null ? null : new ApkPluggingActivityProxy(screen);
    }

    public ApkPluggingServiceProxy createServiceProxy() {
        Object service = call(mEntry, "createServiceProxy");
        return service == null ? null : new ApkPluggingServiceProxy(service);
    }

    public boolean isLoadOk() {
        return mLoadOk;
    }

    /** Drops the entry without telling the plugin (it failed its checks). */
    public void clearObj() {
        mEntry = null;
        mLoadOk = false;
    }

    public void uninit() {
        call(mEntry, "uninit");
        clearObj();
    }

    /**
     * Calls target's public method of that name and argument count; null when there is no
     * target or method, or when the method throws.
     */
    public static Object call(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    return method.invoke(target, args);
                }
            }
            Logger.warn(TAG, target.getClass().getName() + " has no " + name);
        } catch (Throwable e) {
            Logger.error(TAG, name + " failed: " + e);
        }
        return null;
    }
}
