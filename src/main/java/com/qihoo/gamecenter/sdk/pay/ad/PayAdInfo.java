/*
 * Holds one ad's fields parsed from JSON and opens the ad according to picType. "0" does nothing
 * and "1" opens webUrl through BbsWebHelper. "2" and "3" call openQq when the package checked
 * below is installed, and otherwise fall back to webUrl. Any other type, or an empty webUrl where
 * one is needed, does nothing.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.qihoo.gamecenter.sdk.support.bbs.BbsWebHelper;

import org.json.JSONObject;

public class PayAdInfo {
	
	public String adId;
	public String picUrl;
	public String picType;
	public String qqContact;
	public String webUrl;
	
	/**
	 * optString returns "" for a missing key, so a parsed info has no null fields; the catch path
	 * returns null, which the caller checks.
	 */
	public static PayAdInfo fromJson(JSONObject json) {
		PayAdInfo info = new PayAdInfo();
		try {
			info.adId = json.optString("id");
			info.picUrl = json.optString("pic_url");
			info.picType = json.optString("pic_type");
			info.qqContact = json.optString("qq");
			info.webUrl = json.optString("webview");
		} catch (Exception e) {
			HookLogger.log("jw", "json err:" + Log.getStackTraceString(e));
			info = null;
		}
		return info;
	}
	
	private boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws when the package is absent, and that maps to false.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

	public void openAd(Context context) {
		HookLogger.log("jw", "pic_type:" + picType + ",web:" + webUrl + ",qq:" + qqContact);
		if("0".equals(picType)) {
			return;
		} else if("1".equals(picType)) {
			if(!TextUtils.isEmpty(webUrl)) {
				BbsWebHelper.openWeb(context, new Intent(), webUrl, "payAd");
				return;
			}
		} else if("2".equals(picType)) {
			if(isPackageInstalled(context, "com.tencent.mobileqq")) {
				openQq(context, qqContact);
				return;
			} else if(!TextUtils.isEmpty(webUrl)) {
				BbsWebHelper.openWeb(context, new Intent(), webUrl, "payAd");
				return;
			}
		} else if("3".equals(picType)) {
			if(isPackageInstalled(context, "com.tencent.mobileqq")) {
				openQq(context, qqContact);
				return;
			} else if(!TextUtils.isEmpty(webUrl)) {
				BbsWebHelper.openWeb(context, new Intent(), webUrl, "payAd");
				return;
			}
		}
	}
	
	public void openQq(Context context, String qqTag) {
		Intent intent = new Intent();
		// qqTag is appended as-is after the already-encoded query.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqTag));
        context.startActivity(intent);
	}
}
