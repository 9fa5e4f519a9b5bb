// Stand-in for the sign-in SDK (a sign-in service, not rebuilt here): environments and the request
// codes of the sign-in screens.
package com.beetalk.sdk;

public class SDKConstants {

    public enum GGEnvironment { TEST, PRODUCTION }

    public static final int DEFAULT_ACTIVITY_GOOGLE_REQUEST_CODE = 56100;
    public static final int DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE = 56200;
    public static final int OBTAIN_BIND_SESSION_REQUEST_CODE = 56300;
}
