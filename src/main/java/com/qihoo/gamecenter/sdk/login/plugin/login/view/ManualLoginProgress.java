/*
 * A vertical, centred spinner above a white label. start sets the label and marks the view
 * running, stop clears the mark, and isRunning reports it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner with a line of text under it, centred; shown while something loads. */
public class ManualLoginProgress extends LinearLayout {

    private final TextView text;
    private boolean running;

    public ManualLoginProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        addView(text);
    }

    /**
     * Only the label and the flag change here. Showing or hiding the view is left to the caller's
     * setVisibility, as the login page does.
     */
    public void start(String text) {
        this.text.setText(text);
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
