/*
 * Drives one inflated menu-item view. bindView fills its icon, title and red dot from a MenuItem
 * and forwards clicks to the listener. Layout goes through applyBounds, which copies a rectangle
 * into the bounds field and turns it into left-aligned FrameLayout params. The stored left edge
 * and the last stored offset then drive slide-and-fade show and hide animations. bindView must run
 * first, since the layout and show methods return early while rootView is null.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.gamecenter.sdk.common.res.ResLoader;
import com.qihoo.gamecenter.sdk.suspend.data.AccountManager;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.log.StatReporter;
import com.qihoo.gamecenter.sdk.suspend.model.menu.MenuIconInfo;
import com.qihoo.gamecenter.sdk.suspend.resource.ResIds;
import com.qihoo.gamecenter.sdk.suspend.storage.FuliManager;
import com.qihoo.gamecenter.sdk.support.image.ImageLoader;

import java.util.HashMap;

public class MenuItemView {
	
	/**
	 * getBounds hands out this live object, so the owner edits it in place and then passes the
	 * same rect back to applyBounds, where the copy changes nothing.
	 */
	private final Rect bounds = new Rect();
	private MenuActionListener.MenuItem item = null;
	private MenuActionListener clickListener = null;
	private Context context = null;
	private View rootView = null;
	private ImageView iconView = null;
	private ImageView redPointView = null;
	private TextView titleView = null;
	/**
	 * Set only while a hide animation runs; it blocks a second hide until onAnimationEnd clears
	 * it.
	 */
	private boolean animating = false;
	/**
	 * Absolute x where left-side animations start and end; showFromLeft and hideToLeft subtract
	 * bounds.left to get a relative shift.
	 */
	private int animLeftOffset = 0;
	/**
	 * Used as a relative x shift as it stands, with no subtraction.
	 */
	private int animRightOffset = 0;

	/**
	 * Fades from 1 to 0 while sliding by offset pixels over 300 ms, then sets the view GONE at the
	 * end.
	 */
	private void animateHide(int offset) {
		if (rootView == null) {
			return;
		}
		// Only a visible view is hidden, so hiding a GONE or INVISIBLE item does nothing.
		if (rootView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (animating) {
	    	return;
	    }
		animating = true;
		
		// Cancels any running show animation, including its fillAfter transform, before the hide
		// starts.
		rootView.clearAnimation();
		Logger.d("MenuItemView", "mAniLeftOffset=" + animLeftOffset + " xOffset=" + offset + " left=" + bounds.left + " right=" + bounds.right + " top=" + bounds.top + " bottom=" + bounds.bottom);
		
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f); 

        alpha.setDuration(300L); 

        TranslateAnimation move = new TranslateAnimation(0.0f, offset, 0.0f, 0.0f);
 
        move.setInterpolator(new DecelerateInterpolator());

        move.setDuration(300L);
 
        AnimationSet animationSet = new AnimationSet ( false );

        animationSet.addAnimation(alpha);
 
        animationSet.addAnimation(move);
        
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation arg0) {
            	
            	// The set has no fillAfter, so the view would jump back to its laid-out position;
            	// setting GONE here keeps it hidden at the end.
            	rootView.setVisibility(View.GONE);
            	animating = false;
            }

            public void onAnimationRepeat(Animation arg0) {
            }
 
            public void onAnimationStart(Animation arg0) {
            }

        });
        
        rootView.setVisibility(View.VISIBLE);
        rootView.startAnimation(animationSet);
	}
	
	/**
	 * Rejects null input and empty rects, copies the rect, then sizes the view from it. Only
	 * leftMargin is set, so a rect of left 70 and right 125 gives a 55 px wide view at x 70,
	 * pinned to the top.
	 */
	private void applyBounds(Rect vars) {
		if (null == rootView || null == vars || null == bounds) {
			return;
		}
		if (vars.width() <= 0 || vars.height() <= 0) {
			return;
		}
		bounds.left = vars.left;
		bounds.right = vars.right;
		bounds.top = vars.top;
		bounds.bottom = vars.bottom;
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(bounds.width(), bounds.height(), Gravity.LEFT | Gravity.TOP);
		param.leftMargin = bounds.left;
		rootView.setLayoutParams(param);
	}
	
	/**
	 * Fades from 0 to 1 while sliding from offset back to 0 over 500 ms. The overshoot
	 * interpolator carries the view slightly past its place before it settles, and fillAfter holds
	 * the final state.
	 */
	private void animateShow(int offset) {
		if (null == rootView) {
			return;
		}
		
		rootView.clearAnimation();
		Logger.d("MenuItemView", "mAniLeftOffset=" + animLeftOffset + " xOffset=" + offset + " left=" + bounds.left + " right=" + bounds.right + " top=" + bounds.top + " bottom=" + bounds.bottom);
		
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f); 
        alpha.setDuration(500L);
		
		TranslateAnimation move = new TranslateAnimation(offset, 0.0f, 0.0f, 0.0f);
		
		move.setInterpolator(new OvershootInterpolator());
		move.setDuration(500L);
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alpha);
		animationSet.addAnimation(move);
		animationSet.setFillAfter(true);
		
		rootView.setVisibility(View.VISIBLE);
		rootView.startAnimation(animationSet);
		
		/*report start*/
		if (null != this.item && null != this.item.tag && this.item.tag instanceof MenuIconInfo) {
			String pack_name = ((MenuIconInfo) this.item.tag).getPackageName();
    		if (!TextUtils.isEmpty(pack_name)) {
    			String event_id = "360FloatSdk_showicon_".concat(String.valueOf(pack_name));
    			StatReporter.report(event_id, context.getPackageName(), context);
            }
    	}
    	/*report end*/
	}
	
	private void showFromLeft() {
		// Converts the absolute start x into a shift: with animLeftOffset 8 and bounds.left 70,
		// the view starts 62 px to the left, at x 8.
		animateShow(animLeftOffset - bounds.left);
	}
	
	private void showFromRight() {
		animateShow(animRightOffset);
	}
	
	/**
	 * Returns the live rect rather than a copy; resetView and the layout methods write into the
	 * same object.
	 */
	public Rect getBounds() {
		return bounds;
	}
	
	/**
	 * If context, menuItem or rootView is null, the method returns and leaves any earlier binding
	 * in place.
	 */
	public void bindView(Context context, View rootView, 
			MenuActionListener.MenuItem menuItem,
			MenuActionListener listener) {
		if (null == context) {
			return;
		}
		if (null == menuItem) {
			return;
		}
		if (null == rootView) {
			return;
		}
		this.context = context;
		this.clickListener = listener;
		this.item = menuItem;
		
		this.rootView = rootView;
		this.iconView = (ImageView) this.rootView.findViewById(ResIds.menuItemIcon);
		this.redPointView = (ImageView) this.rootView.findViewById(ResIds.menuItemRedPoint);
		this.titleView = (TextView) this.rootView.findViewById(ResIds.menuItemTitle);
        // Local items always show the bundled drawable from the resource pack and ignore iconUrl
        // and iconResId.
        if (menuItem.local) {
            Drawable iconDrawable = ResLoader.loadDrawable(this.context, "360sdk_res/res_690_5.dat", 67108973);
            if (null != iconDrawable) {
                iconView.setImageDrawable(iconDrawable);
            }
        } else {
            String iconUrl = this.item.iconUrl;
            int resId = menuItem.iconResId;
            Logger.d("MenuItemView", "[ImageLoader]" + " imageUrl=" + this.item.iconUrl + ", defaultResId=" + resId+",menuText="+this.item.title);
            // iconResId is passed for all three default-image arguments of displayImage.
            ImageLoader.getInstance(this.context).displayImage(iconView, iconUrl, resId, resId, resId);
        }
		
		// An empty title leaves whatever text the layout already has.
		if (!TextUtils.isEmpty(this.item.title)) {
			titleView.setText(this.item.title);
		}
		// -1 is the "no colour" sentinel from MenuItem's default.
		if (this.item.titleColor != -1) {
			titleView.setTextColor(this.item.titleColor);
		}
		this.rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is read when the click happens, so a null listener makes clicks do
                // nothing.
                if (clickListener != null) {
                    Logger.d("MenuItemView", "menuIconClick"+item.iconUrl+"，menuText=" + item.title);
                    clickListener.onMenuItemClick(item);
                }
            }
        });
		
		showRedPointIfUnread();
	}
	
	/**
	 * Copies the rect without updating layout params, and, unlike applyBounds, accepts an empty
	 * rect.
	 */
	public void setBounds(Rect vars) {
		if (null == vars) {
			return;
		}
		if (null == bounds) {
			return;
		}
		bounds.left = vars.left;
		bounds.right = vars.right;
		bounds.top = vars.top;
		bounds.bottom = vars.bottom;
	}
	
	/**
	 * Repeats applyBounds' checks so that no offset is stored for a rejected rect. The offset and
	 * bounds must be set before showFromLeft, which reads both.
	 */
	public void layoutAndShowFromLeft(Rect vars, int offset) {
		if (null == rootView) {
			return;
		}
		if (null == vars) {
			return;
		}
		if (null == bounds) {
			return;
		}
		if (vars.width() <= 0 || vars.height() <= 0) {
			return;
		}
		this.animLeftOffset = offset;
		applyBounds(vars);
		showFromLeft();
	}
	
	/**
	 * Stops any running animation, then sets the requested visibility directly.
	 */
	public void setVisibilityState(int visible) {
		if (null == rootView) {
			return;
		}
		rootView.clearAnimation();
		rootView.setVisibility(visible);
	}
	
	/**
	 * An unbound item reports GONE.
	 */
	public int getVisibilityState() {
		if (null == rootView) {
			return View.GONE;
		}
		return rootView.getVisibility();
	}
	
	/**
	 * Same as layoutAndShowFromLeft but without animation, so the view keeps its current
	 * visibility.
	 */
	public void placeLeft(Rect vars, int offset) {
		if (null == rootView) {
			return;
		}
		if (null == vars) {
			return;
		}
		if (null == bounds) {
			return;
		}
		if (vars.width() <= 0 || vars.height() <= 0) {
			return;
		}
		this.animLeftOffset = offset;
		applyBounds(vars);
	}
	
	/**
	 * Slides back toward the stored absolute x, using the same subtraction as showFromLeft.
	 */
	public void hideToLeft() {
		animateHide(animLeftOffset - bounds.left);
	}
	
	public void layoutAndShowFromRight(Rect vars, int offset) {
		if (null == rootView) {
			return;
		}
		if (null == vars) {
			return;
		}
		if (null == bounds) {
			return;
		}
		if (vars.width() <= 0 || vars.height() <= 0) {
			return;
		}
		this.animRightOffset = offset;
		applyBounds(vars);
		showFromRight();
	}
	
	public void hideToRight() {
		animateHide(animRightOffset);
	}
	
	public void placeRight(Rect vars, int offset) {
		if (null == rootView) {
			return;
		}
		if (null == vars) {
			return;
		}
		if (null == bounds) {
			return;
		}
		if (vars.width() <= 0 || vars.height() <= 0) {
			return;
		}
		this.animRightOffset = offset;
		applyBounds(vars);
	}
	
	/**
	 * Can only hide the dot, never show it; items with no notice id are left alone. A tag that is
	 * not a MenuIconInfo throws on the cast, and the exception is caught and logged.
	 */
	public void hideRedPointIfRead() {
		try {
			if (null != redPointView && null != this.item) {
				if (null != this.item.tag) {
					MenuIconInfo info = (MenuIconInfo) this.item.tag;
					if (null != info && !TextUtils.isEmpty(info.getNoticeId())) {
						// The unread key is "qlocal_" plus the package name, "_", the notice id
						// and the current user id appended with no separator.
						boolean unread = FuliManager.isUnread(context, "qlocal_" + info.getPackageName() + "_" + info.getNoticeId() + AccountManager.getInstance(context).getUserId());
						if (!unread) {
							redPointView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("MenuItemView", e);
		}
	}
	
	/**
	 * Zeroes the shared bounds and sets the view GONE; it does not stop a running animation.
	 */
	public void resetView() {
		if (null == rootView) {
			return;
		}
		if (null == bounds) {
			return;
		}
		bounds.left = 0;
		bounds.right = 0;
		bounds.top = 0;
		bounds.bottom = 0;
		rootView.setVisibility(View.GONE);
	}
	
	/**
	 * INVISIBLE counts as hidden as well as GONE.
	 */
	public boolean isHidden() {
		if (null == rootView) {
			return true;
		}
		return (rootView.getVisibility() != View.VISIBLE);
	}
	
	/**
	 * Uses the same key and checks as hideRedPointIfRead, but only shows the dot. Each call that
	 * finds the notice unread reports both a per-package event and a total event.
	 */
	public void showRedPointIfUnread() {
		try {
			if (null != redPointView && null != this.item) {
				if (null != this.item.tag) {
					MenuIconInfo info = (MenuIconInfo) this.item.tag;
					if (null != info && !TextUtils.isEmpty(info.getNoticeId())) {
						boolean unread = FuliManager.isUnread(context, "qlocal_" + info.getPackageName() + "_" + info.getNoticeId() + AccountManager.getInstance(context).getUserId());
						if (unread) {
							redPointView.setVisibility(View.VISIBLE);
							// 上报事件
							if(context!=null){
								HashMap<String,String> map=new HashMap<String, String>();
								map.put("iconurl",this.item.iconUrl);
								String eventId="360sdk_support_floaticon_red_point_item_"+info.getPackageName();
								EventReporter.report(this.context,eventId,map);
								EventReporter.report(this.context,"360sdk_support_floaticon_red_point_total",map);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("MenuItemView", e);
		}
	}
	
}
