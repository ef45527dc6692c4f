/*
 * Fetches the signed-in user's horse lamp entry from the same server query used for bulletins,
 * caches it per qid in the "qh_individual_user_lamp_infos" preferences file, and limits how often
 * it is shown. updateLampInfo runs in an AsyncTask: it removes the old entry, picks the first
 * "lamp" array element flagged for this user, builds a HorseLampInfo and saves it. When asked, it
 * shows that lamp through HorseLampDisplayManager. shouldShowLamp keeps a per-qid show count,
 * window start time and last lamp id in that preferences file, using keys separate from the
 * bulletin ones.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人用户幻灯片辅助类
 */
@SuppressLint("NewApi")
public class HorseLampInfoHelper {

	/**
	 * Returns null when qid is empty or nothing is stored under it; otherwise it returns a
	 * HorseLampInfo parsed from the stored JSON text.
	 */
	public static HorseLampInfo loadLampInfo(final Context context, final String qid) {
		Logger.d("IndividualUserHorseLampInfoHelper", "getUserHorseLampInfo: ", qid);
		if (TextUtils.isEmpty(qid)) {
			return null;
		}
		String dataStr = PrefsUtil.getString(context, qid, "", "qh_individual_user_lamp_infos");
		if (TextUtils.isEmpty(dataStr)) {
			return null;
		}
		HorseLampInfo info = new HorseLampInfo();
		info.loadFromString(dataStr);
		return info;
	}
	
