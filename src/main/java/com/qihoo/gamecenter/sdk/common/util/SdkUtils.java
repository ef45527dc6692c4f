/*
 * Static helpers shared across the SDK: device and network queries, density-based sizing,
 * DES-plus-Base64 string encryption, MD5-signed request queries, package signature hashes and file
 * checks, event reporting, and lookups that forward to CommonConfig. A few static fields act as
 * process-wide caches. densityScale is filled by initDensityScale on the first getDensityScale
 * call. oldAndroidCache, imei, m2 and localPhoneNumber each keep the first usable result of their
 * getter. Chains inside the class include encryptString to desEncrypt to Base64, buildSignedQuery
 * to md5OrOriginal to md5 to bytesToHex, and getNetworkType to getWapNetType or getMobileNetType.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo.apk.ApkSignatureUtil;
import com.qihoo.gamecenter.sdk.common.CommonConfig;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.crypto.SecureCipher;
import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class SdkUtils {

    /**
     * Zero until initDensityScale runs; getDensityScale treats any value at or below zero as not
     * yet computed.
     */
    private static float densityScale;
    /**
     * Set from outside this class; saveBiggestPayRecordTime persists it only when it is positive
     * and newer than the stored value.
     */
    public static long lastBiggestPayRecordTime;
    /**
     * Tri-state cache for isOldAndroid: -1 means not computed, 0 means false, 1 means true.
     */
    private static int oldAndroidCache = -1; 
    /**
     * Volatile because getLocalPhoneNumber's worker thread writes it while the calling thread
     * polls it. Null means the read has not finished; empty means it finished without a usable
     * number.
     */
    private static volatile String localPhoneNumber;
    /**
     * Filled by getImei with the first device id it obtains; a null or empty value makes the next
     * call query the TelephonyManager again.
     */
    private static String imei; 

    /**
     * Returned as the failure value by several methods, so callers see an empty string rather than
     * null.
     */
    private static String emptyString = "";
    
    /**
     * Cache used only by getCachedM2; getM2 and buildDeviceInfo use locals with the same name and
     * never touch this field.
     */
    private static String m2; 
    
    /**
     * Upper-case digits, so every hex string built by bytesToHex, including MD5 results and random
     * keys, is upper case.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    
    /**
     * Used only by randomDesKey's fallback path when a SHA1PRNG instance cannot be created.
     */
    private static Random random = new SecureRandom();    

    /**
     * Joins getVersionUa and the channel with ';', for example
     * "<prefix><name>-<code>-<plugin>;<channel>".
     */
    public static String getUserAgent(Context context) {
        String versionUa = getVersionUa();
        String channel = getChannel(context);
        return versionUa.concat(";" + channel);
    }
    
    /**
     * initDensityScale always stores a value of at least 1.0, so the scale is computed once per
     * process and then reused, even if the display changes later.
     */
    public static float getDensityScale(Context context) {
        if (SdkUtils.densityScale <= 0.0f) {
            initDensityScale(context);
        }
        return SdkUtils.densityScale;
    }
    
    /**
     * Scans every network rather than only the active one, so a connecting interface also counts.
     * Any exception, such as a missing permission, yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) return false;
            
            NetworkInfo[] nets = conn.getAllNetworkInfo();
            if (nets == null) return false;
            
            for (NetworkInfo net : nets) {
                if (net.isConnectedOrConnecting()) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }
    
    /**
     * The dip value is first multiplied by the SDK's own scale, then converted by the system
     * density and truncated. Example: dip 10, scale 1.5, density 2.0 gives 15 dp, which becomes 30
     * px.
     */
    public static int dipToPixels(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip * getDensityScale(context), context.getResources().getDisplayMetrics());
    }
    
    public static boolean isAdbEnabled (Context context) {
        if (context == null) return false;
        
        // A missing setting reads as 0, which counts as disabled.
        int ret = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        Logger.debug("Utils", "[isADBEnabled] ret = ", ret) ;
        return ret > 0;
    }
    
    /**
     * True only when both checks pass, meaning ADB is off and no Java debugger is attached. A null
     * context gives false.
     */
    public static boolean isSafeEnv(Context ctx) {
        if (ctx == null) return false;
        
        boolean isAdb = isAdbEnabled(ctx);
        boolean isDebug = isDebuggerConnected();
        
        Logger.debug("Utils", "[isSafeEnv] adbEnabled=" + isAdb + ", debuggerConnected=" + isDebug);
        return !isAdb && !isDebug; 
    }
    
    /**
     * Looks up the label of the calling package through its ApplicationInfo.
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;   
        ApplicationInfo applicationInfo = null;   
        try{   
            packageManager = context.getPackageManager();   
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);   
        }catch (PackageManager.NameNotFoundException e) {   
            applicationInfo = null;   
        }
        String applicationName = (String)packageManager.getApplicationLabel(applicationInfo);   
        return applicationName;   
    }
    
    /**
     * Keeps the integer part and drops thousands separators before parsing. Example: "1,234.56" is
     * cut at the '.' to "1,234", then becomes "1234", then 1234. A string that starts with "."
     * gives 0. Other stray characters go through extractDigits, so "-12a3" becomes -123. Overflow
     * or any other parse failure is logged and gives 0.
     */
    public static long parseLong(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                if (s.startsWith(".")) {
                    return 0L;
                }

                int posFrom = s.indexOf(".");
                if (posFrom > 0) {
                    s = s.substring(0, posFrom);
                }
                s = s.replaceAll(",", "");
                Logger.debug("Utils", "--> toLong(String s)： ", s);
                if (!TextUtils.isDigitsOnly(s)) {
                    s = extractDigits(s);
                }
                return Long.valueOf(s);
            }
        } catch (Exception e) {
            Logger.error("Utils", e.toString());
        }
        return 0L;
    }
    
    /**
     * Returns 0 for a null context or when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        if (context == null) return 0;
        
        PackageInfo pInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = getPackageName2(context);
            pInfo = pm.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != pInfo) {
            return pInfo.versionCode;
        }
        return 0;
    }
    
    /**
     * Returns "" instead of propagating an exception from getPackageName.
     */
    public static String getPackageName2(Context context) {
        String pkgName = "";
        try {
            pkgName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * Applies only the SDK scale factor from getDensityScale, with no dp-to-pixel conversion,
     * unlike dipToPixels.
     */
    public static float scaleValue(Context context, float v) {
        return v * SdkUtils.getDensityScale(context);
    }

    public static int getSdkVersionCode() {
        return SDKVersion.SDK_NEW_VERSION_CODE;
    }

    /**
     * Resolves a drawable by name in the application's package. Zero means not found. When
     * tryAppIcon is set and the name does not resolve, the application icon id is used if it is
     * positive. Errors as well as exceptions are caught, so the result is 0 rather than a crash.
     */
    public static int getIconResId(String name, Context context, boolean tryAppIcon) {
        int iconId = 0;
        if (null == context) {
            return 0;
        }
        String pkgName = context.getApplicationContext().getPackageName();
        try {
            iconId = context.getResources().getIdentifier(name, "drawable", pkgName);
        } catch (Exception e) {
            Logger.error("Utils", e);
        } catch (Error e) {
            Logger.error("Utils", e);
        }
        Logger.debug("Utils", "icon: " + name + ", id: " + iconId);
        if (0 == iconId && tryAppIcon) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                if (pInfo.applicationInfo.icon > 0) {
                    iconId = pInfo.applicationInfo.icon;
                }
                Logger.debug("Utils", "pkg: " + pkgName + "," + "applicationInfo.icon, id: " + iconId);
            } catch (Exception e) {
                Logger.error("Utils", e);
            } catch (Error e) {
                Logger.error("Utils", e);
            }
        }
        return iconId;
    }

    /**
     * Returns null for a null array, an out-of-range index, a null element, or an element that is
     * not an instance of cls.
     */
    public static Object getTypedElement(int index, Object[] array, Class cls) {
        if (array == null || array.length <= index) return null;
        if (index < 0) return null;
        Object obj = array[index];
        if (obj != null && cls.isInstance(obj)) {
            return obj;
        }
        return null;
    }

    /**
     * Bounds-checked access that returns null instead of throwing for a bad index or null array.
     */
    public static String getStringAt(int index, String[] array) {
        if (array == null || array.length <= index || index < 0) return null;
        return array[index];
    }
    
    /**
     * Each line is prefixed with "\r\n", so lines come back joined by CRLF. The final trim removes
     * the leading separator along with any surrounding whitespace. If reading fails midway, the
     * text read so far is still returned.
     */
    public static String readFileText(File file) {
        StringBuilder data = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = br.readLine()) != null)  {
                data.append("\r\n" + line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.toString().trim();
    }
    
    /**
     * Pipeline: default-charset bytes, then DES/CBC with the password as key and IV (desEncrypt),
     * then Base64 with flags 0. An empty text or password gives "", and any thrown error is logged
     * and also gives "".
     */
    public static String encryptString(String text, String password) {
        Logger.debug("Utils", "[encryptString] input:" + text);
        
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(password)) {
            return emptyString;
        }
        
        String output = emptyString;
        try {
            byte[] bytes = desEncrypt(text.getBytes(), password.getBytes());
            output = new String(Base64Util.encode(bytes, 0));
        } catch (Throwable e) {
            Logger.error("Utils", emptyString, e);
        }
        
        Logger.debug("Utils", "[encryptString] ret:" + output);
        return output;
    }
    
    /**
     * Reverses encryptString. If desDecrypt fails it returns null, so new String throws, which is
     * caught here and leaves the result at "".
     */
    public static String decryptString(String text, String password) {
        Logger.debug("Utils", "[decryptString] input:" + text);
        
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(password)) {
            return emptyString;
        }
        
        String output = "";
        try {
            byte[] bytes = Base64Util.decode(text.getBytes(), 0);
            byte[] decryptBytes = desDecrypt(bytes, password.getBytes());
            output = new String(decryptBytes);
        } catch (Throwable e) {
            Logger.error("Utils", emptyString, e);
        }
        Logger.debug("Utils", "[decryptString] ret:" + output);
        return output;
    }

    /**
     * Iterates the TreeMap in sorted key order and skips entries whose key is empty or whose value
     * is empty after trimming. Each kept entry adds "k=<URL-encoded value>&" to the query and adds
     * the trimmed value to the signature input. Example with key "K" and entries a="1", b="0", c="
     * x ": the query becomes "a=1&b=0&c=x&sign=<md5>", where the MD5 is taken over "1#x#K". A null
     * map returns "".
     */
    public static String buildSignedQuery(TreeMap<String, String> params, String key) {
        StringBuilder unsignedValues = new StringBuilder();
        StringBuilder values = new StringBuilder();
        if (null == params) {
            return values.toString();
        }
        Iterator<String> itKeys = params.keySet().iterator();
        while (itKeys.hasNext()) {
            String k = itKeys.next();
            Logger.debug("Utils", "key=", k);
            if (TextUtils.isEmpty(k)) {
                continue;
            }
            String v = params.get(k);
            Logger.debug("Utils", "raw__value=", v);
            if (TextUtils.isEmpty(v)) {
                continue;
            }

            v = v.trim();
            Logger.debug("Utils", "trim_value=", v);
            if (TextUtils.isEmpty(v)) {
                continue;
            }
            try {
                String encoded = URLEncoder.encode(v, "UTF-8");
                values.append(k);
                values.append('=');
                values.append(encoded);
                values.append('&');

                // the signature is computed over the raw (not URL-encoded) values
                if (!"0".equals(v)) {
                    // Values equal to "0" still appear in the query but are left out of the
                    // signature input; each kept value is followed by '#'.
                    unsignedValues.append(v);
                    unsignedValues.append('#');
                }
            } catch (UnsupportedEncodingException e) {
                Logger.error("Utils", e.toString());
            }
        }
        // The query is signed only when at least one pair was added; otherwise "" is returned with
        // no sign entry.
        if (values.length() > 0) {
            unsignedValues.append(key);
            Logger.debug("Utils", "unsignedValues=", unsignedValues.toString());
            try {  
                // md5OrOriginal falls back to the unhashed string if MD5 is unavailable.
                String sign = md5OrOriginal(unsignedValues.toString());
                // MD5 hex contains only 0-9 and A-F, so URL encoding leaves it unchanged and
                // toLowerCase makes it lower-case hex.
                sign = URLEncoder.encode(sign, "UTF-8").toLowerCase();
                // The caller's map gains a "sign" entry. If the same map is passed in again, that
                // entry becomes part of the next signature input.
                params.put("sign", sign);
                values.append("sign=");
                values.append(sign);
            } catch (UnsupportedEncodingException e) {  
                Logger.error("Utils", e.toString());
            }
        }
        return values.toString();
    }

    /**
     * Two characters per byte, high nibble first. Masking with 0xF0 before >>> 4 keeps negative
     * bytes in range: 0xFF (-1) gives "FF", and 0x3C gives "3C".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Does nothing when no view has focus, the manager is unavailable, or the focused view has no
     * window token yet.
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null && imm != null) {
            IBinder windowToken = currentFocus.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    
    /**
     * Picks a bucket from the screen width in dp, using two thirds of the width in landscape.
     * Under 480 gives 1.0, under 600 gives 1.5, under 720 gives 1.875, and anything wider gives
     * 2.25. The bucket is then expressed relative to the system density. Example: 2560x1600 px at
     * density 2 is 1280x800 dp; 1280*2/3 is 853, which gives 2.25, and 2.25/2 gives 1.125.
     */
    public static void initDensityScale (Context context) {
        int[] widthAndHeight = getScreenSizeDp(context); 
        int width = widthAndHeight[0];
        if (width > widthAndHeight[1]) {
            width = width * 2 / 3;
        }

        float tmpDensityScale = 1.0f;
        if (width < 480) {
            tmpDensityScale = 1.0f;
        } else if (width < 600) {
            tmpDensityScale = 1.5f;
        } else if (width < 720) {
            tmpDensityScale = 1.875f;
        } else {
            tmpDensityScale = 2.25f;
        }

        float systemDensity = context.getResources().getDisplayMetrics().density;      
        // Only a bucket larger than the device density is kept, divided by that density, so the
        // stored scale is always at least 1.0. Example: 1080x1920 px at density 3 is 360 dp wide,
        // giving a bucket of 1.0, which is not above 3, so the scale is 1.0.
        if (systemDensity >= 1.0f 
                && tmpDensityScale > systemDensity) {
            tmpDensityScale = tmpDensityScale / systemDensity;
        } else {
            tmpDensityScale = 1.0f;
        }
        
        densityScale = tmpDensityScale;
    }

    /**
     * Codes 1 to 4 show a toast only when DebugFlags.enabled is set. Code 5 shows one only when
     * isHint is true. Every other code is silent.
     */
    public static void showNoticeByCode(Context context, int code, String notice, boolean isHint) {
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (DebugFlags.enabled) {
                    ToastHelper.show(context, notice, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
                break;
            case 5:
                if (isHint) {
                    ToastHelper.show(context, notice, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Adds the app key, SDK version name and code, the qid when one is set, and loginStatus "1" or
     * "0" to the caller's map, or to a new map when null is passed. A null context or empty event
     * id sends nothing, and any exception is swallowed.
     */
    public static void reportEvent(Context context, String eventId, HashMap<String, String> map) {
        if (null == context) {
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        try {
            if (null == map) {
                map = new HashMap<String, String>();
            }
            map.put("appkey", getAppKey(context));
            map.put("sdkVersionName", SDKVersion.SDK_NEW_VERSION_NAME);
            map.put("sdkVersionCode", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
            String qid = LoginState.getQid();
            if (!TextUtils.isEmpty(qid)) {
                map.put("qid", qid);
            }
            map.put("loginStatus", LoginState.isLoggedIn() ? "1" : "0");
            
            EventReporter.onEvent(context, eventId, map);
            Logger.info("dadian", "QHStat.onEvent 打点成功 : " + eventId);
        } catch (Exception e) {
        }
    }

    public static void setOrientation(boolean isLandscape, Activity activity) {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        int targetSdk = applicationInfo.targetSdkVersion;
        int androidBuild = Build.VERSION.SDK_INT;
        // True only when the app targets API 27 and the device runs API 26 or 27. On that path
        // fixOrientation runs instead, and isLandscape is not used.
        boolean needsOrientationFix = targetSdk == Build.VERSION_CODES.O_MR1 && (androidBuild == Build.VERSION_CODES.O || androidBuild == Build.VERSION_CODES.O_MR1);
        
        if (needsOrientationFix) {
            fixOrientation(activity);
        } else {
            activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
    
    /**
     * Strips every non-digit, keeping order by scanning from the end and inserting at the front,
     * then keeps the last 11 digits. Example: "+00 123-4567-8901" gives 13 digits,
     * "0012345678901", and the result is "12345678901". Fewer than 11 digits, including an empty
     * string, gives null.
     */
    public static String normalizePhone (String phone) {
        if (phone == null) return null;
        phone.trim();
        
        if (!isNumeric(phone)) {
            StringBuilder sb = new StringBuilder();
            for (int i = phone.length(); --i >= 0;) {
                char c = phone.charAt(i);
                if (Character.isDigit(c)) {
                    sb.insert(0, c);
                }
            }
            phone = sb.toString();
        }
        
        if (phone.length() < 11) {
            return null;
        }

        return phone.substring(phone.length() - 11);
    }
	
	/**
	 * True only for the fifteen codes listed below; every other value gives false.
	 */
	public static boolean isKnownErrorCode(int rc) {
        boolean ret = false;

        switch(rc) {
            case 257:
            case 258:
            case 259:
            case 263:
            case 266:
            case 267:
            case 268:
            case 271:
            case 272:
            case 2049:
            case 2050:
            case 2069:
            case 2070:
            case 2072:
            case 2073:
                ret = true;
                break;
        }
        return ret;
    }

	/**
	 * Compares case-insensitively against the MD5 hashes of the package's signing-certificate
	 * public keys from getSignatureHashes. Missing arguments, or no hashes, give false.
	 */
	public static boolean hasSignatureHash(Context ctx, String pkg, String hash) {
        if (ctx == null) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        if (TextUtils.isEmpty(hash)) return false;
        
        String[] hashes = getSignatureHashes(ctx, pkg);
        if (hashes == null) return false;
        
        if(hashes.length <= 0) return false;
        
        for (String h : hashes) {
            if (hash.equalsIgnoreCase(h)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A package counts as installed when getPackageInfo returns it; NameNotFoundException and any
     * other Throwable give false.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        if (null == context) return false;
        if (TextUtils.isEmpty(pkg)) return false;
        
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            if ( pm == null ) return false;
            try {
                PackageInfo pi = pm.getPackageInfo(pkg, 0);
                if (pi != null) ret = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        } catch (Throwable e) {
            Logger.error("Utils", "is app install excepton", e.getMessage());
        }
        
        return ret;
    }
    
    // Result is computed once from Build.VERSION.RELEASE and cached in oldAndroidCache
    public static boolean isOldAndroid() {
        // Once the cache is set, result stays null and the cached value is returned. Otherwise
        // true means the major release number is 9 or more, or the unparsable major part starts
        // with "9" or "10" (or "P" when the release has no dot). Examples: "8.1.0" gives false,
        // "9" gives true, "P" gives true. An empty release gives false.
        Boolean result = null;
        if (oldAndroidCache < 0) {
            String release = Build.VERSION.RELEASE;
            if (!TextUtils.isEmpty(release)) {
                if (release.contains(".")) {
                    String[] vs = release.split("\\.");
                    if (vs != null && vs.length > 0) {
                        String v = vs[0];
                        if (TextUtils.isEmpty(v)) {
                            result = false;
                        } else {
                            int version = -2;
                            try {
                                version = Integer.parseInt(v);
                            } catch (Exception e) {
                            }

                            if (version < 9 && (version != -2 || !v.startsWith("9") && !v.startsWith("10"))) {
                                result = false;
                            } else {
                                result = true;
                            }
                        }
                    } else {
                        result = false;
                    }
                } else {
                    int version = -2;
                    try {
                        version = Integer.parseInt(release);
                    } catch (Exception e) {
                    }

                    if (version < 9 && (version != -2 || (!release.startsWith("P") && !release.startsWith("P") && !release.startsWith("9") && !release.startsWith("10")))) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
            } else {
                result = false;
            }
        }
        // A null result, which only occurs on cached calls, leaves the stored value unchanged.
        return cacheOldAndroidResult(result);
    }
    
    /**
     * Reads the "ro.serialno" system property through reflection on android.os.SystemProperties;
     * any failure gives "".
     */
    public static String getSerialNo() {
        String ret = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class);
            ret = (String) method.invoke(systemProperties, "ro.serialno");
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Keeps only the ASCII digits and re-adds a leading '-' if the input began with one. Examples:
     * "-1a2" gives "-12", "abc" gives "0", and "-" alone also gives "0".
     */
    public static String extractDigits(String str) {
        StringBuilder sb = new StringBuilder();
        boolean hasMinus = str.startsWith("-");
        for (int i = 0, len = str.length(); i < len; i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        if (sb.toString().length() <= 0) {
            return "0";
        }
        
        if (hasMinus) {
            return "-" + sb.toString();
        } else {
            return sb.toString();
        }
    }
    
    public static String getVersionUa() {
        String uaPrefix = "Qhopensdk-";
        // Joins the SDK version name, SDK version code and plugin version code with '-'.
        String uaSuffix = SDKVersion.SDK_NEW_VERSION_NAME + "-" + SDKVersion.SDK_NEW_VERSION_CODE  + "-" + SDKVersion.PLUGIN_VERSION_CODE;    
        String versionUa = uaPrefix.concat(uaSuffix);
        Logger.debug("Utils", "versionUA = " + versionUa);
        return versionUa;
    }
    
    public static String getVersionName() {
        // Formats as "V<versionName>_<versionCode>".
        return "V" + SDKVersion.SDK_NEW_VERSION_NAME + "_" + SDKVersion.SDK_NEW_VERSION_CODE;
    }
    
    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }
    
    /**
     * Converts pixels to dp by dividing by density and truncating. Example: 1080 px at density 3.0
     * gives 360.
     */
    public static int[] getScreenSizeDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        return new int[]{(int)(width / density), (int)(height / density)};
    }
    
    /**
     * Takes the first 8 of the 32 upper-case hex characters from randomHex. When SHA1PRNG is
     * unavailable, a random long is folded into 0..99999999 instead; for example, -42 becomes
     * 99999958. The padding loop then guarantees exactly 8 characters, which is the key and IV
     * length desEncrypt works with.
     */
    public static String randomDesKey() {
        String hex = randomHex();
        if (null != hex && hex.length() > 8) {
            hex = hex.substring(0, 8);
        }
        if (null == hex) {
            // Adding 100000000 before the second modulo makes a negative remainder non-negative.
            hex = String.valueOf((random.nextLong() % 100000000L + 100000000L) % 100000000L); 
        }
        // left-pad with zeros to 8 characters
        for (int k = 0, count = 8 - hex.length(); k < count; ++k) {
            hex = "0" + hex;
        }
        Logger.debug("Utils", "desKey generated");
        return hex;
    }
    
    public static boolean isSupported(Context ctx) {
        return true;
    }
    
    public static boolean isDeviceSafe(Context context) {
        return SafeEnvChecker.isSafe(context);
    }

    /**
     * Returns false for a null context, an empty path or a missing file. An APK with a v2 signing
     * block and a channel other than "default" is judged by checkV2SigningBlock alone, and the md5
     * argument is not used on that path. Otherwise the file's MD5 must match md5
     * case-insensitively, and an empty computed or expected value gives false.
     */
    public static boolean checkFileMd5(Context ctx, String filePath, String md5) {
        if (ctx == null) return false;
        if (TextUtils.isEmpty(filePath)) return false;

        File file = new File(filePath);

        if (!file.exists()) {
            return false;
        }

        Logger.debug("Utils", "[checkMd5] filePath="+filePath+", md5="+md5);
        boolean hasV2 = ApkSignatureUtil.hasV2SigningBlock(filePath);
        String channel = ApkSignatureUtil.readChannel(filePath);

        boolean checkResult;

        Logger.debug("Utils", "[checkMd5] hasV2="+hasV2+", channel="+channel);

        Object[] objArr;

        if (hasV2 && !TextUtils.isEmpty(channel) && !channel.equalsIgnoreCase("default")) {
            checkResult = ApkSignatureUtil.checkV2SigningBlock(filePath);
            objArr = new Object[]{"[checkMd5] checkV2SigningBlock=" + checkResult};
        } else {
            String calcMd5 = Md5Util.fileMd5(file);
            Logger.debug("Utils", "[checkMd5] calcMd5="+calcMd5);
            if (TextUtils.isEmpty(calcMd5)) {
                return false;
            }

            if (TextUtils.isEmpty(md5)) {
                return false;
            }

            checkResult = calcMd5.equalsIgnoreCase(md5);
            objArr = new Object[]{"[checkMd5] check="+checkResult};
        }
        Logger.debug("Utils", objArr);
        return checkResult;
    }

    /**
     * Maps both null and "" to the shared empty string.
     */
    public static String nullToEmpty(String s) {
        return TextUtils.isEmpty(s) ? emptyString : s;
    }
    
    /**
     * The pattern allows zero digits, so "" counts as numeric. Only ASCII 0-9 match, and a null
     * argument throws from matcher.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * The password bytes serve as both the DES key and the CBC IV. CBC needs an 8-byte IV, so init
     * fails unless the password is exactly 8 bytes. That failure, a bad padding or a null or empty
     * input all return null without logging.
     */
    public static byte[] desDecrypt(byte[] input, byte[] password) {
        byte[] r = null;
        try {
            if (null != input && input.length > 0) {
                IvParameterSpec zeroIv = new IvParameterSpec(password);
                SecretKeySpec key = new SecretKeySpec(password, "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
                r = cipher.doFinal(input);
            }
        } catch (Throwable e) {
        }
        return r;
    }	
	
    /**
     * Same key and IV handling as desDecrypt; failures are logged and null is returned.
     */
    public static byte[] desEncrypt(byte[] input, byte[] password) {
        try {
            if (null != input && input.length > 0) {
                IvParameterSpec zeroIv = new IvParameterSpec(password);
                SecretKeySpec key = new SecretKeySpec(password, "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
                return cipher.doFinal(input);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("Utils", "encryptDES error: ", e);
        }

        return null;
    }

    /**
     * Stores the result only when one was computed, then reports the cached value; a cache still
     * at -1 reads as false.
     */
    private static boolean cacheOldAndroidResult(Boolean result) {
        if(result != null) {
            oldAndroidCache = result ? 1 : 0;
        }

        return oldAndroidCache > 0;
    }
    
    /**
     * Returns 32 upper-case hex characters built from 16 SHA1PRNG bytes, or null when that
     * algorithm is unavailable.
     */
    private static String randomHex() {
        String randomKey = null;
        try {
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            byte[] buf = new byte[16];
            secureRandom.nextBytes(buf);
            randomKey = bytesToHex(buf);
        } catch (NoSuchAlgorithmException e) {
        }
        return randomKey;
    }
    
    /**
     * Hashes the default-charset bytes and returns upper-case hex; if the digest is unavailable,
     * the input itself is returned so callers still get a string.
     */
    public static String md5OrOriginal(String originData) {
        String md5 = md5(originData.getBytes());
        if (TextUtils.isEmpty(md5)) {
            return originData;
        }
        return md5;
    }    
    
    /**
     * Returns null only when the MD5 algorithm cannot be obtained.
     */
    private static String md5(byte[] data) {
        String hash = null;
        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            md.update(data);  
            hash = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {  
            Logger.error("Utils", e.toString());
        }  
        return hash;
    }
    
    /**
     * Acts only when the activity's simple class name is "ContainerActivity". In that case the
     * orientation is set to SCREEN_ORIENTATION_BEHIND unless the content view tree holds a
     * WebViewEx; with a WebViewEx present, the orientation is left unchanged. Every other activity
     * name, including "HostProxyActivity", is left unchanged.
     */
    private static void fixOrientation(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        String activityName = activity.getClass().getSimpleName();

        if (activityName.equals("ContainerActivity")) {
            boolean isContainWebview = containsWebView(content);
            if (!isContainWebview) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            }
        } else if (activityName.equals("HostProxyActivity")) {

        }
    }

    /**
     * Depth-first search. Children that are ViewGroups are searched recursively and are not
     * themselves tested, so only non-ViewGroup children are checked against WebViewEx.
     */
    private static boolean containsWebView(ViewGroup root) {
        if(root == null) {
            return false;
        }

        final int childCount = root.getChildCount();

        for(int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);

            if(child instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) child;
                if (containsWebView(vg)) {
                    return true;
                }
            } else if(child instanceof WebViewEx) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * For each signing certificate, parses it as X.509 and hashes the encoded public key with md5,
     * giving upper-case hex. Null context or empty package gives null. If an exception occurs
     * before the array is allocated the result is null; if it occurs afterwards, the entries not
     * yet filled stay null.
     */
    public static String[] getSignatureHashes(Context context, String pkg) {
        Logger.debug("Utils", "getAllPackageSignatureHash entry! ", pkg);
        if (null == context) return null;
        if (TextUtils.isEmpty(pkg)) return null;
        
        String[] hash = null;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);  
            CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");  
            int length = pkgInfo.signatures.length;
            hash = new String[length];
 
            for (int i = 0; i < length; i++) {
                InputStream is = new ByteArrayInputStream(pkgInfo.signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cerFactory.generateCertificate(is);  
                PublicKey pk = cert.getPublicKey();
                String signature = md5(pk.getEncoded());
                hash[i] = signature;
                Logger.debug("Utils", "pkg: ", pkg, "sig hash: ", hash[i]);
            }
        } catch (Throwable e) {
            Logger.error("Utils", "getPackageSignatureHash error: ", e);
            e.printStackTrace();
        }
 
        return hash;
    }

    // Resolves the host via DNS, falling back to parsing the output of ping; waits at most 15 seconds
    public static String getHostIp(String host) {
        // A one-element array lets the worker thread hand back its result. It starts as "", which
        // is what comes back if the worker finishes with nothing or has not written yet when the
        // wait ends.
        final String[] result = new String[]{emptyString};
        final TimeoutWaiter timer = new TimeoutWaiter();
        try {
            timer.begin();
            Thread t = new Thread(new Runnable() {
                @Override
                public final void run() {
                    String ip = emptyString;
                    try {
                        InetAddress inetAddress = InetAddress.getByName(host);
                        if (inetAddress != null) {
                            ip = inetAddress.getHostAddress();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    
                    Logger.debug("Utils", "get host ip by Inet: ", ip);
                    if (!TextUtils.isEmpty(ip)) {
                        result[0] = ip;
                    } else {
                        // Skips the ping fallback when the caller has already given up and
                        // interrupted this thread.
                        if(Thread.currentThread().isInterrupted()) return;

                        Process p = null;
                        BufferedReader buf = null;
                        try {
                            p = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "1", host});
                            p.waitFor();

                            buf = new BufferedReader(new InputStreamReader(p.getInputStream()));

                            String line = null;
                            while ((line = buf.readLine()) != null) {
                                int start = line.indexOf("(");
                                int end = line.indexOf(")");
                                if (start >= 0 && end >= 0) {
                                    ip = line.substring(start + 1, end);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Logger.debug("Utils", "getIPException:" + e.getMessage());
                        } finally {
                            try {
                                if (buf != null) {
                                    buf.close();
                                }
                            } catch (Exception e) {
                            }
                            if (p != null) {
                                p.destroy();
                            }
                        }

                        Logger.debug("Utils", "get host ip by ping: ", ip);
                        result[0] = ip;
                    }
                    // Wakes the caller blocked in await so it can return before the 15-second
                    // limit.
                    timer.signal();
                }
            });
            t.start();
            // The caller waits up to 15000 ms. An interrupt during the worker's waitFor throws
            // InterruptedException, which the worker's catch absorbs.
            if (timer.isWaiting()) {
                timer.await(15000L);
            }
            t.interrupt();
        } catch (Throwable e) {
            Logger.error("Utils", emptyString, e);
        } finally {
            // Runs on every path, after a timeout as well as after an exception.
            timer.release();
        }
        return result[0];
    }
    
    /**
     * Writes only when the in-memory time is positive and greater than the stored one, so this
     * method never lowers the persisted value. commit writes synchronously.
     */
    public static void saveBiggestPayRecordTime(Context context) {
        if (lastBiggestPayRecordTime <= 0) return;
        
        if (lastBiggestPayRecordTime > getBiggestPayRecordTime(context)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("last_biggest_payrecord_item_time", lastBiggestPayRecordTime);
            editor.commit();
        }
    }
    
    public static boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }
    
    /**
     * Returns 0 when nothing has been stored yet.
     */
    public static long getBiggestPayRecordTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong("last_biggest_payrecord_item_time", 0);
    }

    /**
     * Returns the text before the first ':'. Example: "ab:cd:ef" gives "ab". No colon, or a colon
     * at index 0, gives "".
     */
    public static String getPrefixBeforeColon(String string) {
        if (TextUtils.isEmpty(string)) {
            return emptyString;
        }
        
        int pos = string.indexOf(":");
        String ret = emptyString;
        if (pos > 0) {
            ret = string.substring(0, pos);
        }
        return ret;
    }

    // 1 = wifi, 4/5 = 2G wap/net, 2/3 = 3G+ wap/net, 0 = unknown
    public static int getNetworkType(Context context) {
        // Only the active network counts, and only when it is available. For mobile networks, the
        // APN extra info containing "wap" (case-insensitive) selects the wap code of the
        // generation bucket. Any exception, such as a missing permission, leaves 0.
        int ret = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo info = cm.getActiveNetworkInfo();  
            if (info != null && info.isAvailable()) {  
                String extraInfo = info.getExtraInfo();
                Logger.debug("Utils", "extraInfo=", extraInfo);
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    ret = 1;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = info.getSubtype();
                    switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:           
                    case TelephonyManager.NETWORK_TYPE_EDGE:           
                    case TelephonyManager.NETWORK_TYPE_1xRTT: 
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        ret = getWapNetType(extraInfo);
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:           
                    case TelephonyManager.NETWORK_TYPE_HSDPA:          
                    case TelephonyManager.NETWORK_TYPE_HSPA:           
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:         
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:         
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: 
                    case TelephonyManager.NETWORK_TYPE_EHRPD:          
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA: 
                    case TelephonyManager.NETWORK_TYPE_LTE: 
                        ret = getMobileNetType(extraInfo);
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN: 
                    // Unknown or unlisted mobile subtypes fall out of the switch with ret still 0.
                    default:
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 2G bucket: returns 4 for a wap APN, otherwise 5, including when the extra info is null.
     */
    private static int getWapNetType(String extraInfo) {
        if (null != extraInfo) {
            String info = extraInfo.toLowerCase();
            if (null != info && info.contains("wap")) {
                return 4;
            }
        }
        return 5;
    }
    
    /**
     * 3G-and-later bucket: returns 2 for a wap APN, otherwise 3.
     */
    private static int getMobileNetType(String extraInfo) {
        if (null != extraInfo) {
            String info = extraInfo.toLowerCase();
            if (null != info && info.contains("wap")) {
                return 2;
            }
        }
        return 3;        
    }

    /**
     * True for either wap code, 4 (2G) or 2 (3G and later).
     */
    public static boolean isWapConnection(Context context) {
        int type = getNetworkType(context);
        return 4 == type || 2 == type;
    }

    /**
     * A cached non-empty id is returned without touching the TelephonyManager. An exception such
     * as a missing permission gives null and leaves the cache unchanged. A null id from the
     * manager is stored, so later calls query again.
     */
    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        String id = null;
        try {
            if (context != null) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    id = manager.getDeviceId();
                    imei = id;
                }
            }
        } catch (Exception e) {
        }
        Logger.debug("Utils", "imei=", id);
        return id;
    }

    /**
     * Not cached; any exception from getSubscriberId is swallowed and null is returned.
     */
    public static String getImsi(Context context) {
        String id = null;
        if (context != null) {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telManager) {
                try {
                    id = telManager.getSubscriberId();
                } catch (Exception e) {
                }
            }
        }
        Logger.debug("Utils", "imsi=", id);
        return id;
    }

    /**
     * Reads the MAC of the current Wi-Fi connection. Errors as well as exceptions are caught,
     * leaving null.
     */
    public static String getMacAddress(Context context) {
        String macAddr = null;
        if (context != null) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        macAddr = wifiInfo.getMacAddress();
                    }
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        Logger.debug("Utils", "macAddr=", macAddr);
        return macAddr;
    }
    
    /**
     * Null, an empty path or an exception from the file check all give false.
     */
    public static boolean fileExists(String filePath) {
        if (null == filePath) {
            return false;
        }
        if(filePath.length() == 0) {
            return false;
        }
        try {
            File f = new File(filePath);
            if (f.exists()) {
                return true;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean isAppInForeground(Context context){
        if(context == null){
            return false;
        }
        String localPkgName = context.getPackageName();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single most recent task and compares its top activity's package with
        // this app's package.
        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
        String pkgName = info.topActivity.getPackageName();

        Logger.debug("Utils","isAppRunning() --> topPkgName = ",pkgName,", myPkgName = ",localPkgName);

        if(pkgName.equals(localPkgName)){

            return true;
        }else{

            return false;
        }
    }
    
    // Reads the number on a background thread and waits briefly for it
    public static String getLocalPhoneNumber(Context context) {
        // A non-null cache means an earlier read finished. An empty value means the read produced
        // no number, and null is returned without trying again.
        if (null != localPhoneNumber) {
            Logger.debug("Utils", "memory sLocalPhoneNumber=", localPhoneNumber);

            if (TextUtils.isEmpty(localPhoneNumber)) {
                return null;
            } else {
                return localPhoneNumber;
            }
        }

        if (null == context)
            return null;
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == manager)
            return null;

        // The worker always stores a value, either the normalized number or "". That ends the
        // polling below and lets later calls use the cache.
        Thread t = new Thread() {
            @Override
            public void run() {
                String number = emptyString;

                try {
                    number = normalizePhone(manager.getLine1Number());
                } catch (Exception e) {
                }

                if (!TextUtils.isEmpty(number)) {
                    localPhoneNumber = number;
                } else {
                    localPhoneNumber = emptyString;
                }
            }
        };

        t.start();

        // Polls while the value is null, sleeping 50, 100, 150 and 200 ms, so at most about 500 ms
        // in total. If the worker is still running, null is returned. A later call will start
        // another worker, because the cache is still null.
        int count = 1;
        while (null == localPhoneNumber && count < 5) {
            try {
                Thread.sleep(50 * count);
            } catch (InterruptedException e) {
                Logger.error("Utils", e.toString());
            }
            ++count;
        }

        Logger.debug("Utils", "count=", count);
        Logger.debug("Utils", "first sLocalPhoneNumber=", localPhoneNumber);
        return localPhoneNumber;
    }
    
    public static int getAppId(Context ctx) {
        // Forwarded to CommonConfig with no caching here.
        return CommonConfig.getAppId(ctx);
    }
    
    public static String getPlatformId(Context ctx) {
        // String concatenation turns the CommonConfig value into text.
        return "" + CommonConfig.getPlatformId(ctx);
    }
    
    public static String getAppVersion(Context ctx) {
        return "" + CommonConfig.getAppVersion(ctx);
    }
    
    public static String getAppKey(Context ctx) {
        return CommonConfig.getAppKey(ctx);
    }
    
    public static String getAppSecret(Context ctx) {
        return CommonConfig.getAppSecret(ctx);
    }
    
    public static String getChannel(Context ctx) {
        return CommonConfig.getChannel(ctx);
    }
    
    /**
     * Builds a JSON object with the "ro.build.uiversion" property, brand, model and a device id
     * hashed by Md5Util.stringMd5. The hash input is the device id, Android id and serial number
     * concatenated without separators, the same input as getM2. The local m2 shadows the field.
     * The JSON text is encrypted by SecureCipher before being returned.
     */
    public static String buildDeviceInfo(Context context) {
        JSONObject deviceInfo = new JSONObject();
        
        String osVersion = SystemProperties.get("ro.build.uiversion");
        String deviceBrand = Build.BRAND;
        String deviceModel = Build.MODEL;
        String m2 = Md5Util.stringMd5(getDeviceId(context) + getAndroidId(context) + getSerialNo()); 
        Logger.debug("Utils", "m2=", m2);
        try {
            deviceInfo.put("os_version", osVersion);
            deviceInfo.put("device_brand", deviceBrand);
            deviceInfo.put("device_model", deviceModel);
            deviceInfo.put("device_id", m2);
        } catch (JSONException e) {
            Logger.warn("Utils", e.toString());
        }

        String str = deviceInfo.toString();
        Logger.debug("Utils", "deviceInfo=", str);

        return SecureCipher.getInstance().encrypt(str);
    }
    
    /**
     * Unlike getM2, hashes only the IMEI. It is computed once and kept; a null context leaves it
     * null so a later call retries.
     */
    public static String getCachedM2(Context context) {
        if (null == m2) {
            if (null != context) {
                m2 = Md5Util.stringMd5(getImei(context));
            }
        }
        return m2;
    }
    
    /**
     * The three parts are concatenated without separators before hashing, and any failure gives
     * "".
     */
    public static String getM2(Context context) {
        String m2 = "";
        try {
            String deviceId = getDeviceId(context);
            String androidID = getAndroidId(context);
            String sn = getSerialNo();
            m2 = Md5Util.stringMd5(deviceId + androidID + sn);
            Logger.debug("Utils", "m2=", m2);
        } catch (Throwable e) {
            Logger.error("Utils", "getM2 error: ", e);
            e.printStackTrace();
        }
        return m2;
    }
    
    /**
     * Falls back from IMEI to the Wi-Fi MAC to the literal "default", so the result is never null
     * or empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        if(context != null){
            deviceId = getImei(context); 
            if(TextUtils.isEmpty(deviceId)){
                deviceId = getMacAddress(context);
            }
        }
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = "default";
        }
        Logger.debug("Utils", "deviceId=", deviceId);
        return deviceId;
    }
    
    public static String getAndroidId(Context context) {
        // Reads the value stored under the ANDROID_ID key through Settings.System.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Returns "" when the file does not exist. Otherwise the content comes from readFileText, so
     * lines are CRLF-joined and trimmed.
     */
    public static String readFileByPath(String filePath) {
        String content = "";
        File filepath = new File(filePath);
        String fp = filepath.getAbsolutePath();
        LogUtil.log("===filepath getAbsolutePath : " + filepath.getAbsolutePath());
        if (fileExists(fp)) {
            LogUtil.log("===filepath getAbsolutePath 文件下路径是存在的");
            content = readFileText(new File(fp));
        } else {
            LogUtil.log("===filepath getAbsolutePath 文件下路径是不不不不不存在的");
        }
        return content;
    }

    public static boolean isTestVersion() {
        return DebugFlags.enabled;
    }

    /** Statistics are sent by release builds only. */
    public static boolean isStatEnabled(Context context) {
        return !isTestVersion();
    }

    /** The key the pay tasks sign their queries with (buildSignedQuery): the app secret. */
    public static String getSdkOperator(Context ctx) {
        return getAppSecret(ctx);
    }

    /**
     * Alias of dipToPixels, applying both the SDK scale and the system density.
     */
    public static int dip2px(Context context, float dip) {
        return dipToPixels(context, dip);
    }

    /**
     * Alias of scaleValue, so text sizes get only the SDK scale factor.
     */
    public static float scaleTextSize(Context context, float size) {
        return scaleValue(context, size);
    }
}
