package com.qihoo.gamecenter.sdk.suspend.manager;

import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.gamecenter.sdk.suspend.window.SuspendWindowManager;

/** Stops the float-window module when the game quits: its window goes and it lets the game go. */
public class SuspendManager {

	private static final SuspendManager instance = new SuspendManager();

	public static SuspendManager getInstance() {
		return instance;
	}

	public void stop() {
		SuspendWindowManager.getInstance().dismiss();
		QSuspendAgent.init(null);
	}
}
