// Stand-in for Google Mobile Ads (not served here): a banner's height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int height;

    AdSize(int height) {
        this.height = height;
    }

    /**
     * A standard banner's height for the given width.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Always 50 dp whatever the width, unlike the SDK.
        return new AdSize(50);
    }

    public int getHeight() {
        return height;
    }
}
