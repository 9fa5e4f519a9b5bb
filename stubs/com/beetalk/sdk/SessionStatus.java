// Stand-in for the sign-in SDK (a sign-in service, not rebuilt here): where a session stands.
package com.beetalk.sdk;

public enum SessionStatus {
    OPENING, TOKEN_AVAILABLE, CLOSED, CLOSED_WITH_ERROR, INSPECTION_WITH_ERROR
}
