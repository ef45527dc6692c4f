/*
 * Shrinks a bitmap so its estimated size, at four bytes per pixel, fits under a byte limit,
 * scaling width and height by one factor. Null comes back for null input, a limit of zero or less,
 * a bitmap already within the limit, or any failure.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.qihoo.gamecenter.sdk.common.util.Logger;

public class BitmapCompressor {
	private static final String[] imageSuffixes = new String[]{".png", ".jpg", ".jpeg", ".gif"};
	
	public static Bitmap compressBitmap(Bitmap src, long limit) {
		if (src != null && limit > 0) {
			try {
				long szBmp = src.getWidth() * src.getHeight() * 4;
				if (szBmp <= 0) {
					return null;
				}
				if (szBmp > limit) {
					// Area grows with the square of the side, so 4,000,000 bytes against a
					// 1,000,000 limit gives sqrt(0.25) = 0.5, halving each side.
					double ratio = Math.sqrt((double)limit / szBmp);
					Matrix matrix = new Matrix();
					matrix.postScale((float)ratio, (float)ratio);
					return Bitmap.createBitmap(src, 0, 0, src.getWidth(),src.getHeight(), matrix, true);
				}
			} catch (Throwable e) {
				Logger.error("ShareUtils", "compress bmp error!", e);
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
