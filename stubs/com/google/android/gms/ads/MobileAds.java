// Stand-in for Google Mobile Ads (not served here): with the other files of this package it lets
// the app's ad code run. It loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /**
     * There is nothing to set up, so initialization completes at once.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back before returning, unlike the SDK, which reports later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
