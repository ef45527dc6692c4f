/*
 * Runs a caller-supplied request. When its JSON reply reports errno 4001, it tries to log in again
 * and, if that works, repeats the request once and returns the second reply.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.a;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import org.json.JSONObject;

public class RequestWithLoginLogic {

	public interface ResponseProvider {
		public String get();
	}
	
	public static String request(Context context, ResponseProvider provider) {
		Logger.debug("RequestWithLoginLogic", "request Entry!");
		
		String result = null;

		if (provider == null) {
			return result;
		}

		result = provider.get();

		// Replies that are not JSON come back unchanged. If re-login fails, the first reply is
		// returned.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				if (isLoginError(obj)) {
					Logger.debug("RequestWithLoginLogic", "login error");

					if (LoginChecker.reLogin(context)) {
						Logger.debug("RequestWithLoginLogic", "relogin success");
						result = provider.get();
					}
				}
			}
			catch (Exception e) {
			}
		}
		
		return result;
	}
	
	/**
	 * Only an errno of exactly 4001 counts. A missing errno reads as -1.
	 */
	private  static boolean isLoginError(JSONObject jo) {
		try	  {
			int errno = jo.optInt("errno", -1);
			if (4001 == errno) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}
}
