/*
 * Hosts every SDK page in one Activity. onCreate first folds JSON params into extras, then picks a
 * page by function_code (0 when missing) and calls the page's run. run may register a
 * BaseActivityControl through setActivityControl, and each lifecycle callback is then forwarded to
 * that control when one exists. The caller's callback is found by the numeric callback_id extra
 * and fired at most once. finish always calls execCallback with "null", so a result sent before
 * finish wins and the later "null" is dropped.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's screen host. It runs the page for the intent's function_code (int extra, or the JSON
 * "params" extra), hands its lifecycle to the page's control, and answers the callback registered
 * under callback_id once: with the page's execCallback, or with "null" when the page closes
 * without a result.
 */
public class ContainerActivity extends Activity implements ActivityHost, ActivityControlHost {

    private static final String TAG = "ContainerActivity";

    /**
     * Null until the page calls setActivityControl; every forwarder checks it.
     */
    private BaseActivityControl control;
    /**
     * Set by the first execCallback. It blocks any second answer, including the one finish sends.
     */
    private boolean answered;

    /** The page table: one line per function_code. */
    static PluginLauncher.ActivityPlugin createPage(int functionCode) {
        // Returns a new page object on each call.
        switch (functionCode) {
            case 2049: // web page
            case 263:  // wap pay
            case 2091: // signing page
            case 1037:
                return new WebViewLayer();
            case 2073: return new com.qihoo.gamecenter.sdk.support.share3rd.ShareLayer(); // share menu (ShareHelper)
            case 2071: return new com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.BindSinaWeiboLayer(); // Weibo bind
            case 2080: return new com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterLayer(); // personal center (float menu)
            // 0 is also what onCreate reads when there is no function_code extra, so an Intent
            // without one opens this page.
            case 0: return new com.qihoo.gamecenter.sdk.pay.view.APayContainer(); // pay page: no function_code (20035's intent, action_code 4009911)
            case 257: // login screen
            case 271: // QQ auth
            case 272: // Weibo auth
                return new com.qihoo.gamecenter.sdk.login.plugin.PluginLoginBridge();
            case 260: return new com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterLayer(); // real-name register
            // areas add their pages here: pay container
            default:
                return null;
        }
    }

    public static boolean hasPage(int functionCode) {
        // Builds a page only to test it for null, so each check costs one page construction.
        return createPage(functionCode) != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must run before function_code is read, since it may supply that extra from the JSON.
        readJsonParams(intent);
        int functionCode = intent.getIntExtra("function_code", 0);
        PluginLauncher.ActivityPlugin page = createPage(functionCode);
        Logger.debug(TAG, "function_code ", functionCode, " page ", page);
        // For an unknown code, finish also sends "null" to the callback, so the caller still gets
        // an answer.
        if (page == null) {
            finish();
            return;
        }
        page.run(this, intent);
        // The control's onCreateControl runs after run, so the page has already set up the window
        // when the control builds its views.
        if (control != null) {
            control.onCreateControl(savedInstanceState);
        }
    }

    /**
     * PersonalAdapter's form: "params" = {"screen_orientation":..,"params":{"function_code":2049,
     * "url":..}}; the inner entries become extras.
     */
    private static void readJsonParams(Intent intent) {
        String json = intent.getStringExtra("params");
        // An explicit function_code extra wins, and then params is ignored entirely.
        if (json == null || intent.hasExtra("function_code")) {
            return;
        }
        try {
            // Example: {"params":{"function_code":2049}} gives an int extra function_code of 2049.
            // Any other value type, such as a long, double or boolean, becomes its string form,
            // which getIntExtra would not read.
            JSONObject params = new JSONObject(json).getJSONObject("params");
            for (Iterator<String> keys = params.keys(); keys.hasNext();) {
                String key = keys.next();
                Object value = params.get(key);
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            // Bad JSON is logged and onCreate goes on; any extras copied before the error stay on
            // the intent.
            Logger.warn(TAG, "bad params ", json, e);
        }
    }

    @Override
    public void setActivityControl(BaseActivityControl control) {
        this.control = control;
    }

    @Override
    public void execCallback(String data) {
        if (answered) {
            return;
        }
        answered = true;
        // callback_id may arrive as an int or a long, and any Number is widened to long. Anything
        // else means no callback, but answered stays set.
        Object id = getIntent().getExtras() == null ? null : getIntent().getExtras().get("callback_id");
        IDispatcherCallback callback = id instanceof Number ? CallbackStore.remove(((Number) id).longValue()) : null;
        Logger.debug(TAG, "callback ", id, " gets ", data);
        if (callback != null) {
            callback.onFinished(data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // super.finish runs first. The "null" answer is sent afterwards and is dropped if the page
        // already sent a result.
        execCallback("null");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (control != null) {
            control.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (control != null) {
            control.onPauseControl();
        }
    }

    @Override
    protected void onDestroy() {
        // The control is torn down before the Activity's own destroy runs.
        if (control != null) {
            control.onDestroyControl();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (control != null) {
            control.onNewIntentControl(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (control != null) {
            control.onActivityResultControl(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With a control, back is handed entirely to it; the Activity's default only runs when
        // there is no control.
        if (control != null) {
            control.onBackPressedControl();
        } else {
            super.onBackPressed();
        }
    }
}
