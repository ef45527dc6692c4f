/*
 * Fetches the signed-in user's bulletin from the server in the background, caches it per qid in
 * the "qh_individual_user_bulletin_infos" preferences file, and decides how often it may be shown.
 * updateBulletinInfo clears the old entry and its image file, queries BulletinServerClient, builds
 * a match (image) or normal (text) BulletinInfo, and saves it. If asked, it then shows the
 * bulletin through BulletinDisplayManager. shouldShowBulletin keeps a per-qid show count, a window
 * start time and the last bulletin id in the same preferences file, and it updates them each time
 * it returns true.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.support.utils.DownloadHelper;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.File;

import org.json.JSONObject;

/**
 * 个人用户公告辅助类
 */
@SuppressLint("NewApi")
public class BulletinInfoHelper {

	/**
	 * Returns null when qid is empty or no string is stored under that qid; otherwise it returns a
	 * new BulletinInfo filled by loadFromString from the stored JSON text.
	 */
	public static BulletinInfo loadBulletinInfo(final Context context, final String qid) {
		Logger.d("IndividualUserBulletinInfoHelper", "getUserBulletinInfo: ", qid);
		if (TextUtils.isEmpty(qid)) {
			return null;
		}
		String dataStr = PrefsUtil.getString(context, qid, "", "qh_individual_user_bulletin_infos");
		if (TextUtils.isEmpty(dataStr)) {
			return null;
		}
		BulletinInfo info = new BulletinInfo();
		info.loadFromString(dataStr);
		return info;
	}
	
