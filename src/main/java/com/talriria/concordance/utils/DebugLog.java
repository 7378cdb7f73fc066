/*
 * Gates debug and error logging: each call reaches android.util.Log only when verbose, its own
 * private flag or the emulator check is true, and otherwise returns 0 without logging.
 */
package com.talriria.concordance.utils;

import android.os.Build;
import android.util.Log;

public class DebugLog {
    
    public static boolean verbose = false;
    
    private static boolean debugEnabled = false;
    private static boolean errorEnabled = false;
    /**
     * Computed once, when the class loads.
     */
    private static boolean emulator = Build.PRODUCT.contains("sdk");

    public static int debug(String tag, String msg) {
        if (verbose || debugEnabled || emulator) {
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int error(String tag, String msg, Throwable tr) {
        if (verbose || errorEnabled || emulator) {
            return Log.e(tag, msg, tr);
        }
        return 0;
    }
}
