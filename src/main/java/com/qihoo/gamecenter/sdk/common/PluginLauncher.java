package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * The two kinds of SDK function: a page that ContainerActivity runs (its table is
 * ContainerActivity.createPage) and a function without a page that SocialDispatcher runs (its
 * table is SocialDispatcher.createService).
 */
public class PluginLauncher {

    /** A page: run by ContainerActivity.onCreate before any content view is set. */
    public interface ActivityPlugin {
        void run(ActivityHost host, Intent intent);
    }

    /** A function without a page: answers the callback when it is done. */
    public interface ServicePlugin {
        void dispatch(Context context, Intent intent, IDispatcherCallback callback);
    }
}
