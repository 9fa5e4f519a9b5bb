// Stand-in for the sign-in SDK (a sign-in service, not rebuilt here): its log, debug lines only
// once GGPlatform.GGEnableDebugLog has been called.
package com.beetalk.sdk.helper;

import android.util.Log;

public class BBLogger {

    private static final String TAG = "beetalk-sdk";
    public static boolean debug;

    public static void d(String message) {
        if (debug) Log.d(TAG, message);
    }

    public static void e(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
