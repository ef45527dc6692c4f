/*
 * Keeps one process-wide DexClassLoader per plugin id, from 1 to 30, in static slots that every
 * instance of this class shares. A plugin item first records its id, version and APK path through
 * setPluggingBaseInfo. It then calls createDexClassLoader to fill or reuse the slot for its id,
 * and getDexLoader later reads that slot back without creating anything. clearDexLoader and
 * clearAllDexLoader empty slots, so the next createDexClassLoader call for that id builds a fresh
 * loader. Because the slots are static, two items with the same id share one loader, whatever
 * their APK paths.
 */
package com.qihoo.sdkplugging.host.pluggingitem;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import dalvik.system.DexClassLoader;

public class ApkPluggingBaseItem {
    private static final String TAG = "ApkPluggingBaseItem";
    /**
     * Slot for plugin id 1, and likewise up to id 30. A slot holds null until createDexClassLoader
     * succeeds for that id, and it returns to null after a clear or a failed creation.
     */
    private static DexClassLoader sPluginDexLoader_1 = null;
    private static DexClassLoader sPluginDexLoader_2 = null;
    private static DexClassLoader sPluginDexLoader_3 = null;
    private static DexClassLoader sPluginDexLoader_4 = null;
    private static DexClassLoader sPluginDexLoader_5 = null;
    private static DexClassLoader sPluginDexLoader_6 = null;
    private static DexClassLoader sPluginDexLoader_7 = null;
    private static DexClassLoader sPluginDexLoader_8 = null;
    private static DexClassLoader sPluginDexLoader_9 = null;
    private static DexClassLoader sPluginDexLoader_10 = null;
    private static DexClassLoader sPluginDexLoader_11 = null;
    private static DexClassLoader sPluginDexLoader_12 = null;
    private static DexClassLoader sPluginDexLoader_13 = null;
    private static DexClassLoader sPluginDexLoader_14 = null;
    private static DexClassLoader sPluginDexLoader_15 = null;
    private static DexClassLoader sPluginDexLoader_16 = null;
    private static DexClassLoader sPluginDexLoader_17 = null;
    private static DexClassLoader sPluginDexLoader_18 = null;
    private static DexClassLoader sPluginDexLoader_19 = null;
    private static DexClassLoader sPluginDexLoader_20 = null;
    private static DexClassLoader sPluginDexLoader_21 = null;
    private static DexClassLoader sPluginDexLoader_22 = null;
    private static DexClassLoader sPluginDexLoader_23 = null;
    private static DexClassLoader sPluginDexLoader_24 = null;
    private static DexClassLoader sPluginDexLoader_25 = null;
    private static DexClassLoader sPluginDexLoader_26 = null;
    private static DexClassLoader sPluginDexLoader_27 = null;
    private static DexClassLoader sPluginDexLoader_28 = null;
    private static DexClassLoader sPluginDexLoader_29 = null;
    private static DexClassLoader sPluginDexLoader_30 = null;

