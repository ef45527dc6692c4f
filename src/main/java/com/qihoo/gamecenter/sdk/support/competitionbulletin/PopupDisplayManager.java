package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;

/**
 * Shows a new system message of type "popup" as a dialog over the attached game Activity, until
 * the player closes it or the manager is detached.
 */
public class PopupDisplayManager {

	private static final PopupDisplayManager INSTANCE = new PopupDisplayManager();

	private Activity activity = null;
	private Dialog showing = null;

	public static PopupDisplayManager getInstance() {
		return INSTANCE;
	}

	public void attach(final Activity activity) {
		this.activity = activity;
	}

	/** The dialog on screen is closed and no other one shows until the next attach. */
	public void detach() {
		activity = null;
		BulletinManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (showing != null) {
					showing.dismiss();
					showing = null;
				}
			}
		});
	}

	/** Any thread. */
	public void show(final SystemMessage msg) {
		BulletinManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				final Activity act = activity;
				if (act == null || act.isFinishing()) {
					return;
				}
				if (showing != null) {
					showing.dismiss();
				}
				showing = new AlertDialog.Builder(act).setTitle(msg.title).setMessage(msg.content)
						.setPositiveButton("知道了", null).show();
			}
		});
	}
}
