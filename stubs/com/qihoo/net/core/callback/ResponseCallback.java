/* Stand-in for the maker's network library (com.qihoo.net): called with the answer, or null. */
package com.qihoo.net.core.callback;

public interface ResponseCallback {
    void onResponse(HttpResponse result);
}
