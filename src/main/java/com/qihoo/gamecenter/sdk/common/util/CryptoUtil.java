package com.qihoo.gamecenter.sdk.common.util;

/**
 * DES (CBC, PKCS5, the key as IV) with Base64 text, as SdkUtils.encryptString: the request body
 * "d" of the pay tasks.
 */
public class CryptoUtil {

    public static String desEncrypt(String plain, String key) {
        return SdkUtils.encryptString(plain, key);
    }
}
