/*
 * Defines the contract between a menu item view and its owner. MenuItem carries one entry's icon
 * source, title and payload, and onMenuItemClick receives the same item the view was bound with.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

public interface MenuActionListener {
	
	/**
	 * MenuItemView.bindView reads these fields: local selects a bundled drawable over iconUrl and
	 * iconResId, and titleColor -1 keeps the layout's colour.
	 */
	class MenuItem {
        /**
         * 缩略图ID
         */
		public int id = -1;
		
		/**
		 * 本地图片资源ID
		 */
		public int iconResId = 0;
		
		/**
		 * 图标地址
		 */
		public String iconUrl = null;
		
		/**
		 * 缩略图标题
		 */
		public String title = null;
		
		/**
		 * 标题颜色
		 */
		public int titleColor = -1;
		
		/**
		 * 携带数据
		 */
		public Object tag = null;

        /**
         * 是否是本地缩略图
         */
        public boolean local = false;
	}

	/**
	 * MenuItemView calls this from the bound view's click handler, passing its own item.
	 */
	void onMenuItemClick(MenuItem item);
	
	void onMenuExpandChanged(int collapsed);
	
}
