/*
 * Hosts the overflow part of the floating menu. bindMenu takes entries beyond the first five of
 * the full list, binds up to five of them to fixed child slots and wires the "more" button to the
 * callback. measureMenu and layoutMenu size the button and reset the items, arming arrangePending;
 * arrangeExpanded or arrangeCollapsed consumes that flag to position the items, and only
 * arrangeExpanded slides them in. markCollapsing sets animating, after which expand or collapse
 * keeps hiding visible items and returns true once all are hidden.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.log.util.CollectionUtils;
import com.qihoo.gamecenter.sdk.suspend.resource.ResIds;

import java.util.ArrayList;
import java.util.List;

/**
 * "更多" 菜单视图
 */
public class MoreMenuIconManager extends FrameLayout {
	
	/**
	 * 所有缩略图列表
	 */
	private List items = null;
	
	/**
	 * 缩略图监听者
	 */
	private MenuActionListener listener = null;

	/**
	 * 应用上下文
	 */
	private Context context = null;
	
	/**
	 * "更多" 按钮
	 */
	private View moreButton = null;
	
	/**
	 * 缩略图大小
	 */
	private int itemSize = 0;
	
	/**
	 * "更多" 按钮大小
	 */
	private int menuHeight = 0;
	/**
	 * Width of the "more" button; measureMenu sets it together with menuHeight.
	 */
	private int menuWidth = 0;
	
	/**
	 * 是否需要重新排列缩略图
	 */
	private boolean arrangePending = false;
	
	/**
	 * 是否正在执行收起缩略图动画
	 */
	private boolean animating = false;
	
	private FloatWindowCallback moreMenuCallback = null;

	public MoreMenuIconManager(Context context) {
		super(context);
		initContext(context);
	}
	
