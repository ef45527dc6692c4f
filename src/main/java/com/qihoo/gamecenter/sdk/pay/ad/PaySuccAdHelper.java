/*
 * After a successful payment, shows a toast and, when the order qualifies, fetches an ad for the
 * paid amount and shows it in a PaySuccAdDialog. onPaySuccess decides whether an ad is wanted and
 * which amount to send. showPaySuccAd runs PayAdInfoTask and builds the dialog from its JSON.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.ActivityHolder;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.qihoo.gamecenter.sdk.pay.task.PayResultTask;
import com.qihoo.gamecenter.sdk.pay.util.PayUtil;

import org.json.JSONObject;

public class PaySuccAdHelper {

    private static void showPaySuccAd(final Context context, final Intent intent, int amount) {
    	HookLogger.log("jw", "show pay ad:" + amount);
    	PayAdInfoTask task = new PayAdInfoTask(context, intent);
    	task.setListener(new PayAdInfoTask.AdInfoCallback() {
			@Override
			public final void onAdInfo(String result) {
				try {
					HookLogger.log("jw", "pay succ ad result:" + result);
					// The response must hold content.errno "0" and a content.data object. Any
					// other errno shows nothing, and JSON errors are caught and logged.
					JSONObject json = new JSONObject(result);
		    		JSONObject content = json.getJSONObject("content");
		    		String errNo = content.getString("errno");
		    		if("0".equals(errNo)) {
		    			JSONObject data = content.getJSONObject("data");
		    			PayAdInfo info = PayAdInfo.fromJson(data);
		    			HookLogger.log("jw", "data:" + info);
		    			// The dialog is attached to ActivityHolder.activity rather than the given
		    			// context, and is skipped when that is null.
		    			if(info == null || ActivityHolder.activity == null)
		    				return;
		    			PaySuccAdDialog dialog = new PaySuccAdDialog(ActivityHolder.activity);
		    			// Neither the back key nor a tap outside closes it; only the close button
		    			// or a tap that opens the ad does.
		    			dialog.setCancelable(false);
		    			dialog.setCanceledOnTouchOutside(false);
		    			dialog.showAd(info);
		    		}
				} catch (Exception e) {
					HookLogger.log("jw", "json err:" + Log.getStackTraceString(e));
				}
			}
		});
    	task.execute(new String[]{String.valueOf(amount)});
    }
    
    public static void onPaySuccess(PayResultTask.Result status, final Context context, final Intent intent) {
    	ToastHelper.show(context, "支付成功");
        if (status != null) {
        	int couponAmount = status.getCouponAmount();
        	int amount = status.getAmount();
        	boolean notRecharge = !intent.getBooleanExtra("isRecharge", false);
        	HookLogger.log("jw", "ad amount:" + amount + ",couponA:" + couponAmount);
        	// An ad is requested only when the coupon doesn't cover the whole amount, the intent
        	// is not marked isRecharge (a missing extra counts as not), and PayUtil.isAdEnabled
        	// agrees. With amount 1000 and coupon 300 the request uses 700; with no coupon it uses
        	// the full 1000.
        	if(amount != couponAmount && notRecharge && PayUtil.isAdEnabled(intent)) {
        		if(couponAmount > 0) {
        			showPaySuccAd(context, intent, amount - couponAmount);
        		} else {
        			showPaySuccAd(context, intent, status.getAmount());
        		}
        	} else {
        		HookLogger.log("jw", "dot show pay ad");
        	}
        }
    }
    
}
