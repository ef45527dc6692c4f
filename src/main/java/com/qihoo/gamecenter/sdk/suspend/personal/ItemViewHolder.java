/*
 * Builds and fills one row of the personal-center benefit list. The constructor creates a
 * PersonalListItemLayout and caches its child views, and bindItem shows a FuliItem and logs a show
 * event. The button listener marks the item as taken, updates the status icon, logs a click event
 * and opens the item's URL. The taken flag is kept per item id through FuliManager, so bindItem
 * and the click path share that state; bindItem must run before any click, because the listener
 * reads itemData.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.support.image.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.model.item.FuliItem;
import com.qihoo.gamecenter.sdk.suspend.log.StatLogger;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.gamecenter.sdk.suspend.resource.DrawableProvider;
import com.qihoo.gamecenter.sdk.suspend.resource.ResIds;
import com.qihoo.gamecenter.sdk.suspend.storage.FuliManager;

import java.util.HashMap;

class ItemViewHolder {
    View itemView;
    ImageView iconView;
    TextView titleView;
    TextView descView;
    ImageView statusIcon;
    Button actionButton;
    FuliItem itemData;
    Context context;
    String from;
    String sourceName;
    boolean landscape = false;
    
    public ItemViewHolder(Context context, String from, String sourceName, boolean landscape) {
        super();
        // A null context returns before any view is built, leaving all view fields null.
        if (context == null) {
            return;
        }
        this.context = context;
        this.from = from;
        this.sourceName = sourceName;
        this.landscape = landscape;
        // Child views are looked up by the ResIds ids, so the layout must create views with those
        // ids and the cast types ImageView, TextView and Button.
        itemView = new PersonalListItemLayout(this.context, this.landscape);
        iconView = (ImageView) itemView.findViewById(ResIds.PERSONAL_ITEM_ICON);
        titleView = (TextView) itemView.findViewById(ResIds.PERSONAL_ITEM_TITLE);
        descView = (TextView) itemView.findViewById(ResIds.PERSONAL_ITEM_DESC);
        statusIcon = (ImageView) itemView.findViewById(ResIds.PERSONAL_ITEM_STATUS);
        actionButton = (Button) itemView.findViewById(ResIds.PERSONAL_ITEM_BUTTON);
        // clickListener is a field initializer, which Java runs right after super(), so it is
        // already set when it is attached here.
        actionButton.setOnClickListener(this.clickListener);
    }
    
    /**
     * Returns false for an empty id or when FuliManager throws, so such items show as not yet
     * taken.
     */
    protected boolean isTaken(String fuliId) {
        boolean ret = false;
        if (TextUtils.isEmpty(fuliId)) {
            return false;
        }
        try {
            ret = FuliManager.isTaken(context, fuliId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Records the current item as taken; empty ids are skipped and storage errors are only
     * printed, so the click path goes on.
     */
    protected void openFuli() {
        String fuliId = itemData.getId();
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(fuliId)) {
            return;
        }
        try {
            FuliManager.setTaken(context, fuliId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (context == null) {
                return;
            }
            // With no connection, only a bottom toast appears, and the item is neither marked
            // taken nor opened.
            if (!LoginChecker.isNetworkConnected(context)) {
                ToastHelper.showToast(context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                return;
            }
            openFuli();
            // After marking, the icon follows bindItem's taken branch: available items get the
            // same icon as there, and others hide it.
            if (itemData != null && itemData.isAvailable()) {
                statusIcon.setImageDrawable(DrawableProvider.getInstance(context).getDrawable(67108955));
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                statusIcon.setVisibility(View.GONE);
            }
            StatLogger.logEvent("360FloatSdk_fuli_click_" + itemData.getType(), from, context);
            HashMap paramsMap = new HashMap();
            paramsMap.put("type", itemData.getType());
            paramsMap.put("url", itemData.getUrl());
            paramsMap.put("id", itemData.getId());
            EventReporter.report(context, "360sdk_support_fuli_click", paramsMap);
            // The URL opens only when both it and this holder's from value are non-empty, yet the
            // web view gets a fixed source tag rather than from.
            if (itemData != null && !TextUtils.isEmpty(itemData.getUrl())
                    && !TextUtils.isEmpty(from)) {
                PersonalAdapter.openWebView(itemData.getUrl(), context, "personalCenter_fuli");
            }
        }
        
    };

    public void bindItem(FuliItem fuliItem) {
        // A null item leaves the previous item's data and views in place, which matters when a
        // recycled row is rebound.
        if (fuliItem == null) {
            return;
        }
        itemData = fuliItem;
        // A show event is logged on every bind, so a recycled row scrolled back into view reports
        // again.
        StatLogger.logEvent("360FloatSdk_fuli_show_" + itemData.getType(), from, context);
        HashMap paramsMap = new HashMap();
        paramsMap.put("type", itemData.getType());
        paramsMap.put("url", itemData.getUrl());
        paramsMap.put("id", itemData.getId());
        EventReporter.report(context, "360sdk_support_fuli_show", paramsMap);

        ImageLoader.getInstance(context).display(fuliItem.getImageUrl(), iconView, false);
        titleView.setText(fuliItem.getTitle());
        descView.setText(fuliItem.getDescription());
        // Not taken yet: show the "new" icon; taken: show the available icon or hide it
        if (!isTaken(itemData.getId())) {
            statusIcon.setImageDrawable(DrawableProvider.getInstance(context).getDrawable(67108956));
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            if (!fuliItem.isAvailable()) {
                statusIcon.setVisibility(View.GONE);
            } else {
                statusIcon.setImageDrawable(DrawableProvider.getInstance(context).getDrawable(67108955));             
                statusIcon.setVisibility(View.VISIBLE);
            }
        }
    }
    
}
