package com.qihoo.gamecenter.sdk.login.plugin.utils;

/** Standard sizes of the login plugin's views, in dp. */
public class Dimens {
    public static float textSize = 12.0f;
}
