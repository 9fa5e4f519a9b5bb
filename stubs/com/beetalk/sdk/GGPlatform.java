// Stand-in for the sign-in SDK (a sign-in service, not rebuilt here). A guest signs in at once
// (the device's guest account, or a new one); Google and Facebook open their sign-in screen, whose
// answer comes back through handleActivityResult. Every answer reaches the session's callback on
// the main thread.
package com.beetalk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.beetalk.sdk.cache.SharedPrefStorage;
import com.beetalk.sdk.data.AuthToken;
import com.beetalk.sdk.helper.BBLogger;
import com.beetalk.sdk.helper.Helper;
import com.garena.pay.android.GGErrorCode;

import java.util.UUID;

public class GGPlatform {

    private static final int TOKEN_LIFETIME = 30 * 24 * 3600;

    private static String appId;
    private static SDKConstants.GGEnvironment environment = SDKConstants.GGEnvironment.PRODUCTION;

    /** The stand-in keeps nothing for the application: its state is in the sessions and their cache. */
    public static void initialize(Context applicationContext) { }

    /** Makes a sign-in session current, with the cache of the last sign-in. */
    public static void initialize(GGLoginSession session) {
        session.setCache(new SharedPrefStorage(session.context));
        GGLoginSession.setCurrentSession(session);
    }

    /** A bind session has no cache: only BindUserOverSuccess gives it one. */
    public static void initializeForBind(GGLoginSession session) { GGLoginSession.currentBindSession = session; }

    public static void setAppId(String id) { appId = id; }

    public static void GGSetEnvironment(SDKConstants.GGEnvironment env) { environment = env; }

    public static SDKConstants.GGEnvironment GGGetEnvironment() { return environment; }

    public static void GGEnableDebugLog() { BBLogger.debug = true; }

    /** Restores the cached token of the last sign-in as the current session; false when none is cached. */
    public static boolean getLastLoginSession(Context context) {
        AuthToken token = new SharedPrefStorage(context).getToken();
        if (token == null) return false;
        GGLoginSession session = new GGLoginSession.Builder(context).setApplicationId(appId)
                .setSessionProvider(token.getProvider()).build();
        session.token = token;
        initialize(session);
        return true;
    }

    public static void login(Activity activity, GGLoginSession.SessionCallback callback) {
        open(activity, GGLoginSession.getCurrentSession(), callback);
    }

    public static void GGGetSessionForBind(Activity activity, GGLoginSession.SessionCallback callback) {
        open(activity, GGLoginSession.currentBindSession, callback);
    }

    private static void open(Activity activity, GGLoginSession session, GGLoginSession.SessionCallback callback) {
        session.callback = callback;
        if (session.token != null) {
            answer(session, session.token.getExpiryTimestamp() > Helper.getTimeNow()
                    ? SessionStatus.TOKEN_AVAILABLE : SessionStatus.INSPECTION_WITH_ERROR);
        } else if (session.provider == GGLoginSession.SessionProvider.GUEST) {
            AuthToken guest = session.getCache().getGuestToken();
            signIn(session, guest != null ? guest : newToken(session.provider, null));
        } else {
            session.status = SessionStatus.OPENING;
            activity.startActivityForResult(new Intent("com.beetalk.sdk.SIGN_IN")
                    .putExtra("provider", session.provider.name())
                    .putExtra("app_id", session.applicationId)
                    .putExtra("environment", environment.name()), session.requestCode);
        }
    }

    /** The answer of a sign-in screen: RESULT_OK signs in, anything else closes the session. */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (GGLoginSession session : new GGLoginSession[]{GGLoginSession.currentBindSession, GGLoginSession.getCurrentSession()}) {
            if (session != null && session.status == SessionStatus.OPENING && session.requestCode == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    signIn(session, newToken(session.provider, UUID.randomUUID().toString()));
                } else {
                    session.errorCode = GGErrorCode.USER_CANCELLED.getCode();
                    answer(session, SessionStatus.CLOSED_WITH_ERROR);
                }
                return;
            }
        }
    }

    /** Forgets the device's guest account. */
    public static void GGResetGuest(Context context) { new SharedPrefStorage(context).putGuestToken(null); }

    private static AuthToken newToken(GGLoginSession.SessionProvider provider, String refreshToken) {
        return new AuthToken(provider, UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString(),
                refreshToken, Helper.getTimeNow() + TOKEN_LIFETIME);
    }

    private static void signIn(GGLoginSession session, AuthToken token) {
        session.token = token;
        if (session.getCache() != null) {
            session.getCache().putToken(token);
            if (session.provider == GGLoginSession.SessionProvider.GUEST) session.getCache().putGuestToken(token);
        }
        answer(session, SessionStatus.TOKEN_AVAILABLE);
    }

    private static void answer(final GGLoginSession session, SessionStatus status) {
        session.status = status;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                session.callback.onSessionProcessed(session, null);
            }
        });
    }
}
