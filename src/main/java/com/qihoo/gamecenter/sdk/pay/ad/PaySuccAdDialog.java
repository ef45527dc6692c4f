/*
 * Shows an ad image with a close button in an untitled dialog with a transparent background.
 * showAd wires the image's click to PayAdInfo.openAd and caches the picture in the cache directory
 * under the MD5 of its URL. It then either shows the cached file at once, or downloads it with
 * FileDownloader on an AsyncTask and shows it afterwards. showAdFromPath shows the dialog only
 * when the file decodes and the context is an Activity that is not finishing.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.download.FileDownloader;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.download.DownloadTask;

import java.io.File;

public class PaySuccAdDialog extends Dialog 
{
	protected PayResources resHelper;
	private Context context;
	private LinearLayout adContainer;
	private ImageView adImage;

	public PaySuccAdDialog(Context context) {
		super(context);
		this.context = context;
		this.resHelper = PayResources.getInstance(context);
		initLayout();
	}

	@SuppressLint("RtlHardcoded")
	private void initLayout() {
		// requestFeature must run before setContentView, which is why the window is set up first.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		FrameLayout parentLayout = new FrameLayout(context);
		adContainer = new LinearLayout(context);
		android.widget.FrameLayout.LayoutParams paramsContainer = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		adContainer.setLayoutParams(paramsContainer);
		
		// A 25dp square placed 12dp in from the top and right. It is added after the container, so
		// the FrameLayout draws it over the image's corner.
		ImageView closeBtn = new ImageView(context);
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				SdkUtils.dipToPixels(context, 25f), SdkUtils.dipToPixels(context, 25f));
		params.rightMargin = params.topMargin = SdkUtils.dipToPixels(context, 12f);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		closeBtn.setLayoutParams(params);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// Fixed at 310 by 230 dp; FIT_XY stretches the picture to that box whatever its aspect
		// ratio.
		int width = SdkUtils.dipToPixels(context, 310f);
		int height = SdkUtils.dipToPixels(context, 230f);
		adImage = new ImageView(context);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		adImage.setLayoutParams(imageParams);
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		adContainer.addView(adImage, imageParams);
		
		parentLayout.addView(adContainer);
		parentLayout.addView(closeBtn);

		resHelper.setBackgroundSelector(closeBtn,
				1073741898, 
				1073741901,
				1073741898);
		setContentView(parentLayout);
	}

	private void showAdFromPath(String path) {
		HookLogger.log("img path:" + path);
		// createFromPath returns null for a missing or undecodable file, and then nothing is
		// shown.
		Drawable drawable = BitmapDrawable.createFromPath(path);
		if (drawable != null) {
			adImage.setImageDrawable(drawable);
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					HookLogger.log("jw", "show ad dialog...");
					show();
				}
			}
		}
	}

	/**
	 * adInfo.picUrl keys both the download and the cache file name.
	 */
	public void showAd(PayAdInfo adInfo) {
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while offline are ignored and the dialog stays open.
				if(NetworkUtil.isNetworkAvailable(context)) {
					adInfo.openAd(context);
					dismiss();
				}
			}
		});
		
		// Naming the file by the URL hash lets the same picture be reused from the cache.
		String savePath = context.getCacheDir() + "/" + Md5Util.md5(adInfo.picUrl);
		DownloadTask downloader =
				new DownloadTask(context);
		downloader.execute(new String[]{adInfo.picUrl, savePath});
		
		File file = new File(savePath);
		// A cached file is shown at once; otherwise the picture is downloaded first.
		if(file.exists()) {
			showAdFromPath(savePath);
		} else {
	        final FileDownloader fileDownloader = FileDownloader.getInstance(context);
	        new AsyncTask() {
	            protected String download(String... params) {
	                String url = SdkUtils.getStringAt(0, params);
	                String savePath = SdkUtils.getStringAt(1, params);
	                // An empty URL or path skips the download and returns a message instead.
	                if ((TextUtils.isEmpty(url)) || (TextUtils.isEmpty(savePath))) {
	                    return "Url or savePath is null";
	                }
	                return fileDownloader.download(url, savePath);
	            }

	            protected void onDownloaded(String result) {
	            	// The result string is ignored; a failed download leaves no decodable file, so
	            	// showAdFromPath shows nothing.
	            	showAdFromPath(savePath);
	            }

	            @Override
				protected Object doInBackground(Object[] param) {
					return download((String[]) param);
				}

				@Override
				protected void onPostExecute(Object result) {
					onDownloaded((String) result);
				}
	        }.execute(new String[]{adInfo.picUrl, savePath});
		}
		
	}
}
