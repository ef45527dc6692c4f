package com.qihoo.gamecenter.sdk.suspend.data;

/** How a load of the float menu's data ended. */
public enum DataStatus {
	SUCCESS, FAILED
}
