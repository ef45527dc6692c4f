/*
 * The server stand-in's side of the SDK's request encryption: the RSA private key matching the
 * public key in SecureCipher. A request's "k" (its DES key, RSA-encrypted) is opened here; its "d"
 * or "m" and the answer use that key with SdkUtils.decryptString / encryptString.
 */
package server;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

public final class ServerCrypto {

  private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAM1EJH6FlxnrfI7q/tADod1sEBKoR8EwdjQnnypc5Eh5A841ERKDjSRhJuXCLFPjQyQ92qXWXKRnBx0eVrr2SNZcRwKJtia8neVh0hxtkLaI2uQA0yDYJqb73SSYXegus2vXTeA0ec3g5+aRLvBPBu9gH4ydOjiU+9Ed85Vf4kytAgMBAAECgYEAlVpAh4KiR+zNC5w23ZnW+6o2I60n0Ix3ZUlzCTrfq0/KEg8QpfzsBI1f5Qscf8k7QDJ1VfccH08LoQdDKfQrV+dB6/9WFeNcSaKUVt7q+Dw+bmHUC5Vecqs/XbD7A9t+48KsKu+SD/8W0m844XRQz9QGgjCKAipHoVQaHLknGSECQQDzzJcar+WebuaRSCi+mIFHdQBaLgfvy5oFxKEte9ov5Qtt1a7gNvERgQyNdmb5q41YvcLiXoXdSLtARvwXsGilAkEA14nj96HqKS7NWBAkYV4pX6mSoI9eVkmfws9GlZ5N46Xf8dC48MP9VQVcbW56lb2ge3LToRlIUmKV/PcYCasNaQJAFxvZZsotdasFZ9fzJL3H40IP2nxqfCxMWSeeL3WB5PBM+Qg8HzyV9RbKXc5PTHMaXsL96f8TqTnvpdQUqRorkQJARAQOfVGJ/C75u8V0RYmaUsbHL4Wuhlo7YRVZt9M5zxHEJqHwCoI+ijrj3OCVLHWnk+07XUYGLYFQxYAQBNUGqQJAGEwRs97H4eafh0zzWBdZTF1DXeRw8R6vb1GbnhNOkXEGZTm+VqXFXU6KhzXc0vY/5lihUrhunYkfeoQRQoOSeg==";

  private ServerCrypto() {}

  /** The text SecureCipher.encrypt made, or null when it is not one. */
  public static String decryptKey(String k) {
    try {
      PrivateKey key = KeyFactory.getInstance("RSA")
          .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, key);
      byte[] in = Base64.getDecoder().decode(k);
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      for (int i = 0; i < in.length; i += 128) {
        out.write(cipher.doFinal(in, i, Math.min(128, in.length - i)));
      }
      return new String(out.toByteArray(), "UTF-8");
    } catch (Exception e) {
      return null;
    }
  }

  /** Opens a query DES-encrypted with key into params, its values URL-decoded. */
  static void openQuery(String text, String key, Map<String, String> params) throws UnsupportedEncodingException {
    for (String pair : SdkUtils.decryptString(text, key).split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
  }
}
