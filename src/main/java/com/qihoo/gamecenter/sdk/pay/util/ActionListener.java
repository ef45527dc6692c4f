package com.qihoo.gamecenter.sdk.pay.util;

import android.view.View;

/** An action of a pay view or dialog (0xff05: close the pay page and go back). */
public interface ActionListener {
    void onAction(int action, View button, Object... args);
}
