package com.qihoo.gamecenter.sdk.social.auth.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.util.RealNameHelper;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * The real-name page (function_code 260) for the logged-in user: opened by the plugin, at login and
 * before pay. Each opens it as an internal invoke: the form shows only when the server's switch
 * check asks for it (prompt). The plugin config's codes (authentication_login / _pay) say when a
 * gate applies: 0 never, 1 until the user has been through the page once, 2 and 3 every time.
 */
public class SocialAuthHelper {

    /** smrzCode_style: which side hears of a success (RealNameRegisterMainLayout). */
    private static final int STYLE_PLUGIN = 0;
    private static final int STYLE_LOGIN = 1;
    private static final int STYLE_PAY = 2;

    public static void openRealName(Activity activity) {
        open(activity, 0, STYLE_PLUGIN, null);
    }

    public static void openLoginRealName(Activity activity, IDispatcherCallback callback) {
        int code = ApkPluggingManager.getInstance().getSMZcode();
        if (isRequired(activity, code, LoginState.getQid())) {
            open(activity, code, STYLE_LOGIN, callback);
        }
    }

    /** The pay gate: whether the page must come before pay. */
    public static boolean isRealNameRequired(Context ctx, String qid) {
        return isRequired(ctx, ApkPluggingManager.getInstance().getPaySMZcode(), qid);
    }

    /** The pay gate's page; callback when it closes. False when it could not open. */
    public static boolean openRealNameDialog(Activity activity, IDispatcherCallback callback) {
        return open(activity, ApkPluggingManager.getInstance().getPaySMZcode(), STYLE_PAY, callback);
    }

    private static boolean isRequired(Context ctx, int code, String qid) {
        if (TextUtils.isEmpty(qid)) {
            return false;
        }
        return code == 2 || code == 3 || (code == 1 && !RealNameHelper.isRegistered(ctx, qid));
    }

    private static boolean open(final Activity activity, int code, int style, final IDispatcherCallback callback) {
        final String qid = LoginState.getQid();
        if (activity == null || TextUtils.isEmpty(qid)) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("function_code", 260);
        intent.putExtra("qihoo_user_id", qid);
        intent.putExtra("smrzCode_", code);
        intent.putExtra("smrzCode_style", style);
        intent.putExtra("is_internal_invoke", true);
        intent.putExtra("screen_orientation",
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        LoginChecker.dispatch(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                RealNameHelper.saveRegistered(activity, true, qid);
                if (callback != null) {
                    callback.onFinished(data);
                }
            }
        });
        return true;
    }
}
