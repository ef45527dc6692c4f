package com.qihoo.gamecenter.sdk.suspend.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.common.res.ResLoader;

/** The float window's pictures by numeric id, from its resource pack. */
public class DrawableProvider {

	private static DrawableProvider instance;
	private final Context context;

	private DrawableProvider(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DrawableProvider getInstance(Context context) {
		if (instance == null) {
			instance = new DrawableProvider(context);
		}
		return instance;
	}

	/** Null when the pack has no such id. */
	public Drawable getDrawable(int resId) {
		return ResLoader.loadDrawable(context, "360sdk_res/res_690_5.dat", resId);
	}
}