	/**
	 * The activity is checked again in doInBackground because it may finish before the task runs.
	 */
	public static void updateLampInfo(final Activity activity, final boolean showOnUpdate) {
		Logger.d("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo entry!");
		if (activity == null || activity.isFinishing()) {
			Logger.d("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo  activity param is empty!");
			return;
		}
        
		new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(final Void ... params) {
	        	
	        	if (activity == null || activity.isFinishing()) {
	    			Logger.d("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo  activity param is empty!");
	    			return "";
	    		}
	        	
				final Context context = activity.getApplicationContext();
				final String qid = TokenHolder.getQid();
				if(TextUtils.isEmpty(qid)) {
					Logger.d("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo qid is empty return!");
		    		return null;
				}
				
		    	// 请求服务器前先清除旧信息
				clearLampInfo(context, qid);
		    	// Because clearLampInfo has already run, an empty login cookie or a failed query
		    	// leaves no cached lamp.
		    	if(TextUtils.isEmpty(TokenHolder.getLoginCookie())) {
		    		Logger.d("IndividualUserHorseLampInfoHelper", "updateIndividualUserHorselampInfo login cookie empty return!");
		    		return null;
		    	}
		    	// Any exception while reading the response, such as a missing "data" or "lamp"
		    	// key, is caught below, and nothing is saved.
		    	final JSONObject retJo = BulletinServerClient.queryActivityInfo(context);
		    	
		    	HorseLampInfo lampInfo = null;
		    	Logger.d("IndividualUserHorseLampInfoHelper", "server ret jo: ", retJo);
		    	try {
					if(retJo.optInt("errno", -1) != 0) {
						return null;
					}
					final JSONObject dataJo = retJo.getJSONObject("data");
					final JSONArray lampJo = dataJo.getJSONArray("lamp");
					JSONObject activityJo = new JSONObject();
					// Stops at the first element with "qids" true; if none match, activityJo is
					// the last element, or an empty object for an empty array, and the check below
					// returns null.
					for (int i=0; i<lampJo.length(); i++) {
						activityJo = (JSONObject) lampJo.get(i);
						if (activityJo.optBoolean("qids", false))
							break;
					}
					// 首先判断是否在条件范围内，如果否则结束执行
					final boolean qids = activityJo.optBoolean("qids", false);
					// A false or missing "qids" means this user is not targeted, so nothing is
					// cached.
					if(!qids) {
						return null;
					}
					
					final String directUrl = activityJo.optString("direct_url", "");
					// 幻灯片id
					final int lampId = activityJo.optInt("id", 0);
					// A missing "showtimes" gives 0, which still allows one show per 24-hour
					// window in shouldShowLamp.
					final int showTimePerDay = activityJo.optInt("showtimes", 0);
					final String type = activityJo.getString("type");
					// 是否显示按钮
					final boolean showButton = activityJo.optInt("showbutton", 1) == 1;
					// Only type "lamp" produces a lamp; other types leave lampInfo null, and
					// nothing is saved.
					if("lamp".equals(type)) {
						final String title = activityJo.getString("title"); 
						final String description = activityJo.getString("description");
						// The "background" value is passed to create as the noticeUrl.
						final String background = activityJo.getString("background");
						// Title, description and background must exist, but only an empty
						// description is rejected.
						if(TextUtils.isEmpty(description)) {
							return null;
						}
						lampInfo = HorseLampInfo.create(qid, title, description, directUrl, showTimePerDay, background, lampId);
					}
					// 本地缓存
					if(lampInfo != null) {
						// Saved before the show check, so the lamp stays cached even when today's
						// limit is reached.
						saveLampInfo(context, lampInfo);
						// shouldShowLamp updates the stored counters, so it is evaluated only
						// after showOnUpdate and the activity check pass.
						if(showOnUpdate && activity != null && shouldShowLamp(context, qid, lampInfo.getDisplayPerDay(), lampInfo.getLampId())) {
							HorseLampDisplayManager.getInstance().show(activity, lampInfo, false);
						}
					}
		    	} catch (final Throwable e) {
					e.printStackTrace();
					Logger.e("IndividualUserHorseLampInfoHelper", "parse server ret error: ", e);
				}
				return null;
	        }
	    }.execute();
	}

	/**
	 * A changed id makes shouldShowLamp start a fresh count on its next call.
	 */
	public static void saveUsingLampId(final Context context, 
			final String qid, final int lampId) {
		PrefsUtil.putInt(context, "horselamp_using_id_"+qid, lampId, "qh_individual_user_lamp_infos");
	}

	// 保存幻灯片每天展示的次数
	private static void saveShowTimes(final Context context, final String qid, final long showTimes) {
		// Count of shows in the current 24-hour window for this qid.
		PrefsUtil.putLong(context, "horselamp_show_times_"+qid, showTimes, "qh_individual_user_lamp_infos");
	}
	
	// 返回需要显示公告，如果满足(次数不到displayPerDay以及大于一天就重新计次)条件则修改相应参数并返回true
	public static boolean shouldShowLamp(final Context context, final String qid, 
			final long displayPerDay, final int lampId) {
		Logger.d("IndividualUserHorseLampInfoHelper", "shouldShowHorselamp, qid: ", qid, " showTimesPerDay: ", displayPerDay);
		// Missing values read as 0, so the first call for a qid always takes the reset branch.
		final long showTimes = getShowTimes(context, qid);
		final long ts = getShowCountTs(context, qid);
		final int lastLampId = getUsingLampId(context, qid);
		// 如果当前的幻灯片id与最近保存的id不同，则强制显示
		final boolean isSame = (lastLampId == lampId) ;
		Logger.d("IndividualUserHorseLampInfoHelper", "showTime: ", showTimes, " being ts: ", ts, " CurrlampId:", lampId, " lastLampId:", lastLampId, " isSame:" + isSame);
		// 如果不存在展示过则需要显示
		if( !isSame || 0L == showTimes || ts <= 0L) {
			Logger.d("IndividualUserHorseLampInfoHelper", "can show bulletin, first time");
			// Starts a new window now, counts this show as 1 and records the lamp id.
			saveShowCountTs(context, qid, System.currentTimeMillis());
			saveShowTimes(context, qid, 1);
			saveUsingLampId(context, qid, lampId);
			return true;
		} else {
			/*
			 * 如果当前的时间减去第一次计时的时间大于1天，则重置展示次数，并更新第一次计时的ts
			 * 如果不大于，且累计显示次数小于每天展示的次数，则更新显示次数+1
			 */
			final long deltaInMillSec = System.currentTimeMillis() - ts;
			Logger.d("IndividualUserHorseLampInfoHelper", "delta = ", deltaInMillSec);
			// After 86,400,000 ms (24 hours) since the window start, the count restarts at 1 no
			// matter how many shows happened.
			if(deltaInMillSec > 24*3600*1000) {
				Logger.d("IndividualUserHorseLampInfoHelper", "can show, out of timeline, recount!");
				saveShowCountTs(context, qid, System.currentTimeMillis());
				saveShowTimes(context, qid, 1);
				saveUsingLampId(context, qid, lampId);
				return true;
			} else {
				// Example: displayPerDay 2, stored count 2 within the window, so 2 < 2 is false
				// and the lamp is not shown until the window expires.
				if(showTimes < displayPerDay) {
					Logger.d("IndividualUserHorseLampInfoHelper", "can show, not touch the max num yet.");
					saveShowTimes(context, qid, showTimes + 1);
					return true;
				} else {
					Logger.d("IndividualUserHorseLampInfoHelper", "can not show!");
					return false;
				}
			}
		}
	}
	
	/**
	 * Returns 0 when no lamp id has been stored.
	 */
	public static int getUsingLampId(final Context context, final String qid) {
		return PrefsUtil.getInt(context, "horselamp_using_id_"+qid, 0, "qh_individual_user_lamp_infos");
	}
	
	// 存幻灯片信息
	private static void saveLampInfo(final Context context, final HorseLampInfo info) {
		// Skips null info, an empty qid or an empty serialized string; otherwise it stores the
		// JSON under the qid as key.
		Logger.d("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo: ", info);
		if(info == null) {
			return;
		}
		final String qid = info.getQid();
		if(TextUtils.isEmpty(qid)) {
			Logger.d("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo info qid is empty return!");	
			return;
		}
		final String dataStr = info.saveToString();
		if(TextUtils.isEmpty(dataStr)) {
			Logger.d("IndividualUserHorseLampInfoHelper", "saveUserHorselampInfo info saved string is empty return!");	
			return;
		}
		PrefsUtil.putString(context, qid, dataStr, "qh_individual_user_lamp_infos");
	}
	
	// 获得每天展示次数
	private static long getShowTimes(final Context context, final String qid) {
		// 0 means never shown, which shouldShowLamp treats as a first show.
		return PrefsUtil.getLong(context, "horselamp_show_times_"+qid, 0L, "qh_individual_user_lamp_infos");
	}
	
	private static void saveShowCountTs(final Context context, final String qid, final long ts) {
		// Epoch milliseconds at which the current counting window began.
		PrefsUtil.putLong(context, "horselamp_show_count_ts_"+qid, ts, "qh_individual_user_lamp_infos");
	}
	
	// 获得计算次数的第一次时间
	private static long getShowCountTs(final Context context, final String qid) {
		// 0 when absent, which forces a new window in shouldShowLamp.
		return PrefsUtil.getLong(context, "horselamp_show_count_ts_"+qid, 0L, "qh_individual_user_lamp_infos");
	}
	
	// 清除幻灯片信息
	private static void clearLampInfo(final Context context, final String qid) {
		// Loading first means the entry is removed only when a non-empty string is stored; the
		// show counters and lamp id keys are left in place.
		final HorseLampInfo oldInfo = loadLampInfo(context, qid);
		if(oldInfo == null) {
			return;
		}
		// Only the cached lamp entry is removed; no file is deleted.
		PrefsUtil.remove(context, qid, "qh_individual_user_lamp_infos");
	}
}
