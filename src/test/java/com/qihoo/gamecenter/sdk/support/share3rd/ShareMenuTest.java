/*
 * Robolectric test of the share menu opened by ShareHelper.share. Each share call starts a
 * ContainerActivity page that the test builds. Buttons are clicked through their labels, and every
 * answer the share callback receives is stored in a list. The last answer is read as JSON to check
 * the result code and message. The test also checks which buttons a type string shows, what
 * copying the link puts on the clipboard, and the codes returned for missing or installed apps.
 * Weibo has no menu button and answers through a new intent on the page.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.support.utils.ShareHelper;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {

    /**
     * This link is expected verbatim on the clipboard after 复制链接.
     */
    private static final String URL = "https://game.example/invite?id=7";
    /**
     * Holds every share answer in order. The size checks at 4 and 7 count one answer per share.
     */
    private final List<String> results = new ArrayList<String>();
    private Activity game;

    /** As command 20075 does: ShareHelper.share with the plugin's JSON fields; the page it opens. */
    private ActivityController<ContainerActivity> share(String type) {
        // Only the link, title, text and type are set; the remaining string arguments are empty.
        ShareHelper.share(game, URL, "来玩", "一起玩", "", type, "", new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                results.add(data);
            }
        });
        Intent page = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, page).setup();
    }

    /**
     * A label's clickable button is the label's parent view. When no TextView has exactly this
     * label the method returns null, which is how the portrait menu is shown to lack 微博.
     */
    private static View button(View v, String label) {
        TextView text = TestUtil.find(v, TextView.class, t -> label.equals(t.getText().toString()));
        return text == null ? null : (View) text.getParent();
    }

    private void click(ActivityController<ContainerActivity> page, String label) {
        button(page.get().getWindow().getDecorView(), label).performClick();
    }

    /**
     * Reads the key from the newest answer. optString gives an empty string when the key is
     * missing.
     */
    private String last(String key) throws Exception {
        return new JSONObject(results.get(results.size() - 1)).optString(key);
    }

    @Test
    public void menuButtonsCopyAndAppsMissingOrInstalled() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the logged-in qid and token before the first share, so the share page runs with a
        // signed-in state.
        LoginState.init(game);
        LoginState.setQid("2001");
        LoginState.setAccessToken("share-token");

        // 19 = moments + WeChat + copy
        ActivityController<ContainerActivity> page = share("19");
        View root = page.get().getWindow().getDecorView();
        for (String shown : new String[]{"朋友圈", "微信好友", "复制链接"}) {
            assertEquals(shown, View.VISIBLE, button(root, shown).getVisibility());
        }
        for (String hidden : new String[]{"QQ好友", "QQ空间"}) {
            assertEquals(hidden, View.GONE, button(root, hidden).getVisibility());
        }
        assertNull("portrait menu: no Weibo place", button(root, "微博"));
        click(page, "复制链接");
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("1", last("share_result_code"));
        // Keeps the last matching event, so the check below sees the most recent share-called
        // report.
        Map<String, String> called = null;
        for (Map<String, String> event : QHStatAgent.events()) {
            called = "360sdk_social_share_called".equals(event.get("_id")) ? event : called;
        }
        assertEquals("share2_clip_board", called.get("share_type"));
        // A completed copy finishes the menu page.
        assertTrue(page.get().isFinishing());
        page.destroy();

        // With an empty type and no QQ package in the shadow package manager, choosing QQ好友
        // answers code 3 with 未安装QQ.
        page = share("");
        click(page, "QQ好友");
        assertEquals("3", last("share_result_code"));
        assertEquals("未安装QQ", last("share_result_msg"));
        page.destroy();

        page = share("");
        click(page, "微信好友");
        assertEquals("未安装微信", last("share_result_msg"));
        page.destroy();

        // Weibo has no menu button: the type shares at once; Weibo answers through a new intent
        page = share("share2_weibo");
        page.newIntent(shadowOf(page.get()).getNextStartedActivity());
        assertEquals("2", last("share_result_code"));
        page.destroy();
        // Copy, QQ, WeChat and Weibo have each answered exactly once, so there are 4 answers.
        assertEquals(4, results.size());

        // with QQ and Weibo installed, the user shares
        for (String app : new String[]{"com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = app;
            // Adding the package to the shadow package manager makes the app count as installed
            // for the following shares.
            shadowOf(game.getPackageManager()).installPackage(installed);
        }
        for (String target : new String[]{"QQ好友", "QQ空间"}) {
            page = share("");
            click(page, target);
            assertEquals(target, "1", last("share_result_code"));
            page.destroy();
        }
        page = share("share2_weibo");
        page.newIntent(shadowOf(page.get()).getNextStartedActivity());
        assertEquals("1", last("share_result_code"));
        page.destroy();
        // The 4 earlier answers, plus two QQ targets and one Weibo share, make 7.
        assertEquals(7, results.size());
    }
}
