/*
 * Stand-in for the ad network's (AdMob) native ad base class: holds only the ad image type that
 * the ad SDK's binder reads (the icon).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** One image asset of an ad, e.g. its icon. */
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
