/*
 * Drives the share page inside ContainerActivity. run keeps the host activity and intent, sets the
 * orientation from the intent, drops the title bar and builds a ShareDispatcher. It then installs
 * a control whose lifecycle callbacks pass on to the dispatcher. Menu clicks and a direct share
 * type both go through share, which writes the chosen type into the intent and picks the app key.
 * onShareResult reports to the dispatcher, hands JSON to the caller and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.support.share3rd.a.ShareDispatcher;

import org.json.JSONObject;

/**
 * The share page ContainerActivity runs: the menu (ShareView) for share_type "share_default",
 * else that share at once. The first result goes to the caller as
 * {"share_result_code":1 ok|2 cancel|3 error,"share_err_code":..,"share_result_msg":..}.
 */
public class ShareLayer implements PluginLauncher.ActivityPlugin, ShareView.ShareMenuListener, BaseSharer.SharerCallback {

    private Activity activity;
    private Intent intent;
    private ShareDispatcher dispatcher;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        LoginChecker.setOrientation(intent.getBooleanExtra("screen_orientation", false), activity);
        // requestWindowFeature must be called before setContentView, which happens later in
        // onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dispatcher = new ShareDispatcher(activity);
        dispatcher.setIntent(intent);
        ((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle bundle) {
                // The menu view is set even for a direct share, so the page has content behind the
                // share that starts next.
                activity.setContentView(new ShareView(activity, ShareLayer.this.intent, dispatcher, ShareLayer.this));
                String type = ShareLayer.this.intent.getStringExtra("share_type");
                if (!"share_default".equals(type)) {
                    // the page's first resume follows this share: it is no return from WeChat
                    dispatcher.started = true;
                    share(type);
                }
            }

            @Override
            public void onResumeControl() {
                dispatcher.onResume(activity);
            }

            @Override
            public void onNewIntentControl(Intent data) {
                // Only a Weibo share that is in progress receives new intents; with none, they are
                // dropped.
                if (WeiboSharer.getCurrentInstance() != null) {
                    WeiboSharer.getCurrentInstance().handleResult(data);
                }
            }

            @Override
            public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
                dispatcher.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onDestroyControl() {
                dispatcher.onDestroy();
            }

            @Override
            public void onBackPressedControl() {
                // Back counts as a cancel, the same as a tap on the background.
                onBackgroundClick();
            }
        });
    }

    private void share(String type) {
        intent.putExtra("share_type", type);
        // WeChat types (prefix share2_wx) use the WeChat app id; the others use the platform id.
        // For example, share2_wx_timeline takes the WeChat id and share2_qq_qzone takes the
        // platform id.
        String key = type != null && type.startsWith("share2_wx") ? ShareSwitchFetcher.getWeixinAppId(activity)
                : SdkUtils.getPlatformId(activity);
        dispatcher.share(key, this);
    }

    @Override
    public void onShareResult(int resultCode, String errCode, String errMsg) {
        // The dispatcher gets the result code as a string before the caller is answered.
        dispatcher.reportResult(String.valueOf(resultCode), errMsg);
        JSONObject result = new JSONObject();
        try {
            result.put("share_result_code", resultCode);
            // JSONObject.put with a null value removes the key, so a cancel produces just
            // {"share_result_code":2}.
            result.put("share_err_code", errCode);
            result.put("share_result_msg", errMsg);
        } catch (Exception e) {
        }
        ((ActivityControlHost) activity).execCallback(result.toString());
        // The page closes after the callback has its JSON, so only this first result reaches the
        // caller.
        activity.finish();
    }

    @Override
    public void onMomentsClick() {
        share("share2_wx_timeline");
    }

    @Override
    public void onWeixinClick() {
        share("share2_wx_friends");
    }

    @Override
    public void onQqClick() {
        share("share2_qq_friends");
    }

    @Override
    public void onQzoneClick() {
        share("share2_qq_qzone");
    }

    @Override
    public void onWeiboClick() {
        share("share2_weibo");
    }

    @Override
    public void onCopyClick() {
        share("share2_clip_board");
    }

    @Override
    public void onBackgroundClick() {
        // A cancel is code 2, with no error code and no message.
        onShareResult(2, null, null);
    }
}
