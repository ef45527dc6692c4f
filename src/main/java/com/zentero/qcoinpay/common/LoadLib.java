package com.zentero.qcoinpay.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.QcoinActivity;

public class LoadLib {

	/** Checks at the game's start that the host app declares the library's pay screen. */
	public static void loadlib(Context context) {
		try {
			context.getPackageManager().getActivityInfo(new ComponentName(context, QcoinActivity.class), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error("LoadLib", "QcoinActivity is not declared in AndroidManifest.xml", e);
		}
	}
}
