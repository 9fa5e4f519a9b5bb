/*
 * Shared constants for the activity: SDK key and app id strings, the request code that routes
 * payment results, notification ids and the game locale.
 */
package com.unity3d.player;

import java.util.Locale;

public class GameConfigs {

    public static final String PAYMENT_KEY = "YOUR_PAYMENT_KEY";
    public static final String APP_SDK_KEY = "YOUR_APP_SDK_KEY";
    public static final String APP_SDK_KEY_TEST = "YOUR_APP_SDK_KEY_TEST";
    public static final String APP_SDK_ASSIGN_ID = "YOUR_APP_ID";

    // Push Sdk Keys
    public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
    public static final String PUSH_POST_KEY  = "YOUR_PUSH_POST_KEY";

    /**
     * onActivityResult compares request codes with this value to send results to the payment
     * platform.
     */
    public static final int PAYMENT_REQUEST_ID = 4658;

    public static final int LOCAL_NOTIFICATION_ID = 11281;
    public static final int LOCAL_NOTIFICATION_ID_2 = 11282;

    /**
     * This field is not final, so callers check it for null before applying it to payment
     * requests.
     */
    public static Locale GAME_LOCALE = new Locale("en","SG");
}
