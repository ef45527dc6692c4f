/*
 * Builds the share overlay: a full-size view with a background that starts transparent, a white
 * menu bar of platform buttons at the bottom, and a loading spinner that starts hidden. The
 * constructor reads the orientation, the button flags, the slot, the type and whether a share URL
 * is present from the launching Intent. It then builds the UI, attaches one shared click listener,
 * hides the buttons the flags exclude and fades the overlay in. Clicks reach the ShareMenuListener
 * by comparing the clicked view with each stored button, and the host drives the rest through
 * hideMenu, showLoading and hideLoading. The context must be an Activity.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.utils.Dimens;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.support.res.ImageHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.a.ShareDispatcher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

public class ShareView extends RelativeLayout {

    public static interface ShareMenuListener {
        public void onMomentsClick();

        public void onWeixinClick();

        public void onQqClick();

        public void onQzoneClick();

        public void onWeiboClick();

        public void onCopyClick();

        public void onBackgroundClick();
    }

    public static interface HideListener {
        public void onHidden();
    }

    /**
     * The default is portrait; a screen_orientation extra of true selects the landscape layout.
     */
    private boolean isPortrait = true;
    /**
     * This guard stops hideMenu from starting a second hide while one is still running.
     */
    private boolean animating = false;
    private ShareMenuListener listener;
    private View menuView;

    private View momentsButton;
    private View weixinButton;
    private View qqButton;
    private View qzoneButton;
    private View weiboButton;
    private View copyButton;
    private ManualLoginProgress loadingView;
    /**
     * The flags are checked against 1 (moments), 2 (WeChat friend), 4 (QQ), 8 (QQ Zone) and 16
     * (copy); the default 0xff includes all of those values.
     */
    private int buttonFlags = 0xff;
    private String shareSlot;
    private boolean hasShareUrl;
    private ShareDispatcher shareDispatcher;
    private ImageHelper imageHelper;
    private String shareType;
    private Activity activity;

    /**
     * The menu is added before the loading view, so the full-size loading overlay is drawn above
     * it; the menu starts GONE and showMenu decides whether it appears.
     */
    private void initUI(Context context) {
        Logger.log("ShareView", "initUI entry!");
        setBackgroundColor(Color.TRANSPARENT);
        menuView = createMenuView(context);
        menuView.setVisibility(View.GONE);
        addView(menuView);
        loadingView = new ManualLoginProgress(activity, null);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
    }

    public ShareView(Context context, Intent intent, ShareDispatcher shareDispatcher, ShareMenuListener listener) {
        super(context);
        this.shareDispatcher = shareDispatcher;
        // The cast needs an Activity, and the landscape layout later reads window metrics through
        // the same context.
        activity = (Activity) context;
        imageHelper = ImageHelper.getInstance(context);
        if (intent != null) {
            // The extra is inverted, so a missing extra or false keeps portrait.
            isPortrait = !intent.getBooleanExtra("screen_orientation", false);
            buttonFlags = intent.getIntExtra("share_btn_flg", 0xff);
            shareSlot = intent.getStringExtra("share_slot");
            shareType = intent.getStringExtra("share_type");
            String shareUrl = intent.getStringExtra("share_url");
            if (!TextUtils.isEmpty(shareUrl)) {
                hasShareUrl = true;
            }
        }
        this.listener = listener;
        // initUI has to come first, because initEvents attaches listeners to the buttons that
        // initUI creates.
        initUI(context);
        initEvents();
        // Only the type share_default slides the menu in. For any other type, or with no Intent,
        // the menu stays GONE and only the dimmed background fades in.
        showMenu("share_default".equals(shareType));
    }

    /**
     * Builds one clickable cell of width btnW: a 32x28 dp icon with normal and pressed images,
     * above a 24 dp label that sits at the bottom.
     */
    private View createMenuItem(Context ctx, int imgNor, int imgPre, String text, int btnW) {
        LinearLayout ll = new LinearLayout(ctx);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(btnW, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lllp);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView iv = new ImageView(ctx);
        lllp = new LinearLayout.LayoutParams(LoginChecker.dipToPx(ctx, 32.0F), LoginChecker.dipToPx(ctx, 28.0F));
        iv.setLayoutParams(lllp);
        imageHelper.setStateImage(iv, imgNor, imgPre, imgPre);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ll.addView(iv);
        TextView tv = new TextView(ctx);
        lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LoginChecker.dipToPx(ctx, 24.0F));
        lllp.bottomMargin = 0;
        lllp.gravity = Gravity.BOTTOM;
        tv.setLayoutParams(lllp);
        tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Dimens.textSize);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setText(text);
        ll.addView(tv);
        return ll;
    }

    private View createMenuView(Context ctx) {
        Logger.log("ShareView", "createMenuView entry!");
        if (isPortrait) {
            return createMenuLayout(ctx);
        } else {
            return createMetricsMenuLayout(ctx);
        }
    }

    /**
     * In portrait, a 100 dp white bar at the bottom holds five buttons of 70 dp each (350 dp in
     * total); the Weibo item is created but not added to this layout.
     */
    private View createMenuLayout(Context ctx) {
        LinearLayout ll = new LinearLayout(ctx);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                SdkUtils.dipToPixels(ctx, 100.0F));
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ll.setLayoutParams(rllp);
        ll.setBackgroundColor(Color.WHITE);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ll_tab = new LinearLayout(ctx);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The 26 dp and 22 dp margins leave 100 - 48 = 52 dp, which is exactly the 28 dp icon plus
        // the 24 dp label of each cell.
        lllp.topMargin = LoginChecker.dipToPx(ctx, 26.0F);
        lllp.bottomMargin = LoginChecker.dipToPx(ctx, 22.0F);
        ll_tab.setLayoutParams(lllp);
        ll_tab.setOrientation(LinearLayout.HORIZONTAL);

        int btnW = LoginChecker.dipToPx(ctx, 70.0F);
        initButtons(ctx, btnW);
        ll_tab.addView(momentsButton);
        ll_tab.addView(weixinButton);
        ll_tab.addView(qqButton);
        ll_tab.addView(qzoneButton);
        ll_tab.addView(copyButton);
        ll.addView(ll_tab);
        return ll;
    }

    /**
     * In landscape, the bar has the same 100 dp height, but each button is a fifth of the screen
     * width; for example, 1920 px gives 384 px per button. All six buttons are added, and Weibo
     * starts GONE, so five take up space.
     */
    private View createMetricsMenuLayout(Context ctx) {
        LinearLayout ll = new LinearLayout(ctx);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                SdkUtils.dipToPixels(ctx, 100.0F));
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ll.setLayoutParams(rllp);
        ll.setBackgroundColor(Color.WHITE);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ll_tab = new LinearLayout(ctx);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lllp.gravity = Gravity.CENTER_HORIZONTAL;
        lllp.topMargin = LoginChecker.dipToPx(ctx, 26.0F);
        lllp.bottomMargin = LoginChecker.dipToPx(ctx, 22.0F);
        ll_tab.setLayoutParams(lllp);
        ll_tab.setOrientation(LinearLayout.HORIZONTAL);

        // getMetrics fills dm in place with the default display's size, which is read through the
        // context cast to Activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);

        initButtons(ctx, dm.widthPixels / 5);

        ll_tab.addView(momentsButton);
        ll_tab.addView(weixinButton);
        ll_tab.addView(qqButton);
        ll_tab.addView(qzoneButton);
        ll_tab.addView(weiboButton);
        ll_tab.addView(copyButton);

        ll.addView(ll_tab);
        return ll;
    }

    /**
     * Each call replaces all six button fields, so it must run before the buttons are added to a
     * layout or given listeners. The Weibo item reuses the QQ images and starts GONE, and nothing
     * in this class makes it visible.
     */
    private void initButtons(Context context, int btnW) {
        momentsButton = createMenuItem(context, 67109007, 67109008, "朋友圈", btnW);
        weixinButton = createMenuItem(context, 67109005, 67109006, "微信好友", btnW);
        qqButton = createMenuItem(context, 67108999, 67109002, "QQ好友", btnW);
        qzoneButton = createMenuItem(context, 67109000, 67109001, "QQ空间", btnW);
        weiboButton = createMenuItem(context, 67108999, 67109002, "微博", btnW);
        weiboButton.setVisibility(View.GONE);
        copyButton = createMenuItem(context, 67109003, 67109004, "复制链接", btnW);
    }

    /**
     * One listener serves every button, the menu panel and the view itself. It dispatches by
     * reference equality, so the fields must hold the very views placed in the layout.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == momentsButton) {
                if (listener != null) {
                    listener.onMomentsClick();
                }
            } else if (v == weixinButton) {
                if (listener != null) {
                    listener.onWeixinClick();
                }
            } else if (v == qqButton) {
                if (listener != null) {
                    listener.onQqClick();
                }
            } else if (v == qzoneButton) {
                if (listener != null) {
                    listener.onQzoneClick();
                }
            } else if (v == weiboButton) {
                if (listener != null) {
                    listener.onWeiboClick();
                }
            } else if (v == copyButton) {
                if (listener != null) {
                    listener.onCopyClick();
                }
            } else if (v == ShareView.this) {
                if (listener != null) {
                    listener.onBackgroundClick();
                }
            }
        }
    };

    private void onEventsBound() {
    }

    private void initEvents() {
        Logger.log("ShareView", "initEvent entry!");
        momentsButton.setOnClickListener(clickListener);
        weixinButton.setOnClickListener(clickListener);
        qqButton.setOnClickListener(clickListener);
        qzoneButton.setOnClickListener(clickListener);
        weiboButton.setOnClickListener(clickListener);
        copyButton.setOnClickListener(clickListener);
        menuView.setOnClickListener(clickListener);
        ShareView.this.setOnClickListener(clickListener);

        onEventsBound();

        // This runs last; applyButtonFlags only hides buttons, so a flag can never reveal one.
        applyButtonFlags();
    }

    // hides every button whose bit is not set in buttonFlags
    private void applyButtonFlags() {
        if (!LoginChecker.hasFlag(buttonFlags, 1)) {
            momentsButton.setVisibility(View.GONE);
        }
        if (!LoginChecker.hasFlag(buttonFlags, 2)) {
            weixinButton.setVisibility(View.GONE);
        }
        if (!LoginChecker.hasFlag(buttonFlags, 4)) {
            qqButton.setVisibility(View.GONE);
        }
        if (!LoginChecker.hasFlag(buttonFlags,
                8)) {
            qzoneButton.setVisibility(View.GONE);
        }
        if (!LoginChecker.hasFlag(buttonFlags, 16)) {
            copyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the target up from one full own height below its resting place to that place, over
     * 200 ms.
     */
    private Animation getShowAnimation() {
        TranslateAnimation t = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        t.setInterpolator(new DecelerateInterpolator());
        t.setDuration(200);
        return t;
    }

    /**
     * Mirrors the show slide: it moves the target from its place down by its own height.
     */
    private Animation getHideAnimation() {
        TranslateAnimation t = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        t.setInterpolator(new DecelerateInterpolator());
        t.setDuration(200);
        return t;
    }

    private Animation getFadeInAnimation() {
        AlphaAnimation t = new AlphaAnimation(0, 1);
        t.setInterpolator(new DecelerateInterpolator());
        t.setDuration(200);
        return t;
    }

    private Animation getFadeOutAnimation() {
        AlphaAnimation t = new AlphaAnimation(1, 0);
        t.setInterpolator(new DecelerateInterpolator());
        t.setDuration(200);
        return t;
    }

    /**
     * The view itself always fades in, whatever showAnimation is.
     */
    private void showMenu(boolean showAnimation) {
        Logger.log("ShareView", "show entry!");

        if (showAnimation) {
            menuView.startAnimation(getShowAnimation());
            menuView.setVisibility(View.VISIBLE);
        }

        startAnimation(getFadeInAnimation());

        // 0x66 is an alpha of 102 out of 255, so the dimming is black at about 40 % opacity.
        setBackgroundColor(0x66000000);
    }

    /**
     * animating is set to true here and is reset only inside onAnimationEnd when hideListener is
     * non-null; with a null listener, every later call returns at once.
     */
    public void hideMenu(final HideListener hideListener) {
        if (animating) {
            return;
        }
        animating = true;
        Animation anim = getHideAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideListener != null) {
                    hideListener.onHidden();
                    animating = false;
                }
            }
        });
        // The menu is set to GONE right after its slide begins, while the whole view fades out and
        // drops its dim background; hideListener runs when the 200 ms slide ends.
        menuView.startAnimation(anim);
        menuView.setVisibility(View.GONE);

        startAnimation(getFadeOutAnimation());

        setBackgroundColor(Color.TRANSPARENT);
    }

    public void showLoading(String text) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start(text);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * This reports the spinner's own running state, not whether the overlay is visible.
     */
    public boolean isLoading() {
        return loadingView.isRunning();
    }

}
