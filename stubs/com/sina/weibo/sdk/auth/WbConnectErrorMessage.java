/* Stand-in for the Weibo SDK's auth error (not served by a registry). */
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String message;

    public WbConnectErrorMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
