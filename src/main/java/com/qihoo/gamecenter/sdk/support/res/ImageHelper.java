/*
 * Builds ImageView pictures that change with the view's state, loading each drawable by id from
 * one resource pack file. A single shared instance keeps the application context that every load
 * uses.
 */
package com.qihoo.gamecenter.sdk.support.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.res.ResLoader;

/** Images of the SDK's resource pack, by numeric id (ResLoader). */
public class ImageHelper {

    private static final String PACK = "360sdk_res/res_690_5.dat";
    private static ImageHelper instance;

    private final Context context;

    private ImageHelper(Context context) {
        this.context = context;
    }

    public static synchronized ImageHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the shared instance
            // does not hold an Activity alive.
            instance = new ImageHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Shows normalId, pressedId while pressed and selectedId while selected. */
    public void setStateImage(ImageView view, int normalId, int pressedId, int selectedId) {
        StateListDrawable images = new StateListDrawable();
        addState(images, android.R.attr.state_pressed, pressedId);
        addState(images, android.R.attr.state_selected, selectedId);
        // The normal image goes last with an empty state set, which matches any state.
        // StateListDrawable uses the first entry that matches, so if this came first it would hide
        // the pressed and selected images.
        addState(images, 0, normalId);
        view.setImageDrawable(images);
    }

    private void addState(StateListDrawable images, int state, int id) {
        Drawable image = ResLoader.loadDrawable(context, PACK, id);
        // A drawable that fails to load is left out, so its state falls through to a later entry
        // that matches.
        if (image != null) {
            // State 0 marks the catch-all entry and becomes an empty state array.
            images.addState(state == 0 ? new int[0] : new int[]{state}, image);
        }
    }
}
