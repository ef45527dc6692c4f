package com.qihoo.gamecenter.sdk.pay.view;

/** The pay page. */
public class APayContainer {

    /** The order paid on a wap page, read when the player comes back. */
    public static String wapOrderId;

    /** The order paid through the Heepay plugin, read when the player comes back. */
    public static String heepayOrderId;
}
