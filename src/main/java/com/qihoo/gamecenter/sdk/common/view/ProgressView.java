/*
 * Builds its centred box once, in the constructor, and afterwards only changes its own visibility:
 * startLoading shows it and stopLoading hides it. setViewTips changes the label and works whether
 * or not the view is showing.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner with a line of text in the middle of the page; it takes the page's touches while it loads. */
public class ProgressView extends FrameLayout {

    private final TextView tips;

    public ProgressView(Context context) {
        super(context);
        setClickable(true);
        setVisibility(GONE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // An alpha of 200 out of 255 leaves the dark box slightly see-through.
        box.setBackgroundColor(Color.argb(200, 0, 0, 0));
        // 16 dp converted to pixels for this screen. For example, a density of 2.0 gives 32 px;
        // the cast drops any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        tips = new TextView(context);
        tips.setTextColor(Color.WHITE);
        box.addView(tips);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setViewTips(String text) {
        tips.setText(text);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        setVisibility(GONE);
    }
}
