/* Stand-in for the maker's network library (com.qihoo.net): one request's outcome. */
package com.qihoo.net.request.response;

public class RequestResult {
    /** The answer's text; null when the request failed. */
    public String body;
    /** 0 when the server answered, -1 when the request failed. */
    public int errorCode;
    public String errorInfo;

    public boolean isSuccess() {
        return errorCode == 0 && body != null;
    }
}
