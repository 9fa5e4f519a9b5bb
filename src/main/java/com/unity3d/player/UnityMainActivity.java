/*
 * Bridges the game engine to a login and payment SDK. Engine scripts call the public methods,
 * which set up a login or bind session and start it. The SDK reports back through
 * onSessionProcessed, which turns the session into a comma-separated string and sends it to the
 * engine as a login or bind result. isAutoLogin is shared state: it shapes that string and decides
 * whether a failure is reported. Activity results are split by request code between the payment
 * platform and the login SDK.
 */
package com.unity3d.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.beetalk.sdk.AuthMode;
import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.SessionStatus;
import com.beetalk.sdk.cache.SharedPrefStorage;
import com.beetalk.sdk.data.AuthToken;
import com.beetalk.sdk.helper.BBLogger;
import com.beetalk.sdk.networking.model.ChannelsReq;
import com.beetalk.sdk.networking.model.ChannelsResp;
import com.beetalk.sdk.networking.service.BillingService;
import com.garena.pay.android.GGAndroidPaymentPlatform;
import com.garena.pay.android.GGErrorCode;
import com.garena.pay.android.GGPayRequest;
import com.garena.pay.android.GGPayResponseCallback;
import com.garena.pay.android.data.GGPayment;
import com.garena.pay.android.data.TransactionInfo;
import com.garena.pay.android.data.TransactionStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityMainActivity extends UnityPlayerActivity implements GGLoginSession.SessionCallback {

	/**
	 * This is set in onCreate and cleared in onDestroy only if it still points to the instance
	 * being destroyed.
	 */
	public static UnityMainActivity currentActivity;

	/**
	 * This stays empty until onCreate copies the key from GameConfigs, so the login builders must
	 * run after onCreate.
	 */
	private String APP_SDK_KEY = "";

	private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_GUEST_LOGIN = 90;
	private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_DELETE_GUEST = 91;

	/**
	 * Starts true. Manual login and bind methods clear it. While it is true, LoginFail only logs
	 * and sends nothing to the scripts.
	 */
	private boolean isAutoLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// This is assigned before super.onCreate, so the reference exists while the base class
		// starts up.
		currentActivity = this;

		super.onCreate(savedInstanceState);

		UnityPlayer.UnitySendMessage("MsdkAndroid", "SetVersion", "1.0.28");
		UnityPlayer.UnitySendMessage("GameManager", "TrackInfoToServer", "launcher_msdk_init_start");

		GGPlatform.initialize(this);
		GGPlatform.setAppId("YOUR_APP_ID");
		GGPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.PRODUCTION);
		APP_SDK_KEY = GameConfigs.APP_SDK_KEY;
		GGPlatform.GGEnableDebugLog();

		UnityPlayer.UnitySendMessage("GameManager", "TrackInfoToServer", "launcher_msdk_init_finish");

		//get last login session 获取上次的登录回话，用于自动登录
		if( GGPlatform.getLastLoginSession(this)) {
			// The flag is set again because a manual login method may have cleared it earlier.
			// This resumed login then reports "1" and keeps its failures silent.
			isAutoLogin = true;
			GGPlatform.login(this, this);
			Log.e("activity","getLastLoginSession");
		}

		UnityPlayer.UnitySendMessage("GameManager","TrackInfoToServer","launcher_msdk_auto_login_finish");

	}

	//游客自动登录
	public void AutoGuestLogin() {
		// If the permission has to be requested, nothing starts here. The login is then started
		// later from onRequestPermissionsResult through GuestLogin, which clears isAutoLogin.
		if (requestExternalStoragePermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_GUEST_LOGIN)) {
			GGPlatform.initialize(
					new GGLoginSession.Builder(UnityMainActivity.this)
							.setApplicationId(GameConfigs.APP_SDK_ASSIGN_ID)
							.setApplicationKey(APP_SDK_KEY)
							.setAuthMode(AuthMode.LEGACY_ENABLED)
							.setSessionProvider(GGLoginSession.SessionProvider.GUEST).build());
			GGPlatform.login(UnityMainActivity.this, this);

		}
	}

	//游客登陆
	public void GuestLogin() {

		Log.e("activity", "GuestLogin");
		isAutoLogin = false;

		if (requestExternalStoragePermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_GUEST_LOGIN)) {
			GGPlatform.initialize(
					new GGLoginSession.Builder(UnityMainActivity.this)
							.setApplicationId(GameConfigs.APP_SDK_ASSIGN_ID)
							.setApplicationKey(APP_SDK_KEY)
							.setAuthMode(AuthMode.LEGACY_ENABLED)
							.setSessionProvider(GGLoginSession.SessionProvider.GUEST).build());
			GGPlatform.login(UnityMainActivity.this, this);

		}
	}

	//谷歌登陆
	public void GPLogin() {

		isAutoLogin = false;

		Log.e("activity", "GPLogin");

		// The Google request code lets handleActivityResult pass the sign-in result back to this
		// session.
		GGPlatform.initialize(
				new GGLoginSession.Builder(UnityMainActivity.this)
						.setApplicationId(GameConfigs.APP_SDK_ASSIGN_ID)
						.setApplicationKey(APP_SDK_KEY)
						.setAuthMode(AuthMode.LEGACY_ENABLED)
						.setSessionProvider(GGLoginSession.SessionProvider.GOOGLE)
						.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_GOOGLE_REQUEST_CODE)
						.build());
		GGPlatform.login(UnityMainActivity.this, this);
	}

	//FB登陆
	public void FBLogin() {

		isAutoLogin = false;

		Log.e("activity", "FBLogin");
		GGPlatform.initialize(
				new GGLoginSession.Builder(UnityMainActivity.this)
						.setApplicationId(GameConfigs.APP_SDK_ASSIGN_ID)
						.setApplicationKey(APP_SDK_KEY)
						.setAuthMode(AuthMode.LEGACY_ENABLED)
						.setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK)
						.setRequestCode(SDKConstants.DEFAULT_ACTIVITY_FACEBOOK_REQUEST_CODE)
						.build());
		GGPlatform.login(UnityMainActivity.this, UnityMainActivity.this);

	}

	//退出登录
	public void Logout() {

		Log.e("activity", "Logout");

		// If a guest token is cached, it becomes the current token again instead of the session
		// being cleared.
		if (GGLoginSession.getCurrentSession().getCache().getGuestToken() != null) {
			GGLoginSession.getCurrentSession().getCache().putToken(GGLoginSession.getCurrentSession().getCache().getGuestToken());
		} else {
			GGLoginSession.clearSession();
		}

	}

	//绑定FB
	public void BindFaceBook() {

		UnityPlayer.UnitySendMessage("Launcher", "Log", "BindFaceBook");

		isAutoLogin = false;

		// Bind sessions use OBTAIN_BIND_SESSION_REQUEST_CODE, so onSessionProcessed reports them
		// through BindSuccess rather than LoginSuccess.
		GGPlatform.initializeForBind(
				new GGLoginSession.Builder(UnityMainActivity.this)
						.setApplicationId(GameConfigs.APP_SDK_ASSIGN_ID)
						.setApplicationKey(APP_SDK_KEY)
						.setAuthMode(AuthMode.LEGACY_ENABLED)
						.setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK)
						.setRequestCode(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE)
						.build());
		GGPlatform.GGGetSessionForBind(UnityMainActivity.this, UnityMainActivity.this);
	}

	//绑定谷歌
	public void BindGoogle() {

		UnityPlayer.UnitySendMessage("Launcher", "Log", "BindGooGle");

		isAutoLogin = false;

		GGPlatform.initializeForBind(
				new GGLoginSession.Builder(UnityMainActivity.this)
						.setApplicationId(GameConfigs.APP_SDK_ASSIGN_ID)
						.setApplicationKey(APP_SDK_KEY)
						.setAuthMode(AuthMode.LEGACY_ENABLED)
						.setSessionProvider(GGLoginSession.SessionProvider.GOOGLE)
						.setRequestCode(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE)
						.build());
		GGPlatform.GGGetSessionForBind(UnityMainActivity.this, UnityMainActivity.this);
	}

	//获取当前登录平台
	public String GetCurrentPlatform() {

		Log.e("activity", "platform: " + GGLoginSession.getCurrentSession().getSessionProvider().toString());
		return GGLoginSession.getCurrentSession().getSessionProvider().toString();
	}

	public String GetPlatform(GGLoginSession session) {

		Log.e("activity", "platform: " + session.getSessionProvider().toString());
		return session.getSessionProvider().toString();
	}

	/**
	 * This requires a current session with a token, because the buyer id, token and platform are
	 * all read from it.
	 */
	public void GetShopItemList() {

		final GGPayment.GGPaymentBuilder reqBuilder = new GGPayment.GGPaymentBuilder();
		reqBuilder.setAppId(GameConfigs.APP_SDK_ASSIGN_ID)
				.setBuyerId(GGLoginSession.getCurrentSession().getTokenValue().getOpenId())
				.setToken(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken())
				.setPlatform(GGLoginSession.getCurrentSession().getPlatform())
				.setVirtualCurrencyName("Diamond")
				.setConvertGooglePlayPrices(true)
				.setRebateId(-1L);
		if (GameConfigs.GAME_LOCALE != null) {
			reqBuilder.setLocale(GameConfigs.GAME_LOCALE);
		}

		GGAndroidPaymentPlatform.getPaymentChannelList(this, reqBuilder.build(), new GGAndroidPaymentPlatform.GGPaymentOptionsCallback() {
			@Override
			public void onResultObtained(List<GGPayment.PaymentChannel> channelList, Exception error) {

				if (error == null && channelList != null && channelList.size() > 0) {

					String itemList = "";
					for (GGPayment.PaymentChannel platform : channelList) {
					}

					// Only the first channel's items are sent. Each item becomes
					// "id,name,price,points|", so two items give "1,Gem,0.99,10|2,Pack,4.99,60|".
					List<GGPayment.Denomination> items = channelList.get(0).getItems();
					for (GGPayment.Denomination item : items) {

						itemList += item.getItemId() + "," + item.getName() + "," + item.getPrice() + "," + item.getAppPoints() + "|";
					}
					UnityPlayer.UnitySendMessage("Launcher", "Log", itemList);

				}
			}
		});
	}

	public void StartGame() {
		UnityPlayer.UnitySendMessage("Launcher", "StartGame", "");
	}

	//获取权限
	private boolean requestExternalStoragePermission(int requestCode) {
		// If the rationale case applies, this only shows the toast and still returns true, so the
		// caller continues. It returns false only after asking for the permission, and the answer
		// then arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showExternalStorageUnavailToast(requestCode);
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
				return false;
			}
		}
		return true;
	}

	private void showExternalStorageUnavailToast(int requestCode) {
		Toast.makeText(this, R.string.external_storage_unavailable, Toast.LENGTH_LONG).show();
	}

	// ===================================================== SDK CALL BACK =======================================================

	//登录失败 call back
	private void LoginFail() {
		if (!isAutoLogin) {
			UnityPlayer.UnitySendMessage("MsdkAndroid", "LoginFail", "");
		}
		else {
			Log.e("activity", "自动登录失败");
		}
	}

	//登录成功 call back
	//userID,access_token,refresh_token,环境(sandbox/live),第三方平台,自动登录(1/0)
	private void LoginSuccess(String tokenString) {
		UnityPlayer.UnitySendMessage("MsdkAndroid", "LoginSuccess", tokenString);
	}

	//绑定成功 call back
	private void BindSuccess(String tokenString) {
		UnityPlayer.UnitySendMessage("MsdkAndroid", "AndroidBindSucc", tokenString);
	}

	public void BindUserOverSuccess() {

		// The bind session gets a SharedPrefStorage cache and becomes the current session, and its
		// token is stored so later reads of the current session use the bound account.
		GGLoginSession bindingSession = GGLoginSession.getCurrentBindSession();
		if (bindingSession != null) {
			bindingSession.setCache(new SharedPrefStorage(UnityMainActivity.this));
			GGLoginSession.setCurrentSession(bindingSession);
			GGLoginSession.getCurrentSession().getCache().putToken(bindingSession.getTokenValue());
		}
	}

	public void BindUserOverFail() {

		// The cached guest token becomes current again, but only if one exists.
		AuthToken guestToken = GGLoginSession.getCurrentSession().getCache().getGuestToken();
		if (guestToken != null) {
			GGLoginSession.getCurrentSession().getCache().putToken(guestToken);
		}
	}

	public void PrintStackTrace() {

		try {
			// An exception is thrown and caught here only so that the current call stack can be
			// logged.
			throw new Exception();
		}
		catch (Exception e) {
			Log.e("activity", " ==== " + Log.getStackTraceString(e));
		}
	}

	@Override
	public void onSessionProcessed(GGLoginSession session, Exception exception) {

		// The final false argument is passed on to Util.logSession unchanged.
		Util.logSession(UnityMainActivity.this, session, exception, false);

		// An exception always wins, so the session status is never checked when one is present.
		if (exception != null) {

			Log.e("exception", exception.toString());
			LoginFail();

		} else if (session != null && session.getSessionStatus() != SessionStatus.OPENING) {

			if (exception == null) {

				if (session.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE) {

					final String accessToken = session.getTokenValue().getAuthToken();
					String refreshToken = session.getTokenValue().getRefreshToken();
					String userID = session.getOpenId();
					// The request code set by the builder is what separates bind results from
					// login results below.
					int requestCode = session.getRequestCode();
					String sdkEnvironment =
							(GGPlatform.GGGetEnvironment() == SDKConstants.GGEnvironment.TEST) ? "sandbox" : "live";
					String autoLoginInfo = (isAutoLogin) ? "1" : "0";
					String platformType = GetPlatform(session);
					// An example result is "123,tokA,tokB,live,GOOGLE,0". "sandbox" appears only
					// when the environment is TEST, and the last field is "1" only for automatic
					// logins.
					String userInfo = userID + "," + accessToken + "," + refreshToken + "," + sdkEnvironment + ","
							+ platformType + "," + autoLoginInfo;

					// Sessions with the bind request code are reported as bind results. Every other
					// code is reported as a login.
					if (requestCode == SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE) {
						BindSuccess(userInfo);
					} else {
						LoginSuccess(userInfo);
					}

					//Set login platform type
					UnityPlayer.UnitySendMessage("MsdkAndroid", "SetLoginPlaformType", GetPlatform(session));

					if (!isAutoLogin) {

					} else {

					}


				} else if (session.getSessionStatus() == SessionStatus.CLOSED_WITH_ERROR
						|| session.getSessionStatus() == SessionStatus.CLOSED) {

					// The numeric error code is looked up as a GGErrorCode only for logging, and
					// failure handling is the same for CLOSED and CLOSED_WITH_ERROR.
					GGErrorCode errorCode = GGErrorCode.getErrorFromCode(session.getErrorCode());
					BBLogger.d("SessionStatus CLOSED_WITH_ERROR or CLOSED: " + session.getErrorCode() + " , " + errorCode.getStringValue());
					LoginFail();


				} else if (session.getSessionStatus() == SessionStatus.INSPECTION_WITH_ERROR) {

					BBLogger.d("SessionStatus.INSPECTION_WITH_ERROR");
					LoginFail();

				}

			} else {

				BBLogger.d("Exception: " + exception.getMessage());
				LoginFail();

			}

		} else {

			// This branch covers a null session and a session still in OPENING, and both count as
			// failures. Statuses not checked above send nothing to the engine.
			LoginFail();

		}

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

		// Only PAYMENT_REQUEST_ID goes to the payment platform. Every other code, including the
		// Google, Facebook and bind codes, goes to the login SDK.
		if (requestCode == GameConfigs.PAYMENT_REQUEST_ID) {
			GGAndroidPaymentPlatform.onActivityResult(data); //payment
		} else {
			GGPlatform.handleActivityResult(this, requestCode, resultCode, data); //login
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[], @NonNull int[] grantResults) {

		Log.e("activity", "onRequestPermissionsResult");

		switch (requestCode) {
			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_GUEST_LOGIN: {
				// If request is cancelled, the result arrays are empty.
				if (!(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// A denied or cancelled request, which gives an empty result array, shows the
					// toast. GuestLogin is still called after that, and it checks the permission
					// again.
					showExternalStorageUnavailToast(requestCode);
				}
				GuestLogin();
				break;
			}
			case PERMISSIONS_REQUEST_WRITE_EXTERNAL_DELETE_GUEST: {
				GGPlatform.GGResetGuest(this);
				break;
			}
		}
	}

	public void Purchase(int channel) {

		final GGPayment.GGPaymentBuilder reqBuilder = new GGPayment.GGPaymentBuilder();
		// Server and role ids are fixed at 0. The buyer, token and platform all come from the
		// current session, which must exist.
		reqBuilder.setAppId(GameConfigs.APP_SDK_ASSIGN_ID)
				.setBuyerId(GGLoginSession.getCurrentSession().getTokenValue().getOpenId())
				.setToken(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken())
				.setServerId(0)
				.setRoleId(0)
				.setPlatform(GGLoginSession.getCurrentSession().getPlatform());

		if (GameConfigs.GAME_LOCALE != null) {
			reqBuilder.setLocale(GameConfigs.GAME_LOCALE);
		}

		GGPayRequest request = new GGPayRequest();
		request.setClientPaymentRequest(reqBuilder.build());

		Map<String, String> params = ChannelsReq.toParams(this, request);
		BillingService.getProductItems(this, request, params).continueWith( new Continuation<ChannelsResp, Void>() {
			@Override
			public Void then(Task<ChannelsResp> task) {
				// A failed channel lookup ends quietly and sends nothing to the engine.
				if (task.isFaulted()) {
					return null;
				}
				// The first channel and its first item are always used, and the channel argument
				// passed to Purchase is not read here.
				GGPayment.PaymentChannel channel = task.getResult().getChannels().get(0);
				// The result arrives in mPayResponseCallback, and the activity result comes back
				// with PAYMENT_REQUEST_ID, so onActivityResult sends it to the payment platform.
				GGAndroidPaymentPlatform.processPaymentWithChannelItem(UnityMainActivity.this, reqBuilder.build(), mPayResponseCallback, channel.getItems().get(0), channel.getChannelId(), GameConfigs.PAYMENT_REQUEST_ID);
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	private GGPayResponseCallback mPayResponseCallback = new GGPayResponseCallback() {
		@Override
		public void onPaymentProcessed(TransactionStatus status, Exception error, TransactionInfo transactionInfo) {
			// Any status whose value is at least that of CLOSED_WITH_ERROR is reported only as the
			// text "CLOSED_WITH_ERROR".
			if (status.getValue() >= TransactionStatus.CLOSED_WITH_ERROR.getValue()) {
				UnityPlayer.UnitySendMessage("Launcher", "Log", "CLOSED_WITH_ERROR");
			} else {
				Map<String, String> result = new HashMap<>();
				result.put("status", status.toString());
				result.put("points", transactionInfo.getAppPoints().toString());
				result.put("txn_id", transactionInfo.getTransactionId());
				// The engine receives the map's toString, for example {status=..., points=...,
				// txn_id=...}, with keys in HashMap order.
				UnityPlayer.UnitySendMessage("Launcher", "Log", result.toString());
			}
		}
	};

	public void OpenSandBox(boolean isIn) {
		// Login and payment environments are switched together, and the login environment decides
		// whether results say "sandbox" or "live".
		if (isIn) {
			GGPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.TEST);
			GGAndroidPaymentPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.TEST);
		} else {
			GGPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.PRODUCTION);
			GGAndroidPaymentPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.PRODUCTION);
		}
	}

	@Override
	protected void onDestroy() { //unity销毁时调用
		UnityPlayer.UnitySendMessage("MsdkAndroid", "TA_APPEND", "");
		// The reference is cleared only when it still points here, so a newer instance that was
		// already registered is not removed.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}

}
