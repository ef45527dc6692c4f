/*
 * Maps each pay-flow key to its fixed UI text. get and getString give the same result, and a null
 * key yields the empty string.
 */
package com.qihoo.gamecenter.sdk.common.res;

/** UI texts of the pay flows, by key. */
public class ResourceStrings {

    public enum ResourceKey {
        retry_for_recharge_order("下单失败，请重新下单"),
        order_num_achieve_fail("订单号获取失败"),
        pay_on_going("正在支付，请稍候...");

        final String text;

        ResourceKey(String text) {
            this.text = text;
        }
    }

    public static String get(ResourceKey key) {
        return key == null ? "" : key.text;
    }

    public static String getString(ResourceKey key) {
        return get(key);
    }
}
