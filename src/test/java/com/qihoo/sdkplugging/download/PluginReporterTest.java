/*
 * Checks both directions of plugin statistics. A stat sent from a plugin through
 * ApkPluggingManager's host handler ends up in QHStatAgent's events.
 * PluginReporter.reportPluginEvent goes out through the callback registered with
 * SdkCallbackHolder.
 */
package com.qihoo.sdkplugging.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PluginReporterTest {

	// A plugin's push stat (command 20036) reaches the statistics stand-in through the host; a
	// websocket event goes to plugin 1 as command 50034 carrying its key.
	@Test
	public void pluginStatsReachTheStatistics() {
		Context context = RuntimeEnvironment.getApplication();
		// The parameter list holds the context, the event id and the value; the Long 1500 is read
		// back from the event as the string "1500".
		ArrayList push = new ArrayList(Arrays.asList(context, "push_arrived", Long.valueOf(1500)));
		ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31, 20036, push);
		// The command is handled through the main looper, so the event appears only after it is
		// drained.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1500", PluginDownloaderTest.lastEvent("push_arrived").get("value"));

		final List<Object> sent = new ArrayList<Object>();
		// A dynamic proxy implements BizDataCallback and records the arguments of each sendCommand
		// call; all its methods return null.
		SdkCallbackHolder.register(context, (SdkCallbackHolder.BizDataCallback) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] {SdkCallbackHolder.BizDataCallback.class},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("sendCommand")) {
							sent.addAll(Arrays.asList(args));
						}
						return null;
					}
				}));
		try {
			PluginReporter.reportPluginEvent("ws_connected", null);
		} finally {
			// Unregistering in finally keeps the recording callback from reaching later tests even
			// if the report throws.
			SdkCallbackHolder.register(context, null);
		}
		// The first two arguments are the target plugin 1 and command 50034; the third is a Map
		// holding the event key under reportKey.
		assertEquals(Arrays.asList((Object) 1, 50034), sent.subList(0, 2));
		assertEquals("ws_connected", ((Map) sent.get(2)).get("reportKey"));
	}
}
