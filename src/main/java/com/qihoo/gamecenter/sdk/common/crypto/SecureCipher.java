package com.qihoo.gamecenter.sdk.common.crypto;

import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts short secrets (the per-request DES key, the device info) for the SDK server with its
 * RSA public key (RSA/ECB/PKCS1Padding, Base64 text). Only the server can read them back.
 */
public class SecureCipher {

    private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNRCR+hZcZ63yO6v7QA6HdbBASqEfBMHY0J58qXORIeQPONRESg40kYSblwixT40MkPdql1lykZwcdHla69kjWXEcCibYmvJ3lYdIcbZC2iNrkANMg2Cam+90kmF3oLrNr103gNHnN4OfmkS7wTwbvYB+MnTo4lPvRHfOVX+JMrQIDAQAB";

    private static SecureCipher instance;

    private PublicKey publicKey;

    public static synchronized SecureCipher getInstance() {
        if (instance == null) {
            instance = new SecureCipher();
        }
        return instance;
    }

    private SecureCipher() {
        try {
            byte[] der = Base64.decode(SERVER_PUBLIC_KEY, Base64.NO_WRAP);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            Logger.error("SecureCipher", e);
        }
    }

    /** Base64 of the RSA cipher text of the UTF-8 text; "" on failure. */
    public String encrypt(String text) {
        if (text == null || publicKey == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] plain = text.getBytes("UTF-8");
            // PKCS#1 v1.5 takes at most keyBytes - 11 bytes per block
            int block = 117;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += block) {
                out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error("SecureCipher", e);
            return "";
        }
    }
}