    /**
     * Runs ids 1 through 30, one for each slot, so every loader reference is dropped. The bound 31
     * is exclusive.
     */
    public static void clearAllDexLoader() {
        for (int i = 1; i < 31; i++)
            clearDexLoader(i);
    }
    /**
     * Only sets the reference to null; the loader object itself is not closed here. Ids outside
     * 1..30 fall to the default branch and change nothing. After a clear, the next
     * createDexClassLoader for that id builds a new loader from the item's current mApkPath.
     */
    public static void clearDexLoader(int pluginId) {
        switch (pluginId) {
            case 1:
                sPluginDexLoader_1 = null;
                break;
            case 2:
                sPluginDexLoader_2 = null;
                break;
            case 3:
                sPluginDexLoader_3 = null;
                break;
            case 4:
                sPluginDexLoader_4 = null;
                break;
            case 5:
                sPluginDexLoader_5 = null;
                break;
            case 6:
                sPluginDexLoader_6 = null;
                break;
            case 7:
                sPluginDexLoader_7 = null;
                break;
            case 8:
                sPluginDexLoader_8 = null;
                break;
            case 9:
                sPluginDexLoader_9 = null;
                break;
            case 10:
                sPluginDexLoader_10 = null;
                break;
            case 11:
                sPluginDexLoader_11 = null;
                break;
            case 12:
                sPluginDexLoader_12 = null;
                break;
            case 13:
                sPluginDexLoader_13 = null;
                break;
            case 14:
                sPluginDexLoader_14 = null;
                break;
            case 15:
                sPluginDexLoader_15 = null;
                break;
            case 16:
                sPluginDexLoader_16 = null;
                break;
            case 17:
                sPluginDexLoader_17 = null;
                break;
            case 18:
                sPluginDexLoader_18 = null;
                break;
            case 19:
                sPluginDexLoader_19 = null;
                break;
            case 20:
                sPluginDexLoader_20 = null;
                break;
            case 21:
                sPluginDexLoader_21 = null;
                break;
            case 22:
                sPluginDexLoader_22 = null;
                break;
            case 23:
                sPluginDexLoader_23 = null;
                break;
            case 24:
                sPluginDexLoader_24 = null;
                break;
            case 25:
                sPluginDexLoader_25 = null;
                break;
            case 26:
                sPluginDexLoader_26 = null;
                break;
            case 27:
                sPluginDexLoader_27 = null;
                break;
            case 28:
                sPluginDexLoader_28 = null;
                break;
            case 29:
                sPluginDexLoader_29 = null;
                break;
            case 30:
                sPluginDexLoader_30 = null;
                break;
            default:
                break;
        }
    }
    /**
     * Creates or reuses a loader for mApkPath; the caller stores the result back into the same
     * static slot. When an existing loader is reused, the dexOptDir, libPath and parent passed in
     * are ignored, and so is any new mApkPath. For example, an item with id 3 that calls
     * setPluggingPath and then createDexClassLoader still gets the old loader until
     * clearDexLoader(3) runs.
     */
    private DexClassLoader createDexLoader(DexClassLoader dexLoader, String dexOptDir, String libPath, ClassLoader parent) {
        try {
            DexClassLoader ret;
            // From version 500 on an existing loader is reused; below that a new one is always created
            if (SdkUtils.getSdkVersionCode() >= 500) {
                // Start from the slot's current value so that a non-null loader is handed back
                // unchanged.
                ret = dexLoader;
                if (dexLoader == null) {
                    ret = new DexClassLoader(mApkPath, dexOptDir,
                            libPath, parent);
                }
            } else {
                ret = new DexClassLoader(mApkPath, dexOptDir,
                        libPath, parent);
            }
            return ret;
        } catch (Exception e) {
            // Any exception thrown while building the loader is logged here instead of being
            // passed up.
            Logger.e(TAG, "createDexLoader 错误了，没得玩儿了！" + e.toString());
            // Because the caller assigns this result to the slot, a failure also wipes any loader
            // the slot held before.
            return null;
        }
    }
    /**
     * Builds or reuses the loader for this item's id and returns it; the result is null when any
     * check fails. Call setPluggingBaseInfo (or otherwise set mPluginId and mApkPath) first: with
     * the default id of 0 this method always returns null.
     */
    protected DexClassLoader createDexClassLoader(String dexOptDir, String libPath, ClassLoader parent) {
        // Ids of 0 or below are rejected here. An id of 31 passes this check, has no case in the
        // switch below, reaches default and also yields null, so only 1..30 ever get a loader.
        if (mPluginId <= 0 || mPluginId > 31) {
            return null;
        }
        // An empty or null optimized-dex directory is rejected before any loader is built.
        if (dexOptDir == null || dexOptDir.length() <= 0) {
            return null;
        }
        // A parent class loader is required. The null check here means createDexLoader never
        // receives a null parent.
        if (parent == null) {
            return null;
        }
        // Each case passes the slot's current value in and writes the result back, so the slot
        // always ends up holding exactly what is returned. For id 5, a slot that is already set
        // stays the same object on SDK 500 or later, while below 500 it is replaced on every call.
        switch (mPluginId) {
            case 1:
                sPluginDexLoader_1 = createDexLoader(sPluginDexLoader_1, dexOptDir, libPath, parent);
                return sPluginDexLoader_1;
            case 2:
                sPluginDexLoader_2 = createDexLoader(sPluginDexLoader_2, dexOptDir, libPath, parent);
                return sPluginDexLoader_2;
            case 3:
                sPluginDexLoader_3 = createDexLoader(sPluginDexLoader_3, dexOptDir, libPath, parent);
                return sPluginDexLoader_3;
            case 4:
                sPluginDexLoader_4 = createDexLoader(sPluginDexLoader_4, dexOptDir, libPath, parent);
                return sPluginDexLoader_4;
            case 5:
                sPluginDexLoader_5 = createDexLoader(sPluginDexLoader_5, dexOptDir, libPath, parent);
                return sPluginDexLoader_5;
            case 6:
                sPluginDexLoader_6 = createDexLoader(sPluginDexLoader_6, dexOptDir, libPath, parent);
                return sPluginDexLoader_6;
            case 7:
                sPluginDexLoader_7 = createDexLoader(sPluginDexLoader_7, dexOptDir, libPath, parent);
                return sPluginDexLoader_7;
            case 8:
                sPluginDexLoader_8 = createDexLoader(sPluginDexLoader_8, dexOptDir, libPath, parent);
                return sPluginDexLoader_8;
            case 9:
                sPluginDexLoader_9 = createDexLoader(sPluginDexLoader_9, dexOptDir, libPath, parent);
                return sPluginDexLoader_9;
            case 10:
                sPluginDexLoader_10 = createDexLoader(sPluginDexLoader_10, dexOptDir, libPath, parent);
                return sPluginDexLoader_10;
            case 11:
                sPluginDexLoader_11 = createDexLoader(sPluginDexLoader_11, dexOptDir, libPath, parent);
                return sPluginDexLoader_11;
            case 12:
                sPluginDexLoader_12 = createDexLoader(sPluginDexLoader_12, dexOptDir, libPath, parent);
                return sPluginDexLoader_12;
            case 13:
                sPluginDexLoader_13 = createDexLoader(sPluginDexLoader_13, dexOptDir, libPath, parent);
                return sPluginDexLoader_13;
            case 14:
                sPluginDexLoader_14 = createDexLoader(sPluginDexLoader_14, dexOptDir, libPath, parent);
                return sPluginDexLoader_14;
            case 15:
                sPluginDexLoader_15 = createDexLoader(sPluginDexLoader_15, dexOptDir, libPath, parent);
                return sPluginDexLoader_15;
            case 16:
                sPluginDexLoader_16 = createDexLoader(sPluginDexLoader_16, dexOptDir, libPath, parent);
                return sPluginDexLoader_16;
            case 17:
                sPluginDexLoader_17 = createDexLoader(sPluginDexLoader_17, dexOptDir, libPath, parent);
                return sPluginDexLoader_17;
            case 18:
                sPluginDexLoader_18 = createDexLoader(sPluginDexLoader_18, dexOptDir, libPath, parent);
                return sPluginDexLoader_18;
            case 19:
                sPluginDexLoader_19 = createDexLoader(sPluginDexLoader_19, dexOptDir, libPath, parent);
                return sPluginDexLoader_19;
            case 20:
                sPluginDexLoader_20 = createDexLoader(sPluginDexLoader_20, dexOptDir, libPath, parent);
                return sPluginDexLoader_20;
            case 21:
                sPluginDexLoader_21 = createDexLoader(sPluginDexLoader_21, dexOptDir, libPath, parent);
                return sPluginDexLoader_21;
            case 22:
                sPluginDexLoader_22 = createDexLoader(sPluginDexLoader_22, dexOptDir, libPath, parent);
                return sPluginDexLoader_22;
            case 23:
                sPluginDexLoader_23 = createDexLoader(sPluginDexLoader_23, dexOptDir, libPath, parent);
                return sPluginDexLoader_23;
            case 24:
                sPluginDexLoader_24 = createDexLoader(sPluginDexLoader_24, dexOptDir, libPath, parent);
                return sPluginDexLoader_24;
            case 25:
                sPluginDexLoader_25 = createDexLoader(sPluginDexLoader_25, dexOptDir, libPath, parent);
                return sPluginDexLoader_25;
            case 26:
                sPluginDexLoader_26 = createDexLoader(sPluginDexLoader_26, dexOptDir, libPath, parent);
                return sPluginDexLoader_26;
            case 27:
                sPluginDexLoader_27 = createDexLoader(sPluginDexLoader_27, dexOptDir, libPath, parent);
                return sPluginDexLoader_27;
            case 28:
                sPluginDexLoader_28 = createDexLoader(sPluginDexLoader_28, dexOptDir, libPath, parent);
                return sPluginDexLoader_28;
            case 29:
                sPluginDexLoader_29 = createDexLoader(sPluginDexLoader_29, dexOptDir, libPath, parent);
                return sPluginDexLoader_29;
            case 30:
                sPluginDexLoader_30 = createDexLoader(sPluginDexLoader_30, dexOptDir, libPath, parent);
                return sPluginDexLoader_30;

            default:
                return null;
        }
    }
    /**
     * Reads the slot for this item's id without creating anything. The result is null if creation
     * has not run yet, if it failed, or if the slot was cleared since.
     */
    public DexClassLoader getDexLoader() {
        // Uses the same range check as createDexClassLoader, so id 31 again reaches default and
        // returns null.
        if (mPluginId <= 0 || mPluginId > 31)
            return null;

        switch (mPluginId) {
            case 1:
                return sPluginDexLoader_1;
            case 2:
                return sPluginDexLoader_2;
            case 3:
                return sPluginDexLoader_3;
            case 4:
                return sPluginDexLoader_4;
            case 5:
                return sPluginDexLoader_5;
            case 6:
                return sPluginDexLoader_6;
            case 7:
                return sPluginDexLoader_7;
            case 8:
                return sPluginDexLoader_8;
            case 9:
                return sPluginDexLoader_9;
            case 10:
                return sPluginDexLoader_10;
            case 11:
                return sPluginDexLoader_11;
            case 12:
                return sPluginDexLoader_12;
            case 13:
                return sPluginDexLoader_13;
            case 14:
                return sPluginDexLoader_14;
            case 15:
                return sPluginDexLoader_15;
            case 16:
                return sPluginDexLoader_16;
            case 17:
                return sPluginDexLoader_17;
            case 18:
                return sPluginDexLoader_18;
            case 19:
                return sPluginDexLoader_19;
            case 20:
                return sPluginDexLoader_20;
            case 21:
                return sPluginDexLoader_21;
            case 22:
                return sPluginDexLoader_22;
            case 23:
                return sPluginDexLoader_23;
            case 24:
                return sPluginDexLoader_24;
            case 25:
                return sPluginDexLoader_25;
            case 26:
                return sPluginDexLoader_26;
            case 27:
                return sPluginDexLoader_27;
            case 28:
                return sPluginDexLoader_28;
            case 29:
                return sPluginDexLoader_29;
            case 30:
                return sPluginDexLoader_30;

            default:
                return null;
        }
    }

