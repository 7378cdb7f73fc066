package com.talriria.concordance.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Fires when the device has restarted, which clears every alarm, and starts
 * {@link ForegroundService} so that the daily verse alarm is set again.
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * The service must call startForeground soon after this start, or the system stops it with an
     * error.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // From Android 8 a receiver may start a service only in the foreground.
        ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class));
    }
}
