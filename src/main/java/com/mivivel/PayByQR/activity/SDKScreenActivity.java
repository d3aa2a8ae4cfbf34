/*
 * Base for every SDK screen. Each screen records itself as the SDK context on every resume and
 * listens for the close action only between onStart and onStop. Subclasses decide what closing
 * means through onCloseSDK.
 */
package com.mivivel.PayByQR.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.mivivel.PayByQR.PayByQRProperties;

/** An SDK screen that is the SDK context while in front and hears the SDK's close broadcast while started. */
public abstract class SDKScreenActivity extends DIMOBaseActivity {

    /**
     * One receiver per screen, created with the activity, so the same instance can be registered
     * in onStart and unregistered in onStop.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCloseSDK();
        }
    };

    /** Called on the SDK's close broadcast. */
    protected abstract void onCloseSDK();

    @Override
    protected void onStart() {
        super.onStart();
        // Local broadcasts stay inside this app's process. A screen that is stopped when the close
        // is sent misses it.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.mivivel.PayByQR.closeSDK"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so later resume code already sees this screen as the SDK
        // context, including a subclass's code after its super call.
        PayByQRProperties.setSDKContext(this);
        super.onResume();
    }
}
