/*
 * Robolectric test of fetching the share settings. ShareHelper.getShareData first returns the
 * settings saved so far. The same call also starts a background fetch from the local server, which
 * saves the share switches, the tip words and the WeChat app id into preferences. A second
 * getShareData call then reflects what was saved.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.PrefsHelper;
import com.qihoo.gamecenter.sdk.support.utils.ShareHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;
import server.ShareEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ShareSwitchFetcherTest {

    @Test
    public void switchesAndTipsFetchedAndSaved() throws Exception {
        SdkServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginState.init(game);
        LoginState.setAccessToken("switch-token");
        // The server's share options and tip words are set before the first request, so the fetch
        // returns these values.
        ShareEndpoints.ways.put("sms", 1);
        ShareEndpoints.ways.put("copy", 0);
        ShareEndpoints.words.put("invite", "邀请好友得礼包");

        // command 20072: the settings saved so far (none), and a fetch for the next time
        assertFalse(new JSONObject((String) ShareHelper.getShareData(game)).getBoolean("sms"));
        // The fetch is not synchronous, so this polls up to 500 times at 10 ms, about five
        // seconds, and stops as soon as the saved WeChat app id is no longer empty.
        for (int i = 0; i < 500 && PrefsHelper.getString(game, "share_weixin_appid").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("邀请好友得礼包", PrefsHelper.getString(game, "share_tip_text__invite"));
        assertTrue(PrefsUtil.getBoolean(game, "share_switch_weixinfriends"));
        assertFalse(PrefsUtil.getBoolean(game, "share_switch_copy"));
        String wxid = ShareSwitchFetcher.getWeixinAppId(game);
        // The id itself is the failure message, so a wrong prefix shows what was stored.
        assertTrue(wxid, wxid.startsWith("wx"));
        // This second read comes after the save, so sms is now true and wxid matches the stored
        // id.
        JSONObject data = new JSONObject((String) ShareHelper.getShareData(game));
        assertTrue(data.getBoolean("sms"));
        assertEquals(wxid, data.getString("wxid"));
    }
}
