/*
 * Builds the float window in code: a tap on the icon starts a MenuHandler load, onMenuDataReady
 * rebuilds the main slots and a fresh "more" menu from its result, and menu actions come back here
 * as MenuActionListener. The loading flag ties the icon animation to the request, and the vertical
 * layout keeps the icon row above the "more" menu, which is added later as a second child.
 */
package com.qihoo.gamecenter.sdk.suspend.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.suspend.data.DataStatus;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatWindowCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.IconSizeUtil;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuActionListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuDataListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuItemView;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MoreMenuIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.RotateIconView;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.handler.MenuHandler;
import com.qihoo.gamecenter.sdk.suspend.log.util.CollectionUtils;
import com.qihoo.gamecenter.sdk.suspend.resource.ResIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The float window: the rotating icon, and beside it the menu, whose first five entries are its
 * own slots and the rest go to the "more" menu, which opens below that row so that a portrait
 * screen holds it. A tap on the icon loads the entries (the icon turns meanwhile) and opens the
 * menu, or closes it.
 */
public class FloatView extends LinearLayout implements FloatWindowCallback, MenuActionListener, MenuDataListener {

	private final RotateIconView icon;
	private final FrameLayout menuPanel;
	MoreMenuIconManager moreMenu;
	private final List<MenuItemView> slots = new ArrayList<MenuItemView>();
	private final int itemSize;
	/**
	 * Kept from the last successful load; onMenuItemClick needs it, so clicks are expected only
	 * after one.
	 */
	private MenuHandler handler;
	/**
	 * True from a tap that starts a request until its answer arrives; it keeps the icon turning
	 * and makes further taps do nothing meanwhile.
	 */
	private boolean loading;
	private boolean moreOpen;

