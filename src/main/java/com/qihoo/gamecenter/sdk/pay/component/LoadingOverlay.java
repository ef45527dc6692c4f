package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.ProgressDialog;

/** The pay flows' modal loading overlay: one at a time, over the given activity. */
public enum LoadingOverlay {
    INSTANCE;

    private ProgressDialog dialog;

    public void show(Activity activity, String msg) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // its window is gone with its activity
            }
            dialog = null;
        }
    }
}
