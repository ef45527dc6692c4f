/*
 * Draws a four-frame bitmap animation rotated about the view's centre. loadFrames decodes the
 * frames once from the bundled resource pack, and each advanceFrame call steps to the next frame,
 * adds 5 degrees and requests a redraw. The source rect comes from the first decoded frame and the
 * destination rect is fixed to the view size at the first draw, so every frame is scaled into that
 * one area.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.res.ResLoader;

@SuppressLint("HandlerLeak")
public class RotateIconView extends View {
	
	private int frameIndex = 0;
	private float angle = 0;
	private Bitmap[] frames = null;
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private Context context = null;
	
	public RotateIconView(Context context) {
		super(context);
		initContext(context);
	}
	
	public RotateIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}
	
	public RotateIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}
	
	public void reset() {
	}
	
	protected void initContext(Context context) {
		if (null == context) {
			return;
		}
		
		this.context = context;

		// Zero-sized rects act as "unset" for the width checks in loadFrame and onDraw.
		this.srcRect.right = this.srcRect.left = this.srcRect.top =  this.srcRect.bottom = 0;
		this.dstRect.right = this.dstRect.left = this.dstRect.top = this.dstRect.bottom = 0;
	}
	
	public void loadFrames(FloatWindowCallback callback) {
        // Frames are decoded only on the first call; a failed decode leaves a null slot, which
        // drawFrame skips.
        if (frames == null) {
        	frames = new Bitmap[4];
			loadFrame(frames, 0, 67108986);
			loadFrame(frames, 1, 67108987);
			loadFrame(frames, 2, 67108988);
			loadFrame(frames, 3, 67108989);
        }
	}
	
	public void advanceFrame() {
		if (null == frames || frames.length <= 0) {
			return;
		}
		// The frame index wraps 0, 1, 2, 3, 0 over the array length.
		frameIndex++;
		if (frameIndex >= frames.length) {
			frameIndex = 0;
		}
		// The angle climbs 5, 10, … 360, and the call after 360 resets it to 0 rather than 5.
		angle += 5.0f;
		if (angle > 360.0f) {
			angle = 0.0f;
		}
		invalidate();
	}
	
	/**
	 * Clamps an out-of-range index to 0 and returns the index it drew from; null or recycled
	 * bitmaps draw nothing.
	 */
	private int drawFrame(Canvas canvas, Bitmap[] frames, int frameIndex, int width, int height) {
		if (null == frames || frames.length <= 0) {
			return 0;
		}
		int current = frameIndex;
		if (current >= frames.length) {
			current = 0;
		}
		if (current < 0) {
			current = 0;
		}
		Bitmap bitmap = frames[current];
		if (null != bitmap) {
			if (!bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
			}
		}
		return current;
	}
	
	protected void onDraw(Canvas canvas) {
		if (null == canvas) {
			return;
		}
		
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		
//		首次绘制时确定目标区域
		if (this.dstRect.width() <= 0 || this.dstRect.height() <= 0) {
			this.dstRect.left = this.dstRect.top = 0;
			this.dstRect.right = width;
			this.dstRect.bottom = height;
		}
		
		// The canvas is rotated before drawing, so the bitmap turns about the view's centre.
		canvas.rotate(angle, width/2, height/2);
		drawFrame(canvas, frames, this.frameIndex, width, height);
	}
	
	/**
	 * Declaring the source density as 320 makes the decoder scale to the device: a 100 px frame
	 * decodes to 150 px on a 480 dpi screen.
	 */
	private Bitmap decodeFrame(int resId) {
		byte[] frameData = ResLoader.loadBytes(context, "360sdk_res/res_690_5.dat", resId);
		if (null == frameData || 0 == frameData.length) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
		options.inDensity = 320;
		return BitmapFactory.decodeByteArray(frameData, 0, frameData.length, options);
	}
	
	private void loadFrame(Bitmap[] frames, int frameIndex, int resId) {
		if (null == frames) {
			return;
		}
		if (frameIndex < 0 || frameIndex >= frames.length) {
			return;
		}
		Bitmap bitmap = decodeFrame(resId);
		if (null == bitmap) {
			return;
		}
		// Only the first successfully decoded frame sets the source rect, and all later frames are
		// drawn through the same rect.
		if (0 == this.srcRect.width() || (0 == this.srcRect.height())) {
			this.srcRect.right = bitmap.getWidth();
			this.srcRect.bottom = bitmap.getHeight();
		}
		frames[frameIndex] = bitmap;
	}
	
}
