/*
 * Robolectric test of SystemMessageHelper against a local SdkServer with AsyncTasks run inline.
 * refresh fetches the logged-in user's messages and caches them by qid. setEnabled(false) stops
 * later refreshes from adding anything, and setEnabled(true) brings the waiting message into the
 * cache.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qihoo.gamecenter.sdk.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.BulletinEndpoints;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageHelperTest {

	@Test
	public void messagesFetchedAndCachedOffStopsOnStartsAgain() throws Exception {
		SdkServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		String qid = TestUtil.logIn();

		SystemMessageHelper helper = SystemMessageHelper.getInstance(app);
		helper.refresh();
		// The server's first message for a new login has the title 欢迎.
		assertEquals("欢迎", helper.loadMessages(qid).get(0).title);
		helper.setEnabled(false);
		BulletinEndpoints.sendMessage(qid, "notice", "活动", "新活动上线");
		helper.refresh();
		// While disabled, refresh leaves the cache at its single earlier message, even though a
		// new one is waiting on the server.
		assertEquals(1, helper.loadMessages(qid).size());
		helper.setEnabled(true);
		// Right after re-enabling, the waiting message is cached second, at index 1, without
		// another refresh call.
		assertEquals("新活动上线", helper.loadMessages(qid).get(1).content);
	}
}
