/*
 * Holds the string name of a custom permission for push notification token updates.
 */
package com.briberix.game.cftp;

public final class Manifest {
    public static final class permission {
        public static final String PUSH_NOTIFICATION_TOKEN_UPDATE="com.briberix.game.cftp.permission.PUSH_NOTIFICATION_TOKEN_UPDATE";
    }
}
