/*
 * Robolectric tests of the floating window that SuspendWindowManager shows over the game, run
 * against a local SdkServer with AsyncTasks inline. The window's first child holds the icon at
 * index 0 and the menu at index 1. Clicking the icon loads and opens the served menu. The tests
 * check the menu's slots and red points, the overflow "more" items, and that entries start their
 * pages. A second test shows that a menu load failure only toasts, keeps the menu hidden and
 * leaves nothing scheduled.
 */
package com.qihoo.gamecenter.sdk.suspend.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.RotateIconView;
import com.qihoo.gamecenter.sdk.suspend.resource.ResIds;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.SdkServer;
import server.SuspendEndpoints;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	private Activity game;
	private FloatView window;

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void iconOpensTheServedMenuWithOverflowRedPointsAndActingEntries() throws Exception {
		SdkServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SuspendEndpoints.publishFuli("gift", "周末礼包", "钻石x10", 5);
		QSuspendAgent.init(game);
		SuspendWindowManager.getInstance().show();
		window = SuspendWindowManager.getInstance().floatView;
		// The float view is attached directly to the game's decor view.
		assertSame(game.getWindow().getDecorView(), window.getParent());
		assertTrue(icon() instanceof RotateIconView);

		ViewGroup menu = open();
		// The served menu has five slots, with 福利 first and 攻略 last.
		assertEquals(5, menu.getChildCount());
		assertEquals("福利", title(menu.getChildAt(0)));
		assertEquals("攻略", title(menu.getChildAt(4)));
		// The welfare slot shows a red point while a published welfare item is unread, and other
		// slots do not.
		assertEquals("new welfare: unread", View.VISIBLE, redPoint(menu.getChildAt(0)));
		assertEquals(View.INVISIBLE, redPoint(menu.getChildAt(1)));

		View more = window.moreMenu.findViewById(ResIds.moreButton);
		// Overflow items stay hidden until the more button is clicked. 100 ms of looper time lets
		// the expansion finish.
		assertEquals(View.GONE, window.moreMenu.findViewById(ResIds.moreItem0).getVisibility());
		more.performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("活动", title(window.moreMenu.findViewById(ResIds.moreItem0)));
		View account = window.moreMenu.findViewById(ResIds.moreItem1);
		for (View shown : new View[] {more, window.moreMenu.findViewById(ResIds.moreItem0), account}) {
			// Each view must be shown, have a width, and lie entirely within the decor view's
			// width.
			int[] at = new int[2];
			shown.getLocationInWindow(at);
			assertTrue("shown in the portrait window", shown.isShown() && shown.getWidth() > 0
					&& at[0] >= 0 && at[0] + shown.getWidth() <= game.getWindow().getDecorView().getWidth());
		}
		assertEquals("账号", title(account));
		assertEquals(View.GONE, window.moreMenu.findViewById(ResIds.moreItem2).getVisibility());
		// The account entry starts a page whose params name the account host, and the click closes
		// the menu.
		account.performClick();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertTrue(page.getStringExtra("params").contains("account.gamebox.example"));
		assertEquals(View.GONE, menu.getVisibility());

		menu = open();
		View fuli = menu.getChildAt(0);
		assertEquals("still unread", View.VISIBLE, redPoint(fuli));
		// Opening the welfare slot starts code 2080 and clears its red point, which stays clear on
		// the next open.
		fuli.performClick();
		assertEquals(2080, shadowOf(game).getNextStartedActivity().getIntExtra("function_code", 0));
		assertEquals(View.INVISIBLE, redPoint(fuli));
		assertEquals(View.INVISIBLE, redPoint(open().getChildAt(0)));
		// Clicking the icon closes the menu. A newly published welfare item brings the red point
		// back on the next open.
		icon().performClick();
		SuspendEndpoints.publishFuli("gift", "节日礼包", "金币x500", 5);
		assertEquals(View.VISIBLE, redPoint(open().getChildAt(0)));

		// the row is the items and the "更多" button at its own width
		int row = window.moreMenu.measureMenu(55, 55);
		// Raising the second argument from 55 to 70 adds exactly those 15 to the measured row
		// width.
		assertEquals(row + 15, window.moreMenu.measureMenu(55, 70));
	}

	@Test
	public void menuLoadFailureOnlyToastsAndStopsTheIcon() throws Exception {
		SdkServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		QSuspendAgent.init(game);
		SuspendWindowManager.getInstance().show();
		window = SuspendWindowManager.getInstance().floatView;
		// The server is stopped only for the click, and finally restarts it even when the click
		// throws.
		SdkServer.stop();
		try {
			icon().performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		} finally {
			SdkServer.start();
		}
		assertEquals("网络环境不通，请检查后重试", ShadowToast.getTextOfLatestToast());
		// After the failed load the menu slot stays GONE.
		assertEquals(View.GONE, ((ViewGroup) window.getChildAt(0)).getChildAt(1).getVisibility());
		// A next scheduled time of zero means no task is pending on the main looper, so the icon
		// animation is no longer running.
		assertEquals("icon stopped", Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
	}

	/**
	 * Clicks the icon, lets the menu load and render, and returns the menu after checking it is
	 * visible.
	 */
	private ViewGroup open() {
		icon().performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup menu = (ViewGroup) ((ViewGroup) window.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		return menu;
	}

	private View icon() {
		return ((ViewGroup) window.getChildAt(0)).getChildAt(0);
	}

	private static String title(View slot) {
		return ((TextView) slot.findViewById(ResIds.menuItemTitle)).getText().toString();
	}

	/**
	 * Returns the visibility of the slot's red point: VISIBLE for unread, INVISIBLE otherwise.
	 */
	private static int redPoint(View slot) {
		return slot.findViewById(ResIds.menuItemRedPoint).getVisibility();
	}
}
