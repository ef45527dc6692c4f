/*
 * Process-wide singleton that loads drawables by numeric id from one resource pack through
 * ResLoader. It keeps the application context rather than the caller's. setBackground applies one
 * drawable, and setBackgroundSelector combines three into a state list.
 */
package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.res.ResLoader;

/** The pay screens' backgrounds, by numeric id from their resource pack. */
public class PayResources {

    private static final String PACK = "360sdk_res/res_690_6.dat";
    private static PayResources instance;
    private final Context context;

    private PayResources(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PayResources getInstance(Context context) {
        if (instance == null) {
            instance = new PayResources(context);
        }
        return instance;
    }

    public void setBackground(View view, int resId) {
        // The loaded drawable is set as returned; a null result leaves the view with no
        // background.
        view.setBackground(ResLoader.loadDrawable(context, PACK, resId));
    }

    /** otherResId: the disabled state. A missing drawable leaves that state out. */
    public void setBackgroundSelector(View view, int normalResId, int pressedResId, int otherResId) {
        StateListDrawable states = new StateListDrawable();
        // Order matters because StateListDrawable uses the first matching entry: pressed wins over
        // disabled, and the empty state set, added last, is the fallback that matches anything.
        add(states, new int[] {android.R.attr.state_pressed}, pressedResId);
        add(states, new int[] {-android.R.attr.state_enabled}, otherResId);
        add(states, new int[0], normalResId);
        view.setBackground(states);
    }

    private void add(StateListDrawable states, int[] state, int resId) {
        Drawable d = ResLoader.loadDrawable(context, PACK, resId);
        if (d != null) {
            states.addState(state, d);
        }
    }
}
