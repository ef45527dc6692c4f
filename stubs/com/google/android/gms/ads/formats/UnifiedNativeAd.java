/*
 * Stand-in for the ad network's (AdMob) loaded native ad: holds the ad's assets (headline, body,
 * call to action, icon, star rating) as the network's loader delivered them; any may be null.
 */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd extends NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final NativeAd.Image icon;
    private final Double starRating;

    public UnifiedNativeAd(String headline, String body, String callToAction, NativeAd.Image icon,
            Double starRating) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.starRating = starRating;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return starRating;
    }
}
