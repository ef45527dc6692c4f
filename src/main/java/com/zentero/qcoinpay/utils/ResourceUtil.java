package com.zentero.qcoinpay.utils;

public class ResourceUtil {

	/** The folder of the library's resources (the launching intent's "basefolder_load"). */
	public static String baseFolder = "";
}