    /**
     * Stored boxed but read through int-returning getters and the range checks above, which unbox
     * it. The default of 0 lies outside every valid slot.
     */
    protected Integer mPluginId = 0;
    protected Integer mPluginVersion = 0;
    /**
     * Read only when a new loader is constructed, so changing it does not affect a loader already
     * stored in the slot.
     */
    protected String mApkPath = "";

    public int getPluggingId() {
        return mPluginId;
    }
    public String getPluggingPath() {
        return mApkPath;
    }
    public int getPluggingVersion() {
        return mPluginVersion;
    }
    /**
     * Gives the version code as a decimal string; a version of 120, for example, becomes "120".
     */
    public String getPluggingVersionName() {
        return String.valueOf(mPluginVersion);
    }
    /**
     * Sets all three identity values together. It does not touch the static slots, so a loader
     * already created for the new id is reused by createDexClassLoader on SDK 500 or later.
     */
    public void setPluggingBaseInfo(int nPluginId, int nVersionCode, String strApkPath) {
        mPluginId = nPluginId;
        mPluginVersion = nVersionCode;
        mApkPath = strApkPath;
    }
    /**
     * Changes only the path. The new path is used the next time a loader is constructed for this
     * id, which happens after a clear, or on every creation call below SDK 500.
     */
    public void setPluggingPath(String strPath) {
        mApkPath = strPath;
    }
}
