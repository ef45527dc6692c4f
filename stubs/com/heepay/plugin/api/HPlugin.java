/*
 * Stand-in for the Heepay pay plugin (a billing service, not served here): pay opens the plugin's
 * pay screen for a result, and the screen answers the calling activity unpaid: RESULT_CANCELED.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HPlugin {

    public static final int REQUEST_CODE = 0x4850;

    /** params: "tokenId,agentId,billId,payType". */
    public static void pay(Activity activity, String params) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The plugin's pay screen. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