	public MoreMenuIconManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}
	
	public MoreMenuIconManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}
	
	/**
	 * Slot 0 to 4 maps to list index 5 + slot, so slot 2 shows itemList[7]. The slot view is
	 * hidden first, so a slot with no data stays hidden.
	 */
	private void addMenuItem(View rootView, int menuItemIndex, int menuItemViewId, List itemList) {
		if (menuItemIndex < 0 || menuItemIndex >= 5) {
			return;
		}
		
		if (null == rootView) {
			return;
		}
		View menuItemRootView =	rootView.findViewById(menuItemViewId);
		if (null == menuItemRootView) {
			return;
		}
		menuItemRootView.setVisibility(View.GONE);
		
//		缩略图默认都是隐藏的，需要root view隐藏，这样背景图也就被隐藏了

		if (CollectionUtils.isEmpty(itemList)) {
			return;
		}
		// 前 5 项之后的数据才放入 "更多" 菜单
		int itemIndex = 5 + menuItemIndex;
		if (itemIndex >= itemList.size()) {
			return;
		}
		// The list is created only once some slot has data, so with no overflow items it stays
		// null and the emptiness checks elsewhere hide the view.
		if (null == items) {
			items = new ArrayList();
		}
		MenuActionListener.MenuItem item = (MenuActionListener.MenuItem) itemList.get(itemIndex);
		if (null == item) {
			return;
		}
		MenuItemView menuItemView = new MenuItemView();
		menuItemView.bindView(context, menuItemRootView, item, listener);
		items.add(menuItemView);
	}
	
	private boolean toggleItems(boolean left) {
		if (CollectionUtils.isEmpty(items)) {
			setVisibility(GONE);
//			如果内部没有缩略图，继续显示也没有意义
			return true;
		}
		// Without a prior markCollapsing there is nothing to hide, and the call reports
		// completion.
		if (!animating) {
			return true;
		}
		
		int hiddenCount = 0;
		for (int index = 0; index < items.size(); ++index) {
			MenuItemView item = (MenuItemView) items.get(index);
			if (null == item) {
				continue;
			}
			if (item.isHidden()) {
				hiddenCount++;
			}
		}
		// Once every item is hidden the collapse is finished and animating is cleared.
		if (hiddenCount >= items.size()) {
			animating = false;
		} else {
			for (int index = 0; index < items.size(); ++index) {
				MenuItemView item = (MenuItemView) items.get(index);
				if (null == item) {
					continue;
				}
				
				// This hides the fifth item; the general check below calls hide on it again, and
				// MenuItemView ignores that call while its hide animation runs.
				if (null != items && item.getVisibilityState() == View.VISIBLE
						&& index == 5-1) {
					if (left) {
						item.hideToLeft();
					} else {
						item.hideToRight();
					}
				}
				
				if (item.getVisibilityState() == View.VISIBLE) {
					if (left) {
						item.hideToLeft();
					} else {
						item.hideToRight();
					}
				}
			}
		}
		// Returns false while any item was still visible on this pass.
		return (!animating);
	}
	
	/**
	 * 记录 "更多" 按钮的大小，并返回所有缩略图与 "更多" 按钮合计的宽度
	 */
	public int measureMenu(int height, int width) {
		// With no items it returns 0 and records no sizes. For example, 3 items with itemSize 55
		// px and a 70 px button give 3 * 55 + 70 = 235.
		if (CollectionUtils.isEmpty(items)) {
			return 0;
		}
		if (0 == itemSize) {
			// Computed once, from 110 dp halved to 55 dp and converted to pixels.
			itemSize = IconSizeUtil.getMenuItemSize(context);
		}
		menuHeight = height;
		menuWidth = width;
		return items.size() * itemSize + menuWidth;
	}
	
	/**
	 * The button goes top-left only when location is exactly LEFT|TOP, otherwise top-right, sized
	 * from the last measureMenu call. If no arrangement is pending and no collapse is running, all
	 * items are reset to hidden and this view is shown. arrangePending then marks an arrangement as
	 * pending for arrangeExpanded or arrangeCollapsed.
	 */
	public void layoutMenu(int location) {
//		是否显示缩略图
		if (CollectionUtils.isEmpty(items) || null == moreButton) {
			setVisibility(GONE);
//			如果内部没有缩略图，继续显示也没有意义
			return;
		}
//		更新 "更多" 按钮的位置
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(menuWidth, menuHeight);
		// Only an exact LEFT|TOP value puts the button top-left; any other value, including LEFT
		// alone, puts it top-right.
		if (location == (Gravity.LEFT | Gravity.TOP)) {
			param.gravity = Gravity.LEFT | Gravity.TOP;
			param.leftMargin = 0;
		} else {
			param.gravity = Gravity.RIGHT | Gravity.TOP;
			param.rightMargin = 0;
		}
		moreButton.setLayoutParams(param);
		if (!arrangePending) {
			if (animating) {
				// While a collapse runs, the button moves but the items are not reset and no
				// arrangement is armed.
				return;
			}
			arrangePending = true;
//			将所有缩略图都重置为默认状态
			for (int index = 0; index < items.size(); ++index) {
				MenuItemView item = (MenuItemView) items.get(index);
				if (null != item) {
					item.resetView();
				}
			}
			setVisibility(VISIBLE);
		}
	}
	
	/**
	 * A null context leaves the field null; IconSizeUtil then returns unconverted halves.
	 */
	protected void initContext(Context context) {
		if (null == context) {
			return;
		}
		this.context = context;
	}
	
	/**
	 * The listener and callback are stored even when the list is too short to bind anything.
	 */
	public void bindMenu(FloatWindowCallback callBack, List itemList, MenuActionListener listener) {
		this.listener = listener;
		this.moreMenuCallback = callBack;
		if (CollectionUtils.isEmpty(itemList)) {
			return;
		}
		// With five or fewer entries nothing overflows, moreButton stays null, and layoutMenu
		// hides this view.
		if (itemList.size() <= 5) {
			return;
		}
		addMenuItem(MoreMenuIconManager.this, 0, ResIds.moreItem0, itemList);
		addMenuItem(MoreMenuIconManager.this, 1, ResIds.moreItem1, itemList);
		addMenuItem(MoreMenuIconManager.this, 2, ResIds.moreItem2, itemList);
		addMenuItem(MoreMenuIconManager.this, 3, ResIds.moreItem3, itemList);
		addMenuItem(MoreMenuIconManager.this, 4, ResIds.moreItem4, itemList);
		// The "more" button is looked up only after the slots are bound, so it stays null when
		// bindMenu returned early.
		moreButton = findViewById(ResIds.moreButton);

		moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (moreMenuCallback != null) {
                	moreMenuCallback.onMoreClick();
                }
            }
        });
	}
	
	/**
	 * Hides the items toward the left.
	 */
	public boolean expand() {
		return toggleItems(true);
	}
	
	/**
	 * Hides the items toward the right.
	 */
	public boolean collapse() {
		return toggleItems(false);
	}
	
	/**
	 * Runs only while an arrangement is pending. Item i spans menuWidth + i * itemSize for itemSize
	 * px, a row to the right of the button. Each item slides in from x = menuWidth/2 - itemSize/2;
	 * with menuWidth 70 and itemSize 55 that is 35 - 27 = 8, centred on the button.
	 */
	public void arrangeExpanded() {
		if (CollectionUtils.isEmpty(items)) {
			setVisibility(GONE);
//			如果内部没有缩略图，继续显示也没有意义
			return;
		}
		if (!arrangePending) {
			return;
		}
		Rect bounds = null;
		MenuItemView item = null;
		int count = items.size();
		for (int index = 0; index < count; ++index) {
			item = (MenuItemView) items.get(index);
			if (null != item) {
				bounds = item.getBounds();
				bounds.top = 0;
				bounds.bottom = menuHeight;
				bounds.left = itemSize * index + menuWidth;
				bounds.right = bounds.left + itemSize;
				item.layoutAndShowFromLeft(bounds, menuWidth/2 - itemSize/2);
			}
		}
		arrangePending = false;
	}
	
	/**
	 * Places items without animating, in reverse order from x = count * itemSize down to itemSize.
	 * With 3 items, itemSize 55 and menuWidth 70, lefts are 165, 110, 55 and stored offsets are (i
	 * + 1) * 55 + 8: 63, 118, 173.
	 */
	public void arrangeCollapsed() {
		if (CollectionUtils.isEmpty(items)) {
			setVisibility(GONE);
//			如果内部没有缩略图，继续显示也没有意义
			return;
		}
		if (!arrangePending) {
			return;
		}
		Rect bounds = null;
		MenuItemView item = null;
		int count = items.size();
		for (int index = 0; index < count; ++index) {
			item = (MenuItemView) items.get(index);
			if (null != item) {
				bounds = item.getBounds();
				bounds.top = 0;
				bounds.bottom = menuHeight;
				bounds.left = itemSize * (count - index);
				bounds.right = bounds.left + itemSize;
				item.placeLeft(bounds, (index + 1) * itemSize+ (menuWidth/2 - itemSize/2));
			}
		}
		arrangePending = false;
		// Requests a redraw because placeLeft changes layout without starting any animation.
		invalidate();
	}
	
	/**
	 * Clearing animating abandons a collapse in progress, so later expand or collapse calls report
	 * done at once.
	 */
	public void hideMenu() {
		setVisibility(GONE);
		animating = false;
	}
	
	/**
	 * Only hides dots whose notices are now read; it never shows one.
	 */
	public void resetItems() {
		if (null == items) {
			return;
		}
		for (int index = 0; index < items.size(); ++index) {
			MenuItemView item = (MenuItemView)items.get(index);
			if (null != item) {
				item.hideRedPointIfRead();
			}
		}
	}
	
	/**
	 * Arms a collapse only when no arrangement is pending and none is already running; the
	 * following expand or collapse calls do the hiding.
	 */
	public void markCollapsing() {
		if (CollectionUtils.isEmpty(items)) {
			setVisibility(GONE);
//			如果内部没有缩略图，继续显示也没有意义
			return;
		}
		if (!arrangePending) {
			if (animating) {
				return;
			}
			animating = true;
		}
	}
	
	/**
	 * Re-checks each item and shows its dot when unread, which also repeats the red-dot reports.
	 */
	public void refreshRedPoints() {
		if (null == items) {
			return;
		}
		for (int index = 0; index < items.size(); ++index) {
			MenuItemView item = (MenuItemView) items.get(index);
			if (null != item) {
				item.showRedPointIfUnread();
			}
		}
	}
	
}
