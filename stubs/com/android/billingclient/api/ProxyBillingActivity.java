// Stand-in for Google Play Billing's client: the activity that would show the store's buy screen; the stand-in store never hands out a buy intent, so it only closes.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
