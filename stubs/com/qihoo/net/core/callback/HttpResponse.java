/* Stand-in for the maker's network library (com.qihoo.net): an answer to a request. */
package com.qihoo.net.core.callback;

public class HttpResponse {
    public String body;
}
