/*
 * Declares one callback that delivers a raw list of menu items together with a DataStatus and a
 * MenuHandler.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.data.DataStatus;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.handler.MenuHandler;

import java.util.List;

public interface MenuDataListener {

	void onMenuDataReady(List itemList, DataStatus code, MenuHandler handler);
	
}
