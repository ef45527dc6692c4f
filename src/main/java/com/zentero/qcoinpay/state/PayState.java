package com.zentero.qcoinpay.state;

public class PayState {

	/** "Y" once the open order is paid (set by PayCmd). */
	public static String paySucceed;

	/** The open order's user, for the password pages. */
	public static String userId;
}
