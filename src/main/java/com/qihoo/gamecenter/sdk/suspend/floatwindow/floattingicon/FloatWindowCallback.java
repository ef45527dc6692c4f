package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/** The float window, told when the "more" button of its menu is tapped. */
public interface FloatWindowCallback {

	void onMoreClick();
}
