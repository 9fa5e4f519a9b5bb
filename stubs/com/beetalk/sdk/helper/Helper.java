// Stand-in for the sign-in SDK (a sign-in service, not rebuilt here): the clock of its tokens.
package com.beetalk.sdk.helper;

public class Helper {

    /** Seconds since the epoch, the unit of AuthToken's expiry. */
    public static int getTimeNow() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
