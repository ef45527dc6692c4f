/*
 * Stand-in for the ad network's (AdMob) media view, where the network shows an ad's main image or
 * video: a plain FrameLayout here.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
