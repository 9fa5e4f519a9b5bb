/*
 * Launches UnityMainActivity under Robolectric, calls it the way Android and the scripts do, and
 * reads what reaches the scripts from log lines tagged Unity. State outlives a single activity in
 * a test: the token cached in shared preferences and GGLoginSession's current session both carry
 * over. Relaunch tests rely on this. Every step that starts SDK work is followed by settle(), so
 * that background results and main-thread callbacks land before anything is asserted.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.cache.SharedPrefStorage;
import com.beetalk.sdk.data.AuthToken;
import com.beetalk.sdk.helper.Helper;
import com.beetalk.sdk.networking.CommonEventLoop;
import com.garena.pay.android.GGPayResponseCallback;
import com.garena.pay.android.data.TransactionInfo;
import com.garena.pay.android.data.TransactionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The activity as Android and the game's scripts drive it; what the scripts receive is checked. */
@RunWith(RobolectricTestRunner.class)
public class UnityMainActivityTest {

    /**
     * Granted or withheld per test; guest sign-in waits on this permission.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Kept so that a test can pause, stop and destroy the activity and then launch a new one.
     */
    private ActivityController<UnityMainActivity> controller;
    private UnityMainActivity activity;

    /** Messages to the scripts, as "Object.Method: message". */
    static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Each line is expected to begin with "Unity <- ". The prefix is cut off, leaving
        // "Object.Method: message".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg.substring("Unity <- ".length()));
        return messages;
    }

    /**
     * Returns the text after the prefix in the latest matching message, or null if none matches.
     * For example, "MsdkAndroid.LoginSuccess: id,…" with that prefix gives "id,…".
     */
    static String last(String prefix) {
        String found = null;
        for (String message : unity()) if (message.startsWith(prefix)) found = message.substring(prefix.length());
        return found;
    }

    /** Waits for the SDK's background thread, then runs the main looper. */
    static void settle() throws InterruptedException {
        // The latch opens only when the event loop reaches this task, so earlier queued work has
        // been taken up first if the loop runs tasks in order. Idling the main looper afterwards
        // runs the callbacks that work posted back.
        CountDownLatch idle = new CountDownLatch(1);
        CommonEventLoop.getInstance().post(idle::countDown);
        idle.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(boolean storageGranted) throws InterruptedException {
        // Granted before setup so that onCreate and the launch-time auto sign-in already see the
        // permission.
        if (storageGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        controller = Robolectric.buildActivity(UnityMainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** The player answers the screen that was opened last; returns its request code. */
    private int answerScreen(int resultCode) throws InterruptedException {
        // The screen last opened for a result; if none was opened this is null and the next line
        // fails. receiveResult delivers the answer to the activity's onActivityResult.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, new Intent());
        settle();
        return screen.requestCode;
    }

    /** Signs in as the device's guest; returns the open id. */
    private String guestLogin() throws InterruptedException {
        activity.GuestLogin();
        settle();
        return loginSuccess()[0];
    }

    private String[] loginSuccess() {
        // Comma-separated fields. The tests read [0] as the open id, [2] as "null" for a guest but
        // set for Google, [3] as live or sandbox, [4] as the platform, and [5] as "1" for an
        // automatic sign-in and "0" for a manual one.
        return last("MsdkAndroid.LoginSuccess: ").split(",");
    }

    private AuthToken cachedToken() {
        // Read straight from shared preferences, so it shows what the activity last stored.
        return new SharedPrefStorage(activity).getToken();
    }

    @Test
    public void launchReportsVersionAndInitialisation() throws Exception {
        // Without storage permission and with no cached token, launch sends only the version and
        // three tracking events, in this order. It sends no login message.
        start(false);
        assertEquals(List.of("MsdkAndroid.SetVersion: 1.0.28",
                "GameManager.TrackInfoToServer: launcher_msdk_init_start",
                "GameManager.TrackInfoToServer: launcher_msdk_init_finish",
                "GameManager.TrackInfoToServer: launcher_msdk_auto_login_finish"), unity());
    }

    @Test
    public void launchLogsTheCachedSessionInAgainAndAnExpiredOneFailsQuietly() throws Exception {
        start(true);
        String openId = guestLogin();
        // Destroying the activity leaves the cached guest token in place for the next launch.
        controller.pause().stop().destroy();

        // The relaunch signs in again from the cache: same open id, platform GUEST and auto flag
        // "1".
        start(true);
        String[] auto = loginSuccess();
        assertEquals(openId, auto[0]);
        assertEquals("GUEST", auto[4]);
        assertEquals("1", auto[5]);

        // Expiry one unit before now, so the cached Google token is already expired.
        new SharedPrefStorage(activity).putToken(new AuthToken(GGLoginSession.SessionProvider.GOOGLE,
                "expired", "token", "refresh", Helper.getTimeNow() - 1));
        // Cleared so that last() sees only this launch's messages. The expired token then produces
        // neither success nor failure, only the finish event.
        ShadowLog.clear();
        start(true);
        assertNull(last("MsdkAndroid.LoginSuccess: "));
        assertNull(last("MsdkAndroid.LoginFail: "));
        assertEquals("launcher_msdk_auto_login_finish", last("GameManager.TrackInfoToServer: "));
    }

    @Test
    public void guestLoginWithStorageGranted() throws Exception {
        start(true);
        guestLogin();
        String[] user = loginSuccess();
        // Exactly six fields. For a guest, field [2] is the literal text "null".
        assertEquals(6, user.length);
        assertEquals("null", user[2]);
        assertEquals("live", user[3]);
        assertEquals("GUEST", user[4]);
        assertEquals("0", user[5]);
        assertEquals("GUEST", last("MsdkAndroid.SetLoginPlaformType: "));
        assertEquals("GUEST", activity.GetCurrentPlatform());
        assertEquals("GUEST", activity.GetPlatform(GGLoginSession.getCurrentSession()));
    }

    @Test
    public void autoGuestLoginKeepsTheAutoFlag() throws Exception {
        start(true);
        activity.AutoGuestLogin();
        settle();
        // Unlike GuestLogin, which reports "0", this entry point reports the automatic flag "1".
        assertEquals("1", loginSuccess()[5]);
    }

    @Test
    public void guestLoginAsksForStorageAndSignsInOnTheAnswer() throws Exception {
        start(false);
        activity.GuestLogin();
        settle();
        // Without the permission, GuestLogin asks for storage and holds back the sign-in until the
        // answer arrives.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(last("MsdkAndroid.LoginSuccess: "));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Request code 90 is the answer to that request. Granting it lets the guest sign-in go
        // ahead, with no toast shown.
        activity.onRequestPermissionsResult(90, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals("GUEST", loginSuccess()[4]);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refusedStorageShowsTheToastAndStillSignsIn() throws Exception {
        start(false);
        activity.GuestLogin();
        settle();
        // After a refusal Android asks the app to explain itself.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // A denial while a rationale is due shows the storage-unavailable toast, yet the guest
        // sign-in still completes.
        activity.onRequestPermissionsResult(90, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(activity.getString(R.string.external_storage_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals("GUEST", loginSuccess()[4]);
    }

    @Test
    public void googleAndFacebookSignInThroughTheirScreens() throws Exception {
        start(true);
        activity.GPLogin();
        // Each platform's screen is recognised by its request code. An OK result with an empty
        // intent is enough here for the sign-in to finish.
        assertEquals(SDKConstants.DEFAULT_ACTIVITY_GOOGLE_REQUEST_CODE, answerScreen(Activity.RESULT_OK));
        String[] google = loginSuccess();
        assertEquals("GOOGLE", google[4]);
        // Google fills field [2], which stays "null" for a guest.
        assertNotEquals("null", google[2]);
        assertEquals("GOOGLE", last("MsdkAndroid.SetLoginPlaformType: "));

        activity.FBLogin();
        assertEquals(SDKConstants.DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE, answerScreen(Activity.RESULT_OK));
        assertEquals("FACEBOOK", loginSuccess()[4]);
        assertEquals("FACEBOOK", activity.GetCurrentPlatform());
    }

    @Test
    public void aCancelledScreenOrAFailedSessionSendsLoginFailOnlyAfterAManualSignIn() throws Exception {
        start(true);
        // A failed session before any manual sign-in, such as during auto-login, sends no
        // LoginFail.
        activity.onSessionProcessed(null, new Exception("while auto-login"));
        assertNull(last("MsdkAndroid.LoginFail"));

        activity.FBLogin();
        answerScreen(Activity.RESULT_CANCELED);
        // After FBLogin, a cancelled screen sends exactly one LoginFail and no success.
        assertEquals(1, unity().stream().filter(m -> m.startsWith("MsdkAndroid.LoginFail")).count());
        assertNull(last("MsdkAndroid.LoginSuccess: "));

        activity.onSessionProcessed(null, new Exception("network"));
        activity.onSessionProcessed(null, null);
        activity.GPLogin();
        activity.onSessionProcessed(GGLoginSession.getCurrentSession(), null); // still OPENING
        // Each later failure sends one more: an error, a null session without an error, and a
        // session still opening. That gives 1 + 3 = 4.
        assertEquals(4, unity().stream().filter(m -> m.startsWith("MsdkAndroid.LoginFail")).count());
    }

    @Test
    public void logoutGoesBackToTheGuestOrClearsTheSession() throws Exception {
        start(true);
        String guest = guestLogin();
        activity.GPLogin();
        answerScreen(Activity.RESULT_OK);
        activity.Logout();
        // Logging out of Google after a guest sign-in brings back the guest's cached token.
        assertEquals(guest, cachedToken().getOpenId());

        // With answer 91 given first, logging out of Facebook is expected to leave no cached token
        // and no current session, unlike the Google logout above.
        activity.onRequestPermissionsResult(91, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.FBLogin();
        answerScreen(Activity.RESULT_OK);
        activity.Logout();
        assertNull(cachedToken());
        assertNull(GGLoginSession.getCurrentSession());
    }

    @Test
    public void bindReportsAndBindUserOverSuccessMakesTheBoundSessionCurrent() throws Exception {
        start(true);
        guestLogin();
        activity.BindFaceBook();
        // Binding opens its screen under the bind request code. AndroidBindSucc reports FACEBOOK,
        // but the current platform stays GUEST until the scripts confirm.
        assertEquals(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE, answerScreen(Activity.RESULT_OK));
        String[] bound = last("MsdkAndroid.AndroidBindSucc: ").split(",");
        assertEquals("FACEBOOK", bound[4]);
        assertEquals("GUEST", activity.GetCurrentPlatform());

        // Confirmation makes the bound session current and caches it. The only Launcher message in
        // the whole run is the bind log.
        activity.BindUserOverSuccess();
        assertEquals("FACEBOOK", activity.GetCurrentPlatform());
        assertEquals(bound[0], cachedToken().getOpenId());
        assertEquals(List.of("Launcher.Log: BindFaceBook"), unity().stream().filter(m -> m.startsWith("Launcher")).toList());
    }

    @Test
    public void aFailedBindAfterAutoLoginAndBindUserOverFailRestoresTheGuestToken() throws Exception {
        start(true);
        String guest = guestLogin();
        controller.pause().stop().destroy();
        // This launch signs in as the guest from the cache, so the cancelled bind below sends a
        // single LoginFail.
        start(true);
        activity.BindGoogle();
        answerScreen(Activity.RESULT_CANCELED);
        assertEquals(1, unity().stream().filter(m -> m.startsWith("MsdkAndroid.LoginFail")).count());
        activity.BindGoogle();
        answerScreen(Activity.RESULT_OK);
        assertEquals("GOOGLE", last("MsdkAndroid.AndroidBindSucc: ").split(",")[4]);
        activity.GPLogin();
        answerScreen(Activity.RESULT_OK);

        // After a successful bind and a Google sign-in, BindUserOverFail restores the guest's
        // token.
        activity.BindUserOverFail();
        assertEquals(guest, cachedToken().getOpenId());
    }

    @Test
    public void shopListsTheFirstChannelsItems() throws Exception {
        start(true);
        guestLogin();
        activity.GetShopItemList();
        settle();
        // Each item of the first channel is written as id,name,price,amount and followed by "|",
        // including the last one.
        assertEquals("diamond_60,60 Diamonds,0.99,60|diamond_300,300 Diamonds,4.99,300|", last("Launcher.Log: "));
    }

    @Test
    public void purchaseOfTheFirstItemIsAnsweredUnpaid() throws Exception {
        start(true);
        guestLogin();
        activity.Purchase(0);
        settle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Purchase(0) opens the payment screen with the first item's id. An OK result with an
        // empty intent is logged as CLOSED_WITH_ERROR.
        assertEquals(GameConfigs.PAYMENT_REQUEST_ID, screen.requestCode);
        assertEquals("diamond_60", screen.intent.getStringExtra("item_id"));
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        assertEquals("CLOSED_WITH_ERROR", last("Launcher.Log: "));
    }

    @Test
    public void aPaidPurchaseIsReportedToTheScripts() throws Exception {
        start(true);
        // Reflection reaches the private payment callback so that a completed transaction can be
        // delivered without a screen.
        Field callback = UnityMainActivity.class.getDeclaredField("mPayResponseCallback");
        callback.setAccessible(true);
        ((GGPayResponseCallback) callback.get(activity)).onPaymentProcessed(TransactionStatus.COMPLETED, null,
                new TransactionInfo("txn-1", 60));
        String result = last("Launcher.Log: ");
        assertTrue(result, result.contains("txn_id=txn-1") && result.contains("points=60") && result.contains("status=COMPLETED"));
    }

    @Test
    public void sandboxSwitchesTheEnvironmentReported() throws Exception {
        start(true);
        // The switch changes field [3] for later sign-ins: sandbox while on, live after it is
        // turned off.
        activity.OpenSandBox(true);
        guestLogin();
        assertEquals("sandbox", loginSuccess()[3]);
        activity.OpenSandBox(false);
        guestLogin();
        assertEquals("live", loginSuccess()[3]);
    }

    @Test
    public void startGameStackTraceAndDestroy() throws Exception {
        start(false);
        activity.StartGame();
        // StartGame sends its message with empty text. PrintStackTrace writes under tag activity a
        // trace that names itself, and destroy ends with an empty TA_APPEND.
        assertEquals("Launcher.StartGame: ", unity().get(unity().size() - 1));
        activity.PrintStackTrace();
        assertTrue(ShadowLog.getLogsForTag("activity").get(0).msg.contains("UnityMainActivity.PrintStackTrace"));
        controller.pause().stop().destroy();
        assertEquals("MsdkAndroid.TA_APPEND: ", unity().get(unity().size() - 1));
    }

    @Test
    public void permissionAnswer91ResetsTheGuest() throws Exception {
        start(true);
        String first = guestLogin();
        // A denied answer to request 91 makes the next guest sign-in produce a different open id.
        activity.onRequestPermissionsResult(91, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotEquals(first, guestLogin());
    }
}
