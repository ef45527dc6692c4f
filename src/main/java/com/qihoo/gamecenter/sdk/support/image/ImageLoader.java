package com.qihoo.gamecenter.sdk.support.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * Loads a picture from the network into an ImageView in the background. A view asked for another
 * url meanwhile keeps the newer one. Pictures are kept in memory unless the caller says not to.
 */
public class ImageLoader {

	private static ImageLoader instance;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** The resource ids show while loading, on a failure and for an empty url (0: none). */
	public void displayImage(ImageView view, String url, int loadingResId, int failResId, int emptyUrlResId) {
		if (TextUtils.isEmpty(url)) {
			view.setTag(null);
			view.setImageResource(emptyUrlResId);
			return;
		}
		view.setImageResource(loadingResId);
		load(view, url, failResId, true);
	}

	public void display(String url, ImageView view, boolean cached) {
		if (!TextUtils.isEmpty(url)) {
			load(view, url, 0, cached);
		}
	}

	private void load(final ImageView view, final String url, final int failResId, final boolean cached) {
		view.setTag(url);
		Bitmap hit = cached ? cache.get(url) : null;
		if (hit != null) {
			view.setImageBitmap(hit);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					byte[] data = ConnectionFactory.fetch(url, null, null);
					return BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					Logger.e("ImageLoader", url, ": ", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (!url.equals(view.getTag())) {
					return;
				}
				if (bitmap == null) {
					view.setImageResource(failResId);
					return;
				}
				if (cached) {
					cache.put(url, bitmap);
				}
				view.setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
