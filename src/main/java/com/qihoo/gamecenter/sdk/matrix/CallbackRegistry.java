/*
 * Keeps a process-wide list of IDispatcherCallback objects, each under an increasing int id
 * returned by register. findCallback scans that list for an id and answers only while the APK
 * plugin is working. clear drops every entry.
 */
package com.qihoo.gamecenter.sdk.matrix;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

public class CallbackRegistry {
	private ArrayList entries = null;
	private int lastId = 0;

	public static CallbackRegistry getInstance() {
		return InstanceHolder.INSTANCE;
	}

	static class InstanceHolder {
		final static CallbackRegistry INSTANCE = new CallbackRegistry();
	}

	/**
	 * Scans the list in order. Returns null when nothing was registered, after clear, while the
	 * plugin is not working, or when no entry has the id.
	 */
	public IDispatcherCallback findCallback(int callbackId) {
		if ( entries != null ) {
			if ( !ApkPluggingManager.apkPluginIsWork() ) {
				return null;
			}
			for ( int i = 0; i < entries.size(); ++i ) {
				CallbackEntry entry = (CallbackEntry)entries.get(i);
				if ( entry != null && entry.callbackId == callbackId ) {
					return entry.callback;
				}
			}
		}
		return null;
	}

	/** Keeps a callback the plugin answers (ForwardDispatcher); its key is returned. */
	public synchronized int register(IDispatcherCallback callback) {
		if ( entries == null ) {
			entries = new ArrayList();
		}
		CallbackEntry entry = new CallbackEntry();
		// Pre-increment makes the first id 1. clear does not reset lastId, so ids are not reused.
		entry.callbackId = ++lastId;
		entry.callback = callback;
		entries.add(entry);
		return entry.callbackId;
	}

	public synchronized void clear() {
		entries = null;
	}

	class CallbackEntry {
		public int callbackId;
		public IDispatcherCallback callback;
	}

}
