/* Stand-in for the maker's network library (com.qihoo.net): a request's completion callback. */
package com.qihoo.net.request.response;

public interface RequestCallback {
    void onResult(RequestResult result);
}
