/*
 * Maps each enum key to a fixed display text. Lookups go through the enum rather than a string, so
 * every key has a non-null text and no lookup can miss.
 */
package com.zentero.qcoinpay.common;

/** The pay library's texts, by key. */
public class StringTable {

	public enum Key {
		net_io("网络连接失败，请检查网络后重试"),
		net_timeout("网络连接超时，请稍后重试"),
		net_ex("网络异常，请稍后重试"),
		net_nullpointer("数据异常，请稍后重试"),
		pay_fail("支付失败"),
		dialog_vertify_failed("订单信息校验失败"),
		error_nosupport("该订单不支持钱包支付"),
		invalid_user("用户信息已失效，请重新登录"),
		set_mobile_pwd_succ_toast("手机支付密码设置成功"),
		reset_mobile_pwd_succ_toast("手机支付密码重置成功"),
		set_mobile_pwd_fail_toast("手机支付密码设置失败"),
		reset_mobile_pwd_fail_toast("手机支付密码重置失败"),
		set_mobile_pwd_unknown_toast("手机支付密码设置结果未知"),
		msg_setpwd_success("支付密码设置成功"),
		msg_setpwd_failed("支付密码设置失败"),
		request_sms_failed("验证码获取失败"),
		request_sms_success("验证码已发送"),
		sms_auto_input("已自动填入验证码"),
		dialog_exit("订单尚未支付，确定离开吗？"),
		confirm("确定"),
		cancel("取消");

		final String text;

		Key(String text) {
			this.text = text;
		}
	}

	/**
	 * Returns the text bound to the key when the enum constant was constructed.
	 */
	public static String get(Key key) {
		return key.text;
	}
}
