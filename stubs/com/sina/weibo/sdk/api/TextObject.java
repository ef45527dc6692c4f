/* Stand-in for the Weibo SDK's text part of a share (not served by a registry). */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