	/**
	 * The activity is checked here on the calling thread and again inside doInBackground, because
	 * it may finish before the background work starts.
	 */
	public static void updateBulletinInfo(final Activity activity, final boolean showOnUpdate) {
		Logger.d("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo entry!");
		if (activity == null || activity.isFinishing()) {
			Logger.d("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo  param context is empty,so return!");	
			return;
		}
		
		new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(final Void ... params) {
	        	if (activity == null || activity.isFinishing()) {
	    			Logger.d("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo  param context is empty,so return!");	
	    			return "";
	    		}
	        	
				final Context context = activity.getApplicationContext();
				final String qid = TokenHolder.getQid();
				if(TextUtils.isEmpty(qid)) {
					Logger.d("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo qid is empty return!");
		    		return null;
				}
		    	// 请求服务器前先清除旧信息
				clearBulletinInfo(context, qid);
		    	// The clear above runs before this check, so a missing login cookie or a failed
		    	// query still leaves no cached bulletin for this qid.
		    	if(TextUtils.isEmpty(TokenHolder.getLoginCookie())) {
		    		Logger.d("IndividualUserBulletinInfoHelper", "updateIndividualUserBulletinInfo login cookie empty return!");
		    		return null;
		    	}
		    	// The response is used only when "errno" is 0; any exception while reading it,
		    	// including a missing required key, is caught below and logged, and nothing is
		    	// saved.
		    	final JSONObject retJo = BulletinServerClient.queryActivityInfo(context);
		    	
		    	BulletinInfo bulletinInfo = null;
		    	Logger.d("IndividualUserBulletinInfoHelper", "server ret jo: ", retJo);
		    	try {
					if(retJo.optInt("errno", -1) != 0) {
						return null;
					}
					
					final JSONObject dataJo = retJo.getJSONObject("data");
					final JSONObject activityJo = dataJo.getJSONObject("activity");
					// 首先判断是否在条件范围内，如果否则结束执行
					final boolean qids = activityJo.optBoolean("qids", false);
					// The server marks with the "qids" flag whether this user is in the bulletin's
					// audience; a missing flag counts as false.
					if(!qids) {
						return null;
					}
					
					final String directUrl = activityJo.optString("direct_url", "");
					// A missing "showtimes" gives 0, which still lets shouldShowBulletin allow the
					// first show in each 24-hour window.
					final int showTimePerDay = activityJo.optInt("showtimes", 0);
					final String type = activityJo.getString("type");
					final int bulletinId = activityJo.optInt("id", 0);
					// The button is shown unless "showbutton" is present and not 1.
					final boolean showButton = activityJo.optInt("showbutton", 1) == 1;
					// 如果是赛事信息
					if("match".equals(type)) {
						final boolean showShare = activityJo.optInt("showshare", 0) == 1;
						final String url = activityJo.getString("background");
						// 拼要保存的路径
						final String savePath = createBulletinFilePath(context, qid);
						// 取背景文件
						final String pathTemp = DownloadHelper.getPath(DownloadHelper.download(context, url, false));
						
						// The background image must be downloaded and a free local path found, or
						// no match bulletin is built.
						if(TextUtils.isEmpty(pathTemp)) {
							return null;
						}
						if(TextUtils.isEmpty(savePath)) {
							return null;
						}
						// 将文件复制到保存目录
						FileUtils.copyFile(new File(pathTemp), new File(savePath));
						// The match bulletin points at the local copy under the app files
						// directory, so clearBulletinInfo can delete it on the next update.
						bulletinInfo = BulletinInfo.createMatchBulletinInfo(qid, 
								savePath, directUrl, showShare, showTimePerDay, showButton, bulletinId);
					} else if("normal".equals(type)) { // 如果是普通文本信息
						// getString throws when a key is missing; present but empty values are
						// rejected below. Any other type leaves bulletinInfo null, and nothing is
						// cached.
						final String title = activityJo.getString("title");
						final String description = activityJo.getString("description");
						if(TextUtils.isEmpty(title)) {
							return null;
						}
						if(TextUtils.isEmpty(description)) {
							return null;
						}
						bulletinInfo = BulletinInfo.createTextBulletinInfo(qid, 
								title, description, directUrl, showTimePerDay, bulletinId);
					}
					// 本地缓存
					if(bulletinInfo != null) {
						// The bulletin is saved before the show check, so it stays cached even
						// when today's show limit is reached.
						saveBulletinInfo(context, bulletinInfo);
						// shouldShowBulletin changes the stored counters, so it is evaluated last;
						// the short-circuit means counters change only when showOnUpdate is true.
						if(showOnUpdate && activity != null && shouldShowBulletin(activity, qid, bulletinInfo.getDisplayPerDay(), bulletinInfo.getBulletinId())) {
							BulletinDisplayManager.getInstance().show(activity, bulletinInfo, false);
						}
					}
		    	} catch (final Throwable e) {
					// Parse errors are logged only; the old entry has already been removed, so the
					// user ends up with no bulletin.
					e.printStackTrace();
					Logger.e("IndividualUserBulletinInfoHelper", "parse server ret error: ", e);
				}
				return null;
	        }
	    }.execute();
	}

	// 保存当前使用的公告id
	private static void saveUsingBulletinId(final Context context, 
			final String qid, final int bulletinId) {
		// The id is read back by getUsingBulletinId; a different id makes shouldShowBulletin
		// restart counting.
		PrefsUtil.putInt(context, "bulletin_show_using_id_"+qid, bulletinId, "qh_individual_user_bulletin_infos");
	}
	
	// 保存公告每天展示的次数
	private static void saveShowTimes(final Context context, final String qid, final long showTimes) {
		// Count of shows in the current 24-hour window, keyed per qid.
		PrefsUtil.putLong(context, "bulletin_show_times_"+qid, showTimes, "qh_individual_user_bulletin_infos");
	}
	
	// 返回需要显示公告，如果满足(次数不到displayPerDay以及大于一天就重新计次)条件则修改相应参数并返回true
	public static boolean shouldShowBulletin(final Context context, final String qid, 
			final long displayPerDay, final int bulletinId) {
		Logger.d("IndividualUserBulletinInfoHelper", "shouldShowBulletin, qid: ", qid, " showTimesPerDay: ", displayPerDay);
		// All three values default to 0 when never stored, which makes the first call for a qid
		// take the reset branch.
		final long showTimes = getShowTimes(context, qid);
		final long ts = getShowCountTs(context, qid);
		final int lastBulletinId = getUsingBulletinId(context, qid);
		// 如果当前的公告id与最近保存的id不同，则强制显示
		final boolean isSame = (lastBulletinId == bulletinId) ;
		Logger.d("IndividualUserBulletinInfoHelper", "showTime: ", showTimes, " being ts: ", ts, " CurrbulletinId:", bulletinId, " lastBulletinId:", lastBulletinId, " isSame:" + isSame);
		// 如果不存在展示过则需要显示
		if( !isSame || 0L == showTimes || ts <= 0L) {
			Logger.d("IndividualUserBulletinInfoHelper", "can show bulletin, first time");
			// Reset branch: a new bulletin id, no recorded shows or no window start. It starts a
			// new window now with this show counted as 1.
			saveShowCountTs(context, qid, System.currentTimeMillis());
			saveShowTimes(context, qid, 1);
			saveUsingBulletinId(context, qid, bulletinId);
			return true;
		} else {
			/*
			 * 如果当前的时间减去第一次计时的时间大于1天，则重置展示次数，并更新第一次计时的ts
			 * 如果不大于，且累计显示次数小于每天展示的次数，则更新显示次数+1
			 */ 
			final long deltaInMillSec = System.currentTimeMillis() - ts;
			Logger.d("IndividualUserBulletinInfoHelper", "delta = ", deltaInMillSec);
			// The window is 24*3600*1000 = 86,400,000 ms from the stored start time; once it
			// passes, a new window starts with this show counted as 1.
			if(deltaInMillSec > 24*3600*1000) {
				Logger.d("IndividualUserBulletinInfoHelper", "can show, out of timeline, recount!");
				saveShowCountTs(context, qid, System.currentTimeMillis());
				saveShowTimes(context, qid, 1);
				saveUsingBulletinId(context, qid, bulletinId);
				return true;
			} else {
				// Example: displayPerDay 3, same id, stored count 1, window started 2 hours ago; 1
				// < 3, so 2 is stored and true is returned. After count 3 it returns false until
				// the window expires.
				if(showTimes < displayPerDay) {
					Logger.d("IndividualUserBulletinInfoHelper", "can show, not touch the max num yet.");
					saveShowTimes(context, qid, showTimes + 1);
					return true;
				} else {
					Logger.d("IndividualUserBulletinInfoHelper", "can not show!");
					return false;
				}
			}
		}
	}
	
	/**
	 * Returns 0 when no id has been stored yet.
	 */
	public static int getUsingBulletinId(final Context context, final String qid) {
		return PrefsUtil.getInt(context, "bulletin_show_using_id_"+qid, 0, "qh_individual_user_bulletin_infos");
	}
	
	// 存公告信息
	private static void saveBulletinInfo(final Context context, final BulletinInfo info) {
		// Skips saving for a null info, an empty qid or an empty serialized string; otherwise it
		// stores the string under the qid itself as key.
		Logger.d("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo: ", info);
		if(info == null) {
			return;
		}
		final String qid = info.getQid();
		if(TextUtils.isEmpty(qid)) {
			Logger.d("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo info qid is empty return!");	
			return;
		}
		final String dataStr = info.saveToString();
		if(TextUtils.isEmpty(dataStr)) {
			Logger.d("IndividualUserBulletinInfoHelper", "saveUserBulletinInfo info saved string is empty return!");	
			return;
		}
		PrefsUtil.putString(context, qid, dataStr, "qh_individual_user_bulletin_infos");
	}
	
	/**
	 * Returns 0 if nothing is stored, which shouldShowBulletin treats as never shown.
	 */
	private static long getShowTimes(final Context context, final String qid) {
		return PrefsUtil.getLong(context, "bulletin_show_times_"+qid, 0L, "qh_individual_user_bulletin_infos");
	}
	
	/**
	 * Start of the current 24-hour counting window in epoch milliseconds.
	 */
	private static void saveShowCountTs(final Context context, final String qid, final long ts) {
		PrefsUtil.putLong(context, "bulletin_show_count_ts_"+qid, ts, "qh_individual_user_bulletin_infos");
	}
	
	/**
	 * Returns 0 if nothing is stored, which forces the reset branch in shouldShowBulletin.
	 */
	private static long getShowCountTs(final Context context, final String qid) {
		return PrefsUtil.getLong(context, "bulletin_show_count_ts_"+qid, 0L, "qh_individual_user_bulletin_infos");
	}
	
	// 先删文件再删记录
	private static void clearBulletinInfo(final Context context, final String qid) {
		// The image file is deleted first, using the path from the stored entry, because the path
		// is lost once the preference entry is removed.
		final BulletinInfo oldInfo = loadBulletinInfo(context, qid);
		if(oldInfo == null) {
			return;
		}
		
		// Text bulletins may have no file info, in which case only the preference entry is
		// removed.
		if(oldInfo.getFileInfo() != null) {
			final String path = oldInfo.getFileInfo().path;
			if(!TextUtils.isEmpty(path)) {
				FileUtils.deleteFile(path);
			}
		}
		PrefsUtil.remove(context, qid, "qh_individual_user_bulletin_infos");
	}
	
	// 最多尝试10次，找不到未被占用的路径时返回null
	private static String createBulletinFilePath(final Context context, final String qid) {
		Logger.d("IndividualUserBulletinInfoHelper", "createFilePathForQid : ", qid);
		String ret = null;
		try {
			// The path is placed directly in the app's internal files directory.
			final String dir = context.getFilesDir().getAbsolutePath();
			final File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			Logger.d("IndividualUserBulletinInfoHelper", "createFilePathForQid dir: ", dir);

			final String pt = "qh_" + qid + "_";
			// Each try names the file "qh_<qid>_<current millis>"; the first name not already on
			// disk is returned. After 10 taken names, or on any exception, the result is null.
			for (int i = 0; i < 10; i++) {
				final String path = dir + File.separator + pt + System.currentTimeMillis();
				final File f = new File(path);
				if (!f.exists()) {
					ret = path;
					break;
				}
			}
		} catch (final Throwable e) {
			e.printStackTrace();
			Logger.e("IndividualUserBulletinInfoHelper", "createFilePathForQid error: ", e);
		}
		Logger.d("IndividualUserBulletinInfoHelper", "createFilePathForQid ret: ", ret);
		return ret;
	}
}
