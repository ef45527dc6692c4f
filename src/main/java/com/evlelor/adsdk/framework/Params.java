/*
 * Plain mutable holder with no checks: each setter stores its value as given, and each getter
 * returns it unchanged. Unset ints stay 0 and the root view stays null, so 0 and null are what a
 * reader sees for anything the caller left out.
 */
package com.evlelor.adsdk.framework;

import android.view.View;

/**
 * The caller's native render params: its own root view, or a root layout, or a built-in card style
 * (1 small, 2 medium, 3 large), plus the ids of the asset views inside it.
 */
public class Params {
    /**
     * The caller's own root view; null until setNativeRootView runs.
     */
    private View nativeRootView;
    /**
     * Layout resource id for the root; 0 when unset.
     */
    private int nativeRootLayout;
    /**
     * Built-in card style, 1, 2 or 3 per the class comment. It is 0 when none is set, and the
     * setter does not check the range.
     */
    private int nativeCardStyle;
    /**
     * From here down, each int is the id of an asset view inside the root. Each stays 0 until its
     * setter runs.
     */
    private int adTitle;
    private int adSubTitle;
    private int adSocial;
    private int adDetail;
    private int adIcon;
    private int adAction;
    private int adCover;
    private int adChoices;
    private int adMediaView;

    public View getNativeRootView() {
        return nativeRootView;
    }

    public void setNativeRootView(View nativeRootView) {
        this.nativeRootView = nativeRootView;
    }

    public int getNativeRootLayout() {
        return nativeRootLayout;
    }

    public void setNativeRootLayout(int nativeRootLayout) {
        this.nativeRootLayout = nativeRootLayout;
    }

    public int getNativeCardStyle() {
        return nativeCardStyle;
    }

    public void setNativeCardStyle(int nativeCardStyle) {
        this.nativeCardStyle = nativeCardStyle;
    }

    public int getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(int adTitle) {
        this.adTitle = adTitle;
    }

    public int getAdSubTitle() {
        return adSubTitle;
    }

    public void setAdSubTitle(int adSubTitle) {
        this.adSubTitle = adSubTitle;
    }

    public void setAdSocial(int adSocial) {
        this.adSocial = adSocial;
    }

    public int getAdDetail() {
        return adDetail;
    }

    public void setAdDetail(int adDetail) {
        this.adDetail = adDetail;
    }

    public int getAdIcon() {
        return adIcon;
    }

    public void setAdIcon(int adIcon) {
        this.adIcon = adIcon;
    }

    public int getAdAction() {
        return adAction;
    }

    public void setAdAction(int adAction) {
        this.adAction = adAction;
    }

    public int getAdCover() {
        return adCover;
    }

    public void setAdCover(int adCover) {
        this.adCover = adCover;
    }

    public void setAdChoices(int adChoices) {
        this.adChoices = adChoices;
    }

    public int getAdMediaView() {
        return adMediaView;
    }

    public void setAdMediaView(int adMediaView) {
        this.adMediaView = adMediaView;
    }
}
