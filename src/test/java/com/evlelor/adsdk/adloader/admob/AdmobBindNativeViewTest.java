/*
 * Robolectric tests of AdmobBindNativeView.bindNative, which places a UnifiedNativeAdView in a
 * container and fills it from an ad. bind() runs it and requires the container to end up with
 * exactly one child, the ad view. assertFilled checks that the headline, body, call-to-action and
 * icon views carry the ad's assets and are found by their ids inside the ad view. The tests cover
 * the three built-in card styles, an ad without an icon, and a layout the caller passes through
 * Params and binds twice.
 */
package com.evlelor.adsdk.adloader.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlelor.adsdk.R;
import com.evlelor.adsdk.config.PidConfig;
import com.evlelor.adsdk.framework.Params;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdmobBindNativeViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Drawable iconDrawable = new ColorDrawable(0xff00ff00);
    /**
     * The two ads differ only in the icon, so the icon handling can be told apart; wrapping
     * iconDrawable lets assertFilled compare the shown icon by identity.
     */
    private final UnifiedNativeAd ad = new UnifiedNativeAd("Space Run", "Run through space",
            "Install", new NativeAd.Image(iconDrawable), null);
    private final UnifiedNativeAd adWithoutIcon = new UnifiedNativeAd("Space Run", "Run through space",
            "Install", null, null);
    private final PidConfig pidConfig = new PidConfig("admob");

    private UnifiedNativeAdView bind(Params params, FrameLayout container, UnifiedNativeAd nativeAd) {
        new AdmobBindNativeView().bindNative(params, container, nativeAd, pidConfig);
        assertEquals(1, container.getChildCount());
        return (UnifiedNativeAdView) container.getChildAt(0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The registered views are the ad view's own views and show the ad's assets. */
    private static void assertFilled(UnifiedNativeAdView adView, Drawable icon) {
        assertEquals("Space Run", text(adView.getHeadlineView()));
        assertEquals("Run through space", text(adView.getBodyView()));
        assertEquals("Install", text(adView.getCallToActionView()));
        assertSame(icon, ((ImageView) adView.getIconView()).getDrawable());
        for (View view : new View[] {adView.getHeadlineView(), adView.getBodyView(),
                adView.getCallToActionView(), adView.getIconView()}) {
            // findViewById on each view's id must return that same view, so each registered view
            // sits inside the ad view and no other view with that id is found before it.
            assertSame(view, adView.findViewById(view.getId()));
        }
    }

    @Test
    public void cardStylesFillAndRegisterTheirViews() {
        // The expected body id for each style, at index style - 1: style 1 uses native_sub_title,
        // and styles 2 and 3 use native_detail.
        int[] bodyIds = {R.id.native_sub_title, R.id.native_detail, R.id.native_detail};
        for (int style = 1; style <= 3; style++) {
            Params params = new Params();
            params.setNativeCardStyle(style);
            FrameLayout container = new FrameLayout(context);
            // The container starts GONE so that the VISIBLE check below shows that binding made it
            // visible.
            container.setVisibility(View.GONE);
            UnifiedNativeAdView adView = bind(params, container, ad);

            assertEquals(View.VISIBLE, container.getVisibility());
            assertFilled(adView, iconDrawable);
            assertEquals(bodyIds[style - 1], adView.getBodyView().getId());
            if (style > 1) {
                // medium and large cards show the media view in place of the image cover
                assertEquals(View.GONE, adView.getImageView().getVisibility());
                FrameLayout media = adView.findViewById(R.id.native_media_cover);
                // The media cover's first child has to be the MediaView that replaces the image
                // cover.
                assertTrue(media.getChildAt(0) instanceof MediaView);
            }
        }
    }

    @Test
    public void adWithoutIconLeavesCardIconAsLaidOut() {
        Params params = new Params();
        params.setNativeCardStyle(2);
        UnifiedNativeAdView adView = bind(params, new FrameLayout(context), adWithoutIcon);
        assertEquals("Space Run", text(adView.getHeadlineView()));
        // With no icon in the ad, the style-2 card's icon view is left without a drawable rather
        // than being given one.
        assertNull(((ImageView) adView.getIconView()).getDrawable());
    }

    @Test
    public void callersRootViewIsFilledAndReusable() {
        Drawable placeholder = new ColorDrawable(0xff808080);
        LinearLayout root = new LinearLayout(context);
        Params params = new Params();
        // addView gives each view a generated id and returns it. Params takes these ids, and it
        // takes the root view itself through setNativeRootView.
        params.setAdTitle(addView(root, new TextView(context)));
        params.setAdDetail(addView(root, new TextView(context)));
        params.setAdAction(addView(root, new TextView(context)));
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(placeholder);
        params.setAdIcon(addView(root, icon));
        ImageView cover = new ImageView(context);
        params.setAdCover(addView(root, cover));
        params.setNativeRootView(root);

        FrameLayout container = new FrameLayout(context);
        UnifiedNativeAdView first = bind(params, container, ad);
        assertSame(root, first.getChildAt(0));
        assertFilled(first, iconDrawable);
        // The caller's layout has no native_media_cover, so the cover ImageView keeps its
        // visibility.
        assertEquals("no media container: the cover stays", View.VISIBLE, cover.getVisibility());

        // the same root view, still in the first ad view, bound again for an ad without an icon
        UnifiedNativeAdView second = bind(params, new FrameLayout(context), adWithoutIcon);
        assertSame(root, second.getChildAt(0));
        // Binding the same root into a new ad view moves it out of the first one, which is left
        // with no children.
        assertEquals(0, first.getChildCount());
        // After the first bind showed the ad's icon, binding an ad without an icon brings back the
        // drawable the caller laid out, not the previous ad's icon.
        assertSame(placeholder, icon.getDrawable());
    }

    private static int addView(LinearLayout root, View view) {
        view.setId(View.generateViewId());
        root.addView(view);
        return view.getId();
    }
}
