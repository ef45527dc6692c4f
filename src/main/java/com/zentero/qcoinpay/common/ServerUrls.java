/*
 * Endpoint URLs, each built by appending a path to one shared host, so changing HOST moves every
 * endpoint at once.
 */
package com.zentero.qcoinpay.common;

/** The platform pay server's wallet-coin endpoints. */
public class ServerUrls {

	private static final String HOST = "https://mgame.example/qcoinpay/";
	public static final String CREATE_ORDER = HOST + "create_order";
	public static final String ORDER_INFO = HOST + "order_info";
	public static final String PAY = HOST + "pay";
	public static final String SET_PAY_PWD = HOST + "set_pay_pwd";
	public static final String RESET_PAY_PWD = HOST + "reset_pay_pwd";
	public static final String SMS_CODE = HOST + "sms_code";
	public static final String MOBILE_PWD = HOST + "mobile_pwd";
}
