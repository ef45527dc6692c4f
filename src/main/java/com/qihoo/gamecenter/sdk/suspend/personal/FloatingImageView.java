/*
 * Sizes an ImageView to the aspect ratio of its drawable. After the normal measure pass, it
 * shrinks whichever measured side is too long, so the view stays as large as fits while matching
 * the drawable's proportions.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.Logger;

public class FloatingImageView extends ImageView {

	public FloatingImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable bgDrawable = getDrawable();
		if (bgDrawable == null) {
			return;
		}
		int nwidth = bgDrawable.getIntrinsicWidth();
		int nheight = bgDrawable.getIntrinsicHeight();

		// Drawables with no intrinsic size report -1, so for them the size measured by super is
		// kept as is.
		if (nwidth > 0 && nheight > 0) {

			int currentWidth = getMeasuredWidth();
			int currentHeight = getMeasuredHeight();
			Logger.info("FloatingImageView",
					"width =" + nwidth + ", height=" + nheight
							+ ", currentWidth=" + currentWidth
							+ ", currentHeight=" + currentHeight);

			// Shrink one side so the view keeps the drawable's aspect ratio
			if ((int)(currentHeight / (float) nheight * nwidth) > currentWidth) {
				// Example: a 100x50 drawable measured at 300x300 would need a width of 600 for
				// height 300, which is more than 300, so the height becomes 300/100*50 = 150 and
				// the result is 300x150.
				currentHeight = (int)(currentWidth / (float) nwidth * nheight);
			} else
				currentWidth = (int)(currentHeight / (float) nheight * nwidth);
			Logger.info("FloatingImageView", "fotalWidth=" + currentWidth
					+ ", fotalHeight=" + currentHeight);
			// This must be called inside onMeasure, since the parent lays out with these values;
			// the log below reads them back.
			setMeasuredDimension(currentWidth, currentHeight);
			Logger.info("FloatingImageView", "currentWidth=" + getMeasuredWidth()
					+ ", currentHeight=" + getMeasuredHeight());
		}
	}
}
