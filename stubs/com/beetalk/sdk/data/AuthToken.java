// Stand-in for the sign-in SDK (a sign-in service, not rebuilt here): a signed-in player's token.
package com.beetalk.sdk.data;

import com.beetalk.sdk.GGLoginSession;

public class AuthToken {

    private final GGLoginSession.SessionProvider provider;
    private final String openId;
    private final String authToken;
    private final String refreshToken;
    private final int expiryTimestamp;

    public AuthToken(GGLoginSession.SessionProvider provider, String openId, String authToken,
                     String refreshToken, int expiryTimestamp) {
        this.provider = provider;
        this.openId = openId;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        this.expiryTimestamp = expiryTimestamp;
    }

    public GGLoginSession.SessionProvider getProvider() { return provider; }

    public String getOpenId() { return openId; }

    public String getAuthToken() { return authToken; }

    public String getRefreshToken() { return refreshToken; }

    /** In the seconds of Helper.getTimeNow. */
    public int getExpiryTimestamp() { return expiryTimestamp; }
}