	/**
	 * Reposts itself every 50 ms while loading; the answer clears loading, so the next tick stops
	 * the animation.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			if (loading) {
				icon.advanceFrame();
				postDelayed(this, 50);
			}
		}
	};

	public FloatView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		addView(row);
		itemSize = IconSizeUtil.getMenuItemSize(context);
		int iconSize = IconSizeUtil.getMenuIconSize(context);
		icon = new RotateIconView(context);
		icon.loadFrames(this);
		icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggleMenu();
			}
		});
		row.addView(icon, new LayoutParams(iconSize, iconSize));
		menuPanel = new FrameLayout(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc222222);
		bg.setCornerRadius(itemSize / 4);
		menuPanel.setBackgroundDrawable(bg);
		menuPanel.setVisibility(GONE);
		// Starts with zero width; each successful load sets it to the number of slots times
		// itemSize.
		row.addView(menuPanel, new LayoutParams(0, itemSize));
	}

	/** One slot: icon, title and a red point, found by MenuItemView through ResIds. */
	private View slot(int id) {
		Context context = getContext();
		FrameLayout root = new FrameLayout(context);
		root.setId(id);
		root.setVisibility(GONE);
		ImageView iconView = new ImageView(context);
		iconView.setId(ResIds.menuItemIcon);
		// The icon takes three fifths of the slot, 60 px for a 100 px item; the red point below
		// takes a sixth, 16 px.
		root.addView(iconView, new FrameLayout.LayoutParams(itemSize * 3 / 5, itemSize * 3 / 5, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		TextView title = new TextView(context);
		title.setId(ResIds.menuItemTitle);
		title.setTextSize(10);
		title.setTextColor(Color.WHITE);
		root.addView(title, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		ImageView redPoint = new ImageView(context);
		redPoint.setId(ResIds.menuItemRedPoint);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		redPoint.setImageDrawable(dot);
		redPoint.setVisibility(INVISIBLE);
		root.addView(redPoint, new FrameLayout.LayoutParams(itemSize / 6, itemSize / 6, Gravity.RIGHT | Gravity.TOP));
		return root;
	}

	void toggleMenu() {
		if (menuPanel.getVisibility() == VISIBLE) {
			closeMenu();
		} else if (!loading) {
			loading = true;
			post(tick);
			new MenuHandler(getContext()).load(this);
		}
	}

	private void closeMenu() {
		menuPanel.setVisibility(GONE);
		if (moreMenu != null) {
			moreMenu.hideMenu();
		}
		moreOpen = false;
	}

	@Override
	public void onMenuDataReady(List itemList, DataStatus code, MenuHandler handler) {
		loading = false;
		// A failed or empty answer leaves the menu closed and keeps the handler and "more" menu of
		// the previous load.
		if (code != DataStatus.SUCCESS || CollectionUtils.isEmpty(itemList)) {
			ToastHelper.show(getContext(), "网络环境不通，请检查后重试");
			return;
		}
		this.handler = handler;
		menuPanel.removeAllViews();
		slots.clear();
		// At most five main slots: with seven entries, slots sit at x = 0, itemSize, up to 4 ×
		// itemSize, and the panel is 5 × itemSize wide.
		int count = Math.min(itemList.size(), 5);
		for (int i = 0; i < count; i++) {
			View root = slot(0);
			menuPanel.addView(root);
			MenuItemView slot = new MenuItemView();
			slot.bindView(getContext(), root, (MenuItem) itemList.get(i), this);
			slot.layoutAndShowFromLeft(new Rect(i * itemSize, 0, (i + 1) * itemSize, itemSize), 0);
			slots.add(slot);
		}
		menuPanel.getLayoutParams().width = count * itemSize;
		menuPanel.setVisibility(VISIBLE);
		// a new "more" menu for each load: its entries can be bound only once
		removeView(moreMenu);
		moreMenu = new MoreMenuIconManager(getContext());
		int[] ids = {ResIds.moreItem0, ResIds.moreItem1, ResIds.moreItem2, ResIds.moreItem3, ResIds.moreItem4};
		for (int id : ids) {
			moreMenu.addView(slot(id));
		}
		TextView more = new TextView(getContext());
		more.setId(ResIds.moreButton);
		more.setText("更多");
		more.setTextColor(Color.WHITE);
		more.setGravity(Gravity.CENTER);
		moreMenu.addView(more);
		// The "more" menu gets the whole list, not only the entries past the fifth, and this view
		// as its action listener.
		moreMenu.bindMenu(this, itemList, this);
		// Added as the second child of this vertical layout, so it sits below the icon row; its
		// width comes from measureMenu.
		addView(moreMenu, new LayoutParams(moreMenu.measureMenu(itemSize, itemSize), itemSize));
		moreMenu.layoutMenu(Gravity.LEFT | Gravity.TOP);
		moreOpen = false;
	}

	@Override
	public void onMoreClick() {
		moreOpen = !moreOpen;
		if (moreOpen) {
			moreMenu.hideMenu();
			moreMenu.layoutMenu(Gravity.LEFT | Gravity.TOP);
			moreMenu.setVisibility(VISIBLE);
			moreMenu.arrangeExpanded();
		} else {
			// one collapse step: the entries slide back to the button
			moreMenu.markCollapsing();
			moreMenu.expand();
		}
		// Reports 0 when the menu has just opened, which refreshes its red points, and 1 after a
		// collapse, which resets its entries.
		onMenuExpandChanged(moreOpen ? 0 : 1);
	}

	@Override
	public void onMenuExpandChanged(int collapsed) {
		if (collapsed == 0) {
			moreMenu.refreshRedPoints();
		} else {
			moreMenu.resetItems();
		}
	}

	@Override
	public void onMenuItemClick(MenuItem item) {
		// Opening goes through the handler of the last successful load; then the red points of
		// entries now read are hidden and both menus close.
		handler.open(item);
		for (MenuItemView slot : slots) {
			slot.hideRedPointIfRead();
		}
		moreMenu.resetItems();
		closeMenu();
	}
}
