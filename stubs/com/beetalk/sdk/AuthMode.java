// Stand-in for the sign-in SDK (a sign-in service, not rebuilt here): how a session signs in.
package com.beetalk.sdk;

public enum AuthMode {
    LEGACY_ENABLED
}
