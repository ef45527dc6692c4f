/*
 * Robolectric tests of the bulletin, horse-lamp, tip, popup and notice display managers against a
 * local SdkServer, with a logged-in qid. AsyncTasks run inline, and the main looper is idled by
 * hand, so a fetch, its save and the UI it posts all finish before the next assertion. The
 * onScreen helper drives most checks: it idles the looper and then searches the game window for
 * text. close clicks the 关闭 text. play advances the looper in 50 ms steps so that animations move
 * frame by frame.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.BulletinEndpoints;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BulletinJobsTest {
	private Activity game;
	private String qid;

	/**
	 * Runs before each test. It starts the server, makes AsyncTask work run on the calling thread,
	 * and creates a game activity to attach displays to. It then logs in to get the qid used by
	 * every publish call.
	 */
	@Before
	public void logIn() throws Exception {
		SdkServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		qid = TestUtil.logIn();
	}

	@Test
	public void bulletinFetchedSavedShownCappedAndOpenedFromTheBoard() {
		BulletinEndpoints.publishBulletin(qid, "normal", "赛事公告", "周六晚八点开赛", 2);
		BulletinDisplayManager.getInstance().attach(game);
		// Attaching fetches and saves the bulletin synchronously, so the saved copy for this qid
		// already holds the published description.
		assertEquals("周六晚八点开赛", BulletinInfoHelper.loadBulletinInfo(game, qid).getDescription());
		close();
		BulletinInfoHelper.updateBulletinInfo(game, true);
		close();
		BulletinInfoHelper.updateBulletinInfo(game, true);
		// The bulletin was shown on attach and on the first forced update. The third update shows
		// nothing, which is the cap named in the assertion message.
		assertNull("two a day", onScreen("周六晚八点开赛"));
		// Opening from the board with "fuchuang" shows the bulletin again despite the cap, because
		// the close() that follows finds a 关闭 button.
		BulletinManager.getInstance().openBulletin(game, "fuchuang");
		close();

		BulletinEndpoints.publishBulletin(qid, "match", "", "", 1);
		BulletinInfoHelper.updateBulletinInfo(game, true);
		String path = BulletinInfoHelper.loadBulletinInfo(game, qid).getFileInfo().path;
		// A match bulletin with empty title and text downloads a file into the app's files
		// directory, and that file must not be empty.
		assertTrue(path.startsWith(game.getFilesDir().getPath()) && new File(path).length() > 0);
		// The result is ignored. The call is made only to idle the looper, so the image view gets
		// its drawable before it is checked.
		onScreen("关闭");
		assertNotNull(TestUtil.find(game.getWindow().getDecorView(), ImageView.class, null).getDrawable());
	}

	@Test
	public void lampTextScrollsAndIsCapped() {
		BulletinEndpoints.publishLamp(qid, "跑马灯", "全服双倍经验今晚开启", 2);
		// With the Choreographer paused, animation frames advance only as play moves the looper
		// clock, which makes the scroll position predictable.
		ShadowChoreographer.setPaused(true);
		HorseLampDisplayManager.getInstance().attach(game);
		TextView lamp = onScreen("全服双倍经验今晚开启");
		int start = lamp.getScrollX();
		play(1000);
		assertTrue(lamp.getScrollX() > start);
		play(20000);
		// After 20 more seconds the lamp has finished and its view has been removed from the
		// window.
		assertNull(lamp.getParent());
		HorseLampInfoHelper.updateLampInfo(game, true);
		assertNotNull(onScreen("全服双倍经验今晚开启"));
		play(20000);
		HorseLampInfoHelper.updateLampInfo(game, true);
		assertNull("two a day", onScreen("全服双倍经验今晚开启"));
	}

	@Test
	public void initTipNoticeAndPopup() {
		TipsDisplayManager.getInstance().show(game, "初始化");
		assertNotNull(onScreen("初始化"));
		TipsDisplayManager.getInstance().dismiss();
		assertNull(onScreen("初始化"));
		TipsDisplayManager.getInstance().show(game, "初始化");
		assertNotNull(onScreen("初始化"));
		// Three seconds of looper time let the tip dismiss itself without a dismiss call.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull("a tip goes by itself", onScreen("初始化"));

		BulletinEndpoints.sendMessage(qid, "popup", "维护通知", "今晚十点停服维护");
		PopupDisplayManager.getInstance().attach(game);
		NoticeDisplayManager.getInstance().attach(game);
		// Attaching the notice manager after the popup message was sent shows the new-message
		// hint.
		assertNotNull(onScreen("你有一条新消息"));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		PopupDisplayManager.getInstance().detach();
		// Detaching only posts the popup's dismissal, so the looper has to run before the dialog
		// reports that it is hidden.
		ShadowLooper.idleMainLooper();
		assertFalse(popup.isShowing());

		NoticeDisplayManager.getInstance().setDisabled(true);
		// Disabling the notice removes the hint that is already shown. A notice message fetched
		// later by refresh is not shown either.
		assertNull(onScreen("你有一条新消息"));
		BulletinEndpoints.sendMessage(qid, "notice", "活动", "新活动上线");
		SystemMessageHelper.getInstance(game).refresh();
		assertNull(onScreen("新活动上线"));
	}

	/**
	 * Idles the main looper in 50 ms slices up to ms, so each frame or delayed callback due in a
	 * slice runs in order. For example, play(1000) makes 20 slices.
	 */
	private static void play(int ms) {
		for (int t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Clicks the first text containing 关闭, then checks that no such text is left, so the dialog
	 * has really closed.
	 */
	private void close() {
		onScreen("关闭").performClick();
		assertNull(onScreen("关闭"));
	}

	/**
	 * Idles the looper first so posted UI work is on screen. Then it returns the first TextView in
	 * the game window whose text contains the given string, or null when there is none.
	 */
	private TextView onScreen(String text) {
		ShadowLooper.idleMainLooper();
		return TestUtil.find(game.getWindow().getDecorView(), TextView.class, t -> t.getText().toString().contains(text));
	}
}
