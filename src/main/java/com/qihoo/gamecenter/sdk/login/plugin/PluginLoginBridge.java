/*
 * Routes login function codes. Logout (265) is handled directly. A context that cannot host a
 * control has the container page opened through LoginChecker.dispatch. A hosting activity gets
 * LoginControl for 257 and AuthControl for any other code. LoginControl signs in on a worker
 * thread, then returns to the UI thread to store the login and answer its caller. A third-party
 * button instead parks the intent and callback in the static pending fields and closes the page.
 * Each answer goes through the answer helper, which calls the host back and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.login.plugin.qq.QqAuthHelper;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import signin.SignInService;

/**
 * The SDK's side of the login plugin, whose sign-in service is SignInService. Its pages run in
 * ContainerActivity: the login screen (function_code 257: account and password, a test account,
 * or WeChat/QQ/Weibo through the host's commands 20070/20076/20077), QQ auth (271) and Weibo auth
 * (272); logout (265) has no page. A sign-in's qid, access token, Q/T cookies and names go into
 * LoginState, and the caller gets {"errno":0,"errmsg":"","data":{"qid","access_token","username",
 * "nickname"}}, or LoginChecker.buildErrorResponse's form when the user leaves. The QQ and Weibo
 * pages answer {"errno":1} once granted, else errno 0 with errmsg.
 */
public class PluginLoginBridge implements PluginLauncher.ActivityPlugin {

    private static final String TAG = "PluginLoginBridge";

    /**
     * The login screen's intent and callback while a third-party auth runs in the host; the host
     * dispatches the intent again, with the grant (sf_login_type and its extras) when there is one.
     */
    public static Intent pendingIntent;
    /**
     * Both fields are static, so every instance shares them. In this class they are set only by a
     * third-party button's click and cleared whenever a login page is created.
     */
    public static IDispatcherCallback pendingCallback;

    @Override
    public void run(ActivityHost host, Intent intent) {
        // When function_code is missing it becomes 0, which launch treats like any code other than
        // 265 and 257. The callback is null, so a logout started this way drops its result.
        launch((Activity) host, intent.getIntExtra("function_code", 0), intent, null);
    }

    /** Runs the function: on its page when ctx hosts it, else it opens the page for ctx. */
    public void launch(Context ctx, int functionCode, Intent intent, IDispatcherCallback callback) {
        LoginState.init(ctx);
        // Logout needs no page, so it runs whatever ctx is.
        if (functionCode == 265) {
            logout(callback);
        } else if (!(ctx instanceof ActivityControlHost)) {
            // The code is written into the intent so that the page opened by dispatch can read
            // function_code back in run.
            intent.putExtra("function_code", functionCode);
            LoginChecker.dispatch(ctx, intent, callback);
        } else {
            Activity activity = (Activity) ctx;
            // Android only accepts window features before content is set. onCreateControl sets the
            // content later, so the feature has to be requested here.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Orientation changes only when the caller sent screen_orientation; true asks for
            // landscape.
            if (intent.hasExtra("screen_orientation")) {
                LoginChecker.setOrientation(intent.getBooleanExtra("screen_orientation", false), activity);
            }
            ((ActivityControlHost) ctx).setActivityControl(functionCode == 257
                    ? new LoginControl(activity, intent) : new AuthControl(activity, functionCode));
        }
    }

