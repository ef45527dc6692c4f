/*
 * Fixed ids for the views FloatView builds in code, by which each part of a slot, the five "more"
 * entries and the "more" button are found.
 */
package com.qihoo.gamecenter.sdk.suspend.resource;

/** View ids of the code-built float-menu slots, the "more" menu and the personal-center rows. */
public class ResIds {
	/**
	 * Every slot reuses these three ids for its children, so they are unique only inside one slot
	 * root.
	 */
	public static final int menuItemIcon = 0x0c5e0001;
	public static final int menuItemRedPoint = 0x0c5e0002;
	public static final int menuItemTitle = 0x0c5e0003;
	public static final int moreItem0 = 0x0c5e0010;
	public static final int moreItem1 = 0x0c5e0011;
	public static final int moreItem2 = 0x0c5e0012;
	public static final int moreItem3 = 0x0c5e0013;
	public static final int moreItem4 = 0x0c5e0014;
	public static final int moreButton = 0x0c5e0015;
	public static final int PERSONAL_ITEM_ICON = 0x0c5e0020;
	public static final int PERSONAL_ITEM_TITLE = 0x0c5e0021;
	public static final int PERSONAL_ITEM_DESC = 0x0c5e0022;
	public static final int PERSONAL_ITEM_STATUS = 0x0c5e0023;
	public static final int PERSONAL_ITEM_BUTTON = 0x0c5e0024;
}
