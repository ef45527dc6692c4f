package com.qihoo.gamecenter.sdk.pay.bank;

import java.util.ArrayList;
import java.util.List;

/** The user's bound bank cards as last loaded, and whether they must be loaded again. */
public class PayBankHelper {

    private static final List<CardInfo> banks = new ArrayList<CardInfo>();
    private static boolean bankRefresh;

    public static synchronized void clearBank() {
        banks.clear();
    }

    public static synchronized void setBankRefresh(boolean refresh) {
        bankRefresh = refresh;
    }

    /** Whether the cards must be loaded again (a plugin unbound one: host command 20038). */
    public static synchronized boolean isBankRefresh() {
        return bankRefresh;
    }
}
