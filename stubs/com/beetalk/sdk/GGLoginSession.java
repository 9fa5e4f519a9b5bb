// Stand-in for the sign-in SDK (a sign-in service, not rebuilt here): a sign-in with one provider,
// its state and token; the current session and the session of a bind.
package com.beetalk.sdk;

import android.content.Context;

import com.beetalk.sdk.cache.SharedPrefStorage;
import com.beetalk.sdk.data.AuthToken;

public class GGLoginSession {

    public enum SessionProvider { GUEST, GOOGLE, FACEBOOK }

    public interface SessionCallback {
        void onSessionProcessed(GGLoginSession session, Exception exception);
    }

    private static GGLoginSession currentSession;
    static GGLoginSession currentBindSession;

    final Context context;
    final String applicationId;
    final SessionProvider provider;
    final int requestCode;
    SessionStatus status;
    AuthToken token;
    int errorCode;
    SessionCallback callback;
    private SharedPrefStorage cache;

    private GGLoginSession(Builder builder) {
        context = builder.context;
        applicationId = builder.applicationId;
        provider = builder.provider;
        requestCode = builder.requestCode;
    }

    public static GGLoginSession getCurrentSession() { return currentSession; }

    public static void setCurrentSession(GGLoginSession session) { currentSession = session; }

    public static GGLoginSession getCurrentBindSession() { return currentBindSession; }

    /** Drops the current session and the cached token. */
    public static void clearSession() {
        if (currentSession != null && currentSession.cache != null) currentSession.cache.putToken(null);
        currentSession = null;
    }

    public SharedPrefStorage getCache() { return cache; }

    public void setCache(SharedPrefStorage cache) { this.cache = cache; }

    public SessionProvider getSessionProvider() { return provider; }

    public int getPlatform() { return provider.ordinal(); }

    public SessionStatus getSessionStatus() { return status; }

    public AuthToken getTokenValue() { return token; }

    public String getOpenId() { return token == null ? null : token.getOpenId(); }

    public int getRequestCode() { return requestCode; }

    public int getErrorCode() { return errorCode; }

    public static class Builder {
        private final Context context;
        private String applicationId;
        private String applicationKey;
        private AuthMode authMode;
        private SessionProvider provider;
        private int requestCode;

        public Builder(Context context) { this.context = context; }

        public Builder setApplicationId(String applicationId) { this.applicationId = applicationId; return this; }

        public Builder setApplicationKey(String applicationKey) { this.applicationKey = applicationKey; return this; }

        public Builder setAuthMode(AuthMode authMode) { this.authMode = authMode; return this; }

        public Builder setSessionProvider(SessionProvider provider) { this.provider = provider; return this; }

        public Builder setRequestCode(int requestCode) { this.requestCode = requestCode; return this; }

        public GGLoginSession build() { return new GGLoginSession(this); }
    }
}
