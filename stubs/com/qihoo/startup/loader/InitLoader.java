/* Stand-in for the maker's start-up loader library (not served): it records that it ran. */
package com.qihoo.startup.loader;

import android.util.Log;

public class InitLoader {

    private static boolean loaded;

    public static synchronized void load() {
        if (!loaded) {
            loaded = true;
            Log.i("InitLoader", "start-up loader ran");
        }
    }
}
