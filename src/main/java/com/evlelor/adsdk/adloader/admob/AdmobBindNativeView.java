/*
 * Renders an AdMob UnifiedNativeAd into a caller-supplied container. bindNative picks a layout
 * source from Params in fixed priority: a ready root view, then a layout resource to inflate, then
 * a numbered card style. Each path ends in showUnifiedAdView, which wraps the root view in a
 * UnifiedNativeAdView, registers and fills the asset views found by the ids held in Params, and
 * attaches the ad. The result then replaces whatever the container held before. The Params stored
 * by bindNative is shared state that every helper reads, so bindNative must run first.
 */
package com.evlelor.adsdk.adloader.admob;

import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evlelor.adsdk.R;
import com.evlelor.adsdk.adloader.base.BaseBindNativeView;
import com.evlelor.adsdk.config.PidConfig;
import com.evlelor.adsdk.framework.Params;
import com.evlelor.adsdk.log.Log;

public class AdmobBindNativeView extends BaseBindNativeView {


    /**
     * Set by each bindNative call and read by the helpers to find asset view ids; the card path
     * overwrites its ids.
     */
    private Params mParams;

    /**
     * Returns quietly after logging when params or the container is null, so callers get no
     * exception on those inputs. A root view wins over a layout id, and a layout id wins over a
     * card style; zero or negative ids and styles count as unset.
     */
    public void bindNative(Params params, ViewGroup adContainer, UnifiedNativeAd nativeAd, PidConfig pidConfig) {
        mParams = params;

        if(mParams == null){
            Log.e("adlib", "bindNative mParams == null###");
            return;
        }
        if(adContainer == null){
            Log.e("adlib", "bindNative adContainer == null###");
            return;
        }

        int root_layout = mParams.getNativeRootLayout();
        View root_view = mParams.getNativeRootView();
        int card_style = mParams.getNativeCardStyle();

        if(root_view != null) {
            //处理自定义扩展模板
            bindNativeViewWithRootView(adContainer, root_view, nativeAd, pidConfig);
        }else if(root_layout > 0){
            if(adContainer != null && adContainer.getContext() != null){
                // Inflated with a null parent, so the view is detached and can be added to the ad
                // wrapper without first being removed from a parent.
                root_view = LayoutInflater.from(adContainer.getContext()).inflate(root_layout, null);
                bindNativeViewWithRootView(adContainer, root_view, nativeAd, pidConfig);
            }
        }else if(card_style > 0){
            bindNativeWithCard(adContainer, card_style, nativeAd, pidConfig);
        }else{
            Log.e("adlib", "Can not find admob native layout###");
        }
    }

