package com.evlelor.adsdk.adloader.base;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.evlelor.adsdk.R;

/**
 * Base of the per-network native binders.
 */
public abstract class BaseBindNativeView {

    /**
     * A caller's root view is reused from bind to bind, and a bind fills the icon view. The first
     * bind keeps the icon view as the layout has it (drawable, visibility); every bind puts that back
     * first, so an ad without an icon does not show the icon of an earlier ad. The kept state sits
     * on the icon view itself under this SDK's id native_icon. The state is the same for every
     * network (sdk).
     */
    protected void restoreIconView(View rootView, String sdk, int iconViewId) {
        View iconView = rootView.findViewById(iconViewId);
        if (iconView == null) {
            return;
        }
        Object[] layoutState = (Object[]) iconView.getTag(R.id.native_icon);
        if (layoutState == null) {
            Drawable drawable = iconView instanceof ImageView ? ((ImageView) iconView).getDrawable() : null;
            iconView.setTag(R.id.native_icon, new Object[] {drawable, iconView.getVisibility()});
            return;
        }
        if (iconView instanceof ImageView) {
            ((ImageView) iconView).setImageDrawable((Drawable) layoutState[0]);
        }
        iconView.setVisibility((Integer) layoutState[1]);
    }
}
