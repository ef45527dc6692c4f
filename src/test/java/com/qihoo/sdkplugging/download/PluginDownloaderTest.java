/*
 * Exercises PluginDownloader against the local SdkServer. PluginEndpoints.publish puts a plugin
 * id, version and zip bytes on the server. initPluginConfig fetches the config and matches it with
 * a local plugin list, and downloadPlugin stores the zip under the path PluginPathUtil gives. Each
 * test starts the server itself, and one stops it midway to reach the saved config. The static
 * helper lastEvent reads QHStatAgent's recorded events and is shared with PluginReporterTest in
 * the same package.
 */
package com.qihoo.sdkplugging.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.PluginEndpoints;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PluginDownloaderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	// The config comes from the server through the setting and is saved; with the server down
	// the saved copy is what loadLocalConfig gives.
	@Test
	public void initPluginConfigFetchesAndSavesTheConfig() throws Exception {
		SdkServer.start();
		PluginEndpoints.publish(2, 120, new byte[] {1, 2, 3});
		// A raw list, as initPluginConfig takes it. It holds two local versions of plugin 2, both
		// below the 120 just published, and the item built from the fetch comes back marked for
		// upgrade.
		ArrayList local = new ArrayList();
		local.add(nameItem(2, 110));
		local.add(nameItem(2, 100));

		PluginConfig conf = PluginDownloader.initPluginConfig(context, local);
		PluginConfig.PluginItem item = find(conf, 2);
		assertEquals(3, conf.sourceType);
		assertEquals(120, item.version);
		assertTrue(item.upgrade);

		SdkServer.stop();
		try {
			// With the server down the fetch gives null, yet the copy saved by the first call
			// still loads, with the server's version and no upgrade flag.
			assertNull(PluginDownloader.initPluginConfig(context, local));
			PluginConfig saved = PluginConfig.loadLocalConfig(context);
			assertEquals(2, saved.sourceType);
			assertEquals(120, find(saved, 2).version);
			assertFalse(find(saved, 2).upgrade);
		} finally {
			// Restarted in finally so the server is running again after this test even when an
			// assertion above fails.
			SdkServer.start();
		}
	}

	// The zip is downloaded, checked and installed where the manager's scan finds it; a wrong
	// MD5 leaves the fail state and reports the fail event.
	@Test
	public void downloadPluginInstallsAZipWhoseMd5Matches() throws Exception {
		SdkServer.start();
		byte[] zip = "a plugin zip".getBytes("UTF-8");
		PluginEndpoints.publish(3, 200, zip);
		// A null local list is accepted here; the item for plugin 3 carries the md5 field that the
		// second download below overwrites.
		PluginConfig.PluginItem item = find(PluginDownloader.initPluginConfig(context, null), 3);

		assertTrue(PluginDownloader.downloadPlugin(context, item));
		assertEquals(2, item.state);
		// The installed name follows 360sdk_<id>_<version>.zip, here id 3 and version 200.
		assertArrayEquals(zip, read(new File(PluginPathUtil.getApkSavePath(context), "360sdk_3_200.zip")));

		item.md5 = "0123456789abcdef0123456789abcdef";
		assertFalse(PluginDownloader.downloadPlugin(context, item));
		assertEquals(4, item.state);
		// The fail event reaches QHStatAgent only once the main looper runs its queued tasks, so
		// the looper is drained before reading.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Map<String, String> fail = lastEvent("360sdk_new_plugin_download_fail");
		assertEquals("3", fail.get("pluginid"));
		assertTrue(fail.get("errMsg").contains(item.md5));
	}

	/**
	 * Scans from the end of the agent's list, so a repeated event id gives its newest entry; an
	 * absent id fails the test with the whole list in the message.
	 */
	static Map<String, String> lastEvent(String id) {
		List<Map<String, String>> events = QHStatAgent.events();
		for (int i = events.size() - 1; i >= 0; i--) {
			if (id.equals(events.get(i).get("_id"))) {
				return events.get(i);
			}
		}
		throw new AssertionError("no event " + id + " in " + events);
	}

	private static ApkPluggingNameItem nameItem(int id, int version) {
		ApkPluggingNameItem item = new ApkPluggingNameItem();
		item.mPluginId = id;
		item.mPluginVersion = version;
		return item;
	}

	/**
	 * Fails the test when no item in the raw plugins list has the given moduleId.
	 */
	private static PluginConfig.PluginItem find(PluginConfig conf, int id) {
		for (Object o : conf.plugins) {
			if (((PluginConfig.PluginItem) o).moduleId == id) {
				return (PluginConfig.PluginItem) o;
			}
		}
		throw new AssertionError("no plugin " + id);
	}

	private static byte[] read(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			// The file must fit an int-sized array, and a single read has to fill it or the
			// assertion fails.
			byte[] data = new byte[(int) file.length()];
			assertEquals(data.length, in.read(data));
			return data;
		} finally {
			in.close();
		}
	}
}
