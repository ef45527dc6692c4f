package com.zentero.qcoinpay.json.models;

import java.util.HashMap;
import java.util.Map;

/** The order record from the server, by field name. */
public class OrderModel {

	private final Map<String, String> values = new HashMap<String, String>();
	public String payTypes;
	public String userBindPhone;

	public void put(String key, String value) {
		values.put(key, value);
		if ("payTypes".equals(key)) {
			payTypes = value;
		} else if ("userBindPhone".equals(key)) {
			userBindPhone = value;
		}
	}

	public String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public void setMobilePwdFlag(String flag) {
		values.put("mobilePwdFlag", flag);
	}

	/** The security question of the pay password: its id (1-based) and text. */
	public void setQuestion(String id, String text) {
		values.put("questionId", id);
		values.put("question", text);
	}
}
