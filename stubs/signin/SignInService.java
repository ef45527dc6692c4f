/*
 * Stand-in for the account sign-in service that the login module uses (not served): signs in with
 * an account and password, with a test account it registers first, or with a third-party grant,
 * and signs out, against the sign-in server (server.LoginEndpoints). It answers with the server's
 * JSON: errno 0 and data {qid, access_token, q, t, username, nickname, account, session_key}, or
 * errno and errmsg.
 */
package signin;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SignInService {
    private static final String BASE = "https://login.gamesdk.example/user/";
    private static final SecureRandom random = new SecureRandom();

    private SignInService() {
    }

    /** params: account and password, or sf_login_type with its grant (weixin_code, qq_openid and qq_access, weibo_uid and weibo_token). */
    public static JSONObject signIn(Map<String, String> params) throws Exception {
        return post("login", params);
    }

    public static JSONObject signInTestAccount() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", "test" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
        params.put("password", Long.toHexString(random.nextLong()));
        JSONObject registered = post("register", params);
        return registered.optInt("errno", -1) != 0 ? registered : signIn(params);
    }

    public static JSONObject signOut(String accessToken) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        return post("logout", params);
    }

    private static JSONObject post(String path, Map<String, String> params) throws Exception {
        byte[] answer = ConnectionFactory.fetch(BASE + path, ConnectionFactory.FORM,
                ConnectionFactory.form(params).getBytes("UTF-8"));
        return new JSONObject(new String(answer, "UTF-8"));
    }
}
