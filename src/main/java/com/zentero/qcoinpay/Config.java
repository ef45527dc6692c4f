package com.zentero.qcoinpay;

public class Config {

	/** HTTP timeouts of the library, in ms. */
	public static int connectTimeout = 15000;
	public static int readTimeout = 15000;
}
