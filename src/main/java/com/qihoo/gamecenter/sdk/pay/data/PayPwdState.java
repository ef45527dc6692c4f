package com.qihoo.gamecenter.sdk.pay.data;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.pay.task.PayPwdInfoTask;

/**
 * The player's mobile pay password and small-amount password-free limit, as the server last told
 * them (the prefs pay_pwd_switch, pay_pwd_limit_switch and pay_pwd_limit keep a copy).
 */
public class PayPwdState {

    /** 1 set, 0 not set, -1 not known yet. */
    private static int pwdState = -1;
    private static boolean limitSwitchOn;
    /** In fen. */
    private static long limitAmount;

    public static int getPwdState() {
        return pwdState;
    }

    public static void setPwdState(int state) {
        pwdState = state;
    }

    public static boolean isLimitSwitchOn() {
        return limitSwitchOn;
    }

    public static void setLimitSwitchOn(boolean on) {
        limitSwitchOn = on;
    }

    public static long getLimitAmount() {
        return limitAmount;
    }

    public static void setLimitAmount(int amount) {
        limitAmount = amount;
    }

    /** The post-pay guides are offered only once the server told the password state. */
    public static boolean isGuideEnabled() {
        return pwdState != -1;
    }

    /** Keeps the server's answer, in memory and in prefs, as the settings page does. */
    public static void save(Context ctx, PayPwdInfoTask.PwdInfo info) {
        setPwdState(info.isPwdSet() ? 1 : 0);
        setLimitSwitchOn(info.isLimitSwitchOn());
        limitAmount = info.getLimitAmount();
        PrefsUtil.putInt(ctx, "pay_pwd_switch", pwdState);
        PrefsUtil.putBoolean(ctx, "pay_pwd_limit_switch", limitSwitchOn);
        PrefsUtil.putLong(ctx, "pay_pwd_limit", limitAmount);
    }
}
