/*
 * Converts fixed design sizes into pixels for the floating menu. Each public size getter passes a
 * constant to halfDpToPx, which halves it and converts the half from dp through
 * SdkUtils.dipToPixels.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Point;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

public class IconSizeUtil {
 
	private static Point cachedPoint;
	
	/**
	 * 返回菜单图标的大小.
	 */
	public static int getMenuIconSize(Context context) {

		return halfDpToPx(context, 140);
	}
	
	/**
	 * Converts DP units to pixels, and return pixels
	 */
	public static int dpToPx(Context context, float dp) {
		return SdkUtils.dipToPixels(context, dp);
	}
	
	/**
	 * 将 size/2 (dp) 转换为像素
	 */
	private static int halfDpToPx(Context context, int size) {
		// A zero or negative size gives 0 without calling the converter.
		if (size <= 0) {
			return 0;
		}
		
		if (null == context) {
			// With no context the halved value is returned unconverted, so 140 gives 70 raw units
			// rather than pixels.
			return (size/2);
		}
		
		// Integer division happens before conversion: 140 becomes 70 dp, 110 becomes 55 dp and 10
		// becomes 5 dp.
		return dpToPx(context, size/2);
	}
	
	/**
	 * 返回菜单项的大小.
	 */
	public static int getMenuItemSize(Context context) {
		return halfDpToPx(context, 110);
	}
	
	public static int getMenuMargin(Context context) {
		return halfDpToPx(context, 10);
	}
	
}
