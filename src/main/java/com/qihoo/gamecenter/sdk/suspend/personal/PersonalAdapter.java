/*
 * Supplies the personal-center benefit list. setItems copies FuliItem entries into the adapter,
 * and getView reuses rows through ItemViewHolder tags and binds each position. openWebView first
 * offers a URL to GameUnionPluginHelper. If that returns false, it builds a JSON parameter object
 * and starts the container activity in the host package through startActivityWithParams.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.gamecenter.sdk.suspend.model.item.FuliItem;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAdapter extends BaseAdapter {

	Context context;
    /**
     * Raw list of FuliItem entries; getItemAt casts on read, so only FuliItem objects belong here.
     */
    ArrayList items = new ArrayList();
    String from;
    String sourceName;
    public boolean landscape = false;
    
    public PersonalAdapter(Context context, String from, String sourceName, boolean landscape) {
    	this.context = context;
    	this.from = from;
    	this.sourceName = sourceName;
    	this.landscape = landscape;
    }
    
    /**
     * Returns without doing anything on an empty URL or a null context.
     */
    public static void openWebView(String url, Context context, String from) {
	    if (TextUtils.isEmpty(url)) return;
	    if (context == null) return;
	    JSONObject object = null;
	    try {
	        Logger.info("PersonalAdapter", "[go2SdkWebView] url = " + url);
	        
	        // When the plugin takes the URL, a report event is sent and the method returns; the
	        // fallback activity starts only when loadUrl returns false.
	        boolean result = GameUnionPluginHelper.loadUrl(context, url);
	        if (result) {
	            Logger.info("PersonalAdapter", "[go2SdkWebView] GameUnionPlugin.loadUrl");
	            HashMap paramsMap = new HashMap();
	            paramsMap.put("url", url);
	            paramsMap.put("from", from);
	            EventReporter.report(context, "360sdk_support_gameunion_plugin_call", paramsMap);
	            return;
	        } else {
	            object = new JSONObject();
	            // The container activity receives this object as the params extra, with the URL
	            // inside the nested params object next to empty app_name and sms fields.
	            object.put("screen_orientation", 2);
	            JSONObject params = new JSONObject();
	            params.put("function_code", 2049);
	            params.put("url", url);
	            params.put("app_name", "");
	            params.put("sms", "");
	            object.put("params", params);
	        }
	    } catch (JSONException jsonexception) {
	        jsonexception.printStackTrace();
	    }
	    Logger.info("PersonalAdapter", "JSON:[" + object.toString() + "]");
	    try {
	        // The host's own package serves both as pkg_name and as the package owning the
	        // container activity class.
	        String packageName = context.getPackageName();
	        startActivityWithParams(context, packageName, packageName,
	                "com.qihoo.gamecenter.sdk.activity.ContainerActivity", object.toString());
	    } catch (Exception exception) {
	        exception.printStackTrace();
	    }
	    return;
	}
    
    public static void startActivityWithParams(Context context, String packgename, String classPackageName, String activityName, String paramJson) {
	    // Any empty package or activity name aborts silently; paramJson may be empty and is still
	    // sent.
	    if (context == null) return;
	    if (TextUtils.isEmpty(packgename)) return;
	    if (TextUtils.isEmpty(classPackageName)) return;
	    if (TextUtils.isEmpty(activityName)) return;
	    Logger.info("PersonalAdapter", (new StringBuilder()).append("packgename:[").append(packgename).append("] .activityName:[").append(activityName).append("] . paramJson:[").append(paramJson).append("]").toString());
	    Intent intent = new Intent();
	    // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
	    // context.
	    if (!(context instanceof Activity)) {
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	    intent.putExtra("params", paramJson);
	    intent.putExtra("pkg_name", packgename);
	    intent.setComponent(new ComponentName(classPackageName, activityName));
	    context.startActivity(intent);
	}
	
    public FuliItem getItemAt(int pos) {
    	// Positions past the end give null; for example, with 3 items, pos 3 fails 2 >= 3 and
    	// returns null.
    	if (items.size() - 1 >= pos) {
    		return (FuliItem)items.get(pos);
    	}
    	return null;
    }
    
    public void setItems(ArrayList items) {
        // A null list is ignored and keeps the current rows; otherwise the entries are copied, so
        // later changes to the caller's list do not reach the adapter until setItems runs again.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return getItemAt(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids change when setItems reorders the rows.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
    	ItemViewHolder holder = null;
    	// A reused row carries its holder in its tag, so views are looked up once per row; a new
    	// row creates a holder and stores it in the tag.
    	if (convertView != null) {
            holder = (ItemViewHolder) convertView.getTag();
    	} else {
            holder = new ItemViewHolder(context, from, sourceName, landscape);
            convertView = holder.itemView;
            convertView.setTag(holder);
    	}
        holder.bindItem(getItemAt(pos));
        return convertView;
    }
}
