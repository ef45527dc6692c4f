package com.zentero.qcoinpay.json.models;

/** The order to pay, as the launching intent gives it: its token and its signing key. */
public class CreateOrderInfo {

	public String token;
	public String secKey;

	public CreateOrderInfo(String token, String secKey) {
		this.token = token;
		this.secKey = secKey;
	}
}
