package com.qihoo.gamecenter.sdk.bridge;

/**
 * Where login code saves and reads the account: the plugin manager sets itself as the callback
 * while a main plugin works, and passes each call on as a host command.
 */
public class AccountBridge {
    private static final AccountBridge INSTANCE = new AccountBridge();

    public AccountCallback callback = null;

    public static AccountBridge getInstance() {
        return INSTANCE;
    }

    public interface AccountCallback {
        void saveCookies(String[] cookies);

        void saveNickname(String nickname);

        String getNickname();

        void saveUsername(String username);

        String getQid();

        String getAccessToken();

        String getCookie();

        Boolean isDudai();
    }
}
