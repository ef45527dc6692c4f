package com.qihoo.gamecenter.sdk.support.quit.view;

/** The SDK's quit screen switch. */
public class QuitView {
    public static boolean disabled;
}
