/* Stand-in for the QQ open SDK's error record (not served by a registry). */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
}