    /** The state is cleared at once; the server hears of it after, and then the callback (off the main thread). */
    private void logout(final IDispatcherCallback callback) {
        // The token is read before clear, so the sign-out request still carries the token the
        // state held.
        final String token = LoginState.getAccessToken();
        LoginState.clear();
        // Work plugins hear of the logout at once, before the server has answered.
        ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = SignInService.signOut(token).toString();
                } catch (Exception e) {
                    Logger.warn(TAG, "logout: ", e);
                    // On any exception the caller still gets an answer: errno -1 with a
                    // network-error message, in buildErrorResponse's form.
                    result = LoginChecker.buildErrorResponse(-1, "网络异常");
                }
                // With a null callback the server's answer is dropped.
                if (callback != null) {
                    callback.onFinished(result);
                }
            }
        }).start();
    }

    /**
     * Every field is read with optString, so a missing key is stored as an empty string instead of
     * failing. The Q and T cookies are passed as a two-element array in that order.
     */
    static void saveLogin(Context ctx, JSONObject data) {
        TokenHolder.saveQid(ctx, data.optString("qid"));
        TokenHolder.saveToken(data.optString("access_token"));
        LoginState.saveCookies(new String[] {data.optString("q"), data.optString("t")});
        TokenHolder.saveUsername(data.optString("username"));
        TokenHolder.saveNickname(data.optString("nickname"));
        LoginState.setAccount(data.optString("account"));
        LoginState.setSessionKey(data.optString("session_key"));
    }

    /**
     * The host is cast to ActivityControlHost. Every answer calls the host back first and then
     * closes the page.
     */
    private static void answer(Activity activity, String result) {
        ((ActivityControlHost) activity).execCallback(result);
        activity.finish();
    }

    /**
     * The login page. It builds its views in code, signs in off the main thread and stores a
     * success through saveLogin; pressing back answers with a cancel error.
     */
    static class LoginControl extends BaseActivityControl {
        private final Activity activity;
        private final Intent intent;
        private EditText account;
        private EditText password;
        private ManualLoginProgress progress;

        LoginControl(Activity activity, Intent intent) {
            super((ActivityHost) activity);
            this.activity = activity;
            this.intent = intent;
        }

        @Override
        public void onCreateControl(Bundle bundle) {
            // Creating a login page drops any hand-off that an earlier third-party click had
            // parked.
            pendingIntent = null;
            pendingCallback = null;
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            account = new EditText(activity);
            account.setHint("账号");
            root.addView(account);
            password = new EditText(activity);
            password.setHint("密码");
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            root.addView(password);
            root.addView(button("登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The account is trimmed of surrounding spaces, but the password is sent
                    // exactly as typed.
                    params.put("account", account.getText().toString().trim());
                    params.put("password", password.getText().toString());
                    signIn(params);
                }
            }));
            root.addView(button("试玩账号登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(null);
                }
            }));
            // the host's third-party auth answers plugin commands, so only a working plugin offers it
            if (ApkPluggingManager.getInstance().isPluginCanWork()) {
                LinearLayout row = new LinearLayout(activity);
                row.addView(thirdPartyButton("微信", 20070));
                row.addView(thirdPartyButton("QQ", 20076));
                row.addView(thirdPartyButton("微博", 20077));
                root.addView(row);
            }
            // Created hidden. Only signIn shows it and sets its label, and signedIn hides it.
            progress = new ManualLoginProgress(activity, null);
            progress.setVisibility(View.GONE);
            root.addView(progress);
            activity.setContentView(root);

            // A page opened with sf_login_type signs in without a tap. Only the grant extras that
            // are present are copied; absent ones are left out rather than sent empty.
            String type = intent.getStringExtra("sf_login_type");
            if (type != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sf_login_type", type);
                for (String key : new String[] {"weixin_code", "qq_openid", "qq_access", "weibo_uid", "weibo_token"}) {
                    if (intent.hasExtra(key)) {
                        params.put(key, intent.getStringExtra(key));
                    }
                }
                signIn(params);
            }
        }

        private Button button(String text, View.OnClickListener listener) {
            Button button = new Button(activity);
            button.setText(text);
            button.setOnClickListener(listener);
            return button;
        }

        /** Hands the login to the host's auth (as the plugin does): this screen closes, keeping its caller pending. */
        private Button thirdPartyButton(String text, final int command) {
            return button(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any numeric extra is accepted and widened to long; a missing or non-numeric
                    // id leaves pendingCallback null.
                    Object id = intent.getExtras() == null ? null : intent.getExtras().get("callback_id");
                    pendingCallback = id instanceof Number ? CallbackStore.remove(((Number) id).longValue()) : null;
                    // After the callback is taken out of CallbackStore, the id is removed, so
                    // neither this intent nor the parked copy carries it.
                    intent.removeExtra("callback_id");
                    pendingIntent = new Intent(intent);
                    // The copy is parked without sf_login_type, so an earlier grant type does not
                    // travel into the next dispatch.
                    pendingIntent.removeExtra("sf_login_type");
                    // The page closes without answering its caller; the caller stays parked in
                    // pendingCallback.
                    activity.finish();
                    ApkPluggingManager.getInstance().doPluggingCommand(31, 1, command, null);
                }
            });
        }

        /** params null: a new test account. */
        private void signIn(final Map<String, String> params) {
            // The spinner shows before the thread starts, and signedIn hides it on every outcome.
            progress.setVisibility(View.VISIBLE);
            progress.start("正在登录...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays null when the call throws, and signedIn treats null as a network
                    // failure.
                    JSONObject answer = null;
                    try {
                        answer = params == null ? SignInService.signInTestAccount() : SignInService.signIn(params);
                    } catch (Exception e) {
                        Logger.warn(TAG, "sign in: ", e);
                    }
                    final JSONObject result = answer;
                    // Views and the caller's answer are touched only on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            signedIn(result);
                        }
                    });
                }
            }).start();
        }

        private void signedIn(JSONObject answer) {
            progress.stop();
            progress.setVisibility(View.GONE);
            // A failed request shows a toast and leaves the page open for a retry; the caller is
            // not answered.
            if (answer == null) {
                ToastHelper.show(activity, "网络异常，请稍后重试");
                return;
            }
            JSONObject data = answer.optJSONObject("data");
            // Success needs errno 0 and a data object; a missing errno counts as -1. Otherwise the
            // server's errmsg is shown, or a default failure text when it sent none.
            if (answer.optInt("errno", -1) != 0 || data == null) {
                ToastHelper.show(activity, answer.optString("errmsg", "登录失败"));
                return;
            }
            // The login is saved before plugins are notified and the broadcast goes out, so
            // anything notified afterwards finds it stored.
            saveLogin(activity, data);
            ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(true);
            activity.sendBroadcast(new Intent("action_login_finish"));
            try {
                JSONObject user = new JSONObject();
                // Only these four fields reach the caller. The cookies, account and session key
                // stay in LoginState and TokenHolder.
                for (String key : new String[] {"qid", "access_token", "username", "nickname"}) {
                    user.put(key, data.optString(key));
                }
                // For example, qid 12 and token abc give
                // {"errno":0,"errmsg":"","data":{"qid":"12","access_token":"abc",...}}; qid is a
                // string because optString read it.
                answer(activity, new JSONObject().put("errno", 0).put("errmsg", "").put("data", user).toString());
            } catch (Exception e) {
                // If building the JSON throws, the login is already saved, but the page stays open
                // and the caller gets no answer.
                Logger.error(TAG, e);
            }
        }

        @Override
        public void onBackPressedControl() {
            // Back always answers errno -1 with a cancel message, then closes the page.
            answer(activity, LoginChecker.buildErrorResponse(-1, "取消登录"));
        }
    }

    /** QQ (271) or Weibo (272) auth: asks the app for the user's grant and answers at once. */
    static class AuthControl extends BaseActivityControl implements QqAuthHelper.AuthCallback, WbAuthListener {
        private final Activity activity;
        private final int functionCode;

        AuthControl(Activity activity, int functionCode) {
            super((ActivityHost) activity);
            this.activity = activity;
            this.functionCode = functionCode;
        }

        @Override
        public void onCreateControl(Bundle bundle) {
            // Only 271 selects QQ; any other code that reaches this control goes to Weibo SSO.
            if (functionCode == 271) {
                QqAuthHelper.getInstance(activity).login(activity, this);
            } else {
                new SsoHandler(activity).authorize(this);
            }
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            // Results go only to the QQ helper, whichever code opened the page.
            QqAuthHelper.getInstance(activity).onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onAuth(boolean granted, String message) {
            try {
                // Granted becomes errno 1 and denied becomes 0. A null message, as onSuccess
                // passes, makes put remove errmsg, so the answer is just {"errno":1}.
                answer(activity, new JSONObject().put("errno", granted ? 1 : 0).put("errmsg", message).toString());
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        @Override
        public void onSuccess(Oauth2AccessToken token) {
            // The Weibo token is stored before the page answers granted.
            AccessTokenKeeper.writeAccessToken(activity, token);
            onAuth(true, null);
        }

        @Override
        public void cancel() {
            onAuth(false, "取消微博授权");
        }

        @Override
        public void onFailure(WbConnectErrorMessage error) {
            // The failure text is both shown as a toast and sent as errmsg.
            ToastHelper.show(activity, error.getErrorMessage());
            onAuth(false, error.getErrorMessage());
        }
    }
}