    /**
     * Unlike bindNative, a null container or root view here throws. Building the ad view and
     * inserting it are wrapped separately, so a failure in either stage is logged rather than
     * propagated to the caller.
     */
    private void bindNativeViewWithRootView(ViewGroup adContainer,View rootView, UnifiedNativeAd nativeAd, PidConfig pidConfig) {
        if(adContainer == null){
            throw new AndroidRuntimeException("adContainer is null");
        }
        if(rootView == null){
            throw new AndroidRuntimeException("rootView is null");
        }

        View adView = null;
        try{
            adView = showUnifiedAdView(rootView, nativeAd, pidConfig);
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }
        try {
            // Clears any previously shown ad so the container holds only this one.
            adContainer.removeAllViews();
            RelativeLayout.LayoutParams layoutParmas= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adContainer.addView(adView, layoutParmas);
            // Containers may start hidden until an ad is ready; they are made visible only once
            // the ad view has been added.
            if(adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }
    }
    /***
     * 卡片样式：1 小，2 中，3 大
     * @param adContainer
     */
    private void bindNativeWithCard(ViewGroup adContainer, int card_style, UnifiedNativeAd nativeAd, PidConfig pidConfig) {
        if(adContainer == null){
            throw new AndroidRuntimeException("adContainer is null");
        }

        // Defaults to the small card, so any style other than 2 or 3 (for example 4) renders as
        // small.
        int layout_id = R.layout.native_card_small;
        if(card_style == 1){
            layout_id = R.layout.native_card_small;
        }else if(card_style == 2){
            layout_id = R.layout.native_card_medium;
        }else if(card_style == 3){
            layout_id = R.layout.native_card_large;
        }

        View rootView = LayoutInflater.from(adContainer.getContext()).inflate(layout_id, null);
        if(rootView == null){
            throw new AndroidRuntimeException("rootView is null");
        }
        // Points every Params asset id at the ids used by the built-in card layouts. This must
        // happen before showUnifiedAdView, which looks up views only through these ids; it also
        // replaces any ids the caller set earlier.
        mParams.setAdTitle(R.id.native_title);
        mParams.setAdSubTitle(R.id.native_sub_title);
        mParams.setAdSocial(R.id.native_social);
        mParams.setAdDetail(R.id.native_detail);
        mParams.setAdIcon(R.id.native_icon);
        mParams.setAdAction(R.id.native_action_btn);
        mParams.setAdCover(R.id.native_image_cover);
        mParams.setAdChoices(R.id.native_ad_choices_container);
        mParams.setAdMediaView(R.id.native_media_cover);

        View adView = null;
        try{
            adView = showUnifiedAdView(rootView, nativeAd, pidConfig);
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }
        try {
            adContainer.removeAllViews();
            RelativeLayout.LayoutParams layoutParmas= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adContainer.addView(adView, layoutParmas);
            if(adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }
    }


    /**
     * Registers each asset view with the wrapper, then fills text, icon and media only when the ad
     * supplies them. Views whose asset is missing keep whatever the layout defined.
     */
    private View showUnifiedAdView(View rootView, UnifiedNativeAd admobNativeAd, PidConfig pidConfig) throws Exception{
        UnifiedNativeAdView unifiedAdView = new UnifiedNativeAdView(rootView.getContext());
        try {
            // A view can have only one parent, so a root view reused from an earlier bind is
            // detached before being added to the new wrapper.
            if (rootView.getParent()!=null) {
                ((ViewGroup) rootView.getParent()).removeView(
                        rootView);
            }
        } catch (Exception e) {
            Log.e("adlib","error : " + e);
        }
        try {
            // Runs before the root is attached, using the SDK name from pidConfig and the icon id;
            // a failure is logged and binding continues.
            restoreIconView(rootView, pidConfig.getSdk(), mParams.getAdIcon());
        } catch (Exception e) {
            Log.e("adlib","error : " + e);
        }
        unifiedAdView.addView(rootView);

        // The headline is searched on the root view while the other assets are searched on the
        // wrapper; both contain the same subtree once the root has been added.
        View adTitleView = rootView.findViewById(mParams.getAdTitle());
        if(adTitleView != null){
            unifiedAdView.setHeadlineView(adTitleView);
        }
        View imageView = unifiedAdView.findViewById(mParams.getAdCover());
        if(imageView != null){
            unifiedAdView.setImageView(imageView);
        }
        // 可能是描述，也可能是副标题
        imageView = unifiedAdView.findViewById(mParams.getAdDetail());
        // Detail takes precedence; the sub-title is used as the body only when no detail view
        // exists.
        View sub_title = unifiedAdView.findViewById(mParams.getAdSubTitle());
        if(imageView == null){
            imageView = sub_title;
        }
        if(imageView != null){
            unifiedAdView.setBodyView(imageView);
        }
        imageView = unifiedAdView.findViewById(mParams.getAdAction());
        if(imageView != null){
            unifiedAdView.setCallToActionView(imageView);
        }
        // icon
        imageView = unifiedAdView.findViewById(mParams.getAdIcon());
        if(imageView != null){
            unifiedAdView.setIconView(imageView);
        }

        // Some aren't guaranteed, however, and should always be checked before
        // use:
        // Headline
        if (!TextUtils.isEmpty(admobNativeAd.getHeadline())) {
            imageView = unifiedAdView.getHeadlineView();
            if(imageView instanceof TextView) {
                ((TextView) imageView).setText(admobNativeAd.getHeadline());
                imageView.setVisibility(View.VISIBLE);
            }
        }
        // Body
        if (!TextUtils.isEmpty(admobNativeAd.getBody())) {
            imageView = unifiedAdView.getBodyView();
            if(imageView instanceof TextView) {
                ((TextView) imageView).setText(admobNativeAd.getBody());
                imageView.setVisibility(View.VISIBLE);
            }
        }
        // Call to action;
        if (!TextUtils.isEmpty(admobNativeAd.getCallToAction())) {
            imageView = unifiedAdView.getCallToActionView();
            if(imageView instanceof TextView) {
                ((TextView) imageView).setText(admobNativeAd.getCallToAction());
                imageView.setVisibility(View.VISIBLE);
            }
        }

        // Icon
        NativeAd.Image icon = admobNativeAd.getIcon();
        // Both the image and its drawable must exist, or the icon view is left untouched.
        if (icon != null && icon.getDrawable() != null) {
            imageView = unifiedAdView.getIconView();
            if(imageView instanceof ImageView) {
                ((ImageView)imageView).setImageDrawable(icon.getDrawable());
                imageView.setVisibility(View.VISIBLE);
            }
        }

        //media
        ViewGroup mediaContainer = rootView.findViewById(mParams.getAdMediaView());
        MediaView mediaView = createMediaView(rootView.getContext());
        // The media view fills the container in both directions. When no container exists the
        // media view is still created and registered, but it is never placed in the layout.
        if(mediaContainer != null && mediaView!=null){ //使用google原生提供的视频，可以展示视频。
            mediaContainer.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The static image view is hidden when the MediaView was placed in the layout: it takes
        // the image's place.
        imageView = (ImageView) unifiedAdView.getImageView();
        // Hidden only when the media view was actually placed in a container, so layouts without a
        // media container keep the static image.
        if(imageView != null && mediaContainer != null && mediaView != null) {
            imageView.setVisibility(View.GONE);
        }

        if(mediaContainer != null){
            mediaContainer.setVisibility(View.VISIBLE);
        }
        if(mediaView != null) {
            unifiedAdView.setMediaView(mediaView);
        }

        try {
            // Hidden rather than removed when the ad has no rating, so the layout keeps its space.
            // The RatingBar cast sits inside the try block, so a view of another type is logged
            // instead of thrown.
            if (null != unifiedAdView.getStarRatingView()) {
                if (admobNativeAd.getStarRating() == null) {
                    unifiedAdView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) unifiedAdView.getStarRatingView())
                            .setRating(admobNativeAd.getStarRating().floatValue());
                    unifiedAdView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e("adlib", "error : " + e, e);
        }
        // Assign native ad object to the native view.
        unifiedAdView.setNativeAd(admobNativeAd);
        return unifiedAdView;
    }

    /**
     * Returns a new MediaView, or null if it cannot be created.
     */
    private MediaView createMediaView(Context context) {
        // Catching Error as well as Exception means a failure while constructing the SDK class
        // yields null. Callers then skip media placement instead of crashing.
        MediaView mediaView = null;
        try {
            mediaView = new MediaView(context);
        } catch (Exception e) {
            Log.e("adlib", "error : " + e);
        } catch (Error e) {
            Log.e("adlib", "error : " + e);
        }
        return mediaView;
    }
}
