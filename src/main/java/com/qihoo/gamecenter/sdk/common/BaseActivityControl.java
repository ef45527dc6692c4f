package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** A page's part of the host activity's lifecycle; the host calls these from its own. */
public class BaseActivityControl {

    protected ActivityHost host;

    public BaseActivityControl(ActivityHost host) {
        this.host = host;
    }

    public void onCreateControl(Bundle bundle) {
    }

    public void onResumeControl() {
    }

    public void onPauseControl() {
    }

    public void onDestroyControl() {
    }

    /** An intent the host got while running (onNewIntent), e.g. a share app's answer. */
    public void onNewIntentControl(Intent intent) {
    }

    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
    }

    /** As an activity does: back closes the page. */
    public void onBackPressedControl() {
        ((Activity) host).finish();
    }
}
