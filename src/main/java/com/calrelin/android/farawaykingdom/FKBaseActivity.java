/*
 * Hosts the native game engine and connects it to the Android platform services it uses. The
 * static block loads the native libraries, the constructor builds the message handlers around one
 * shared PlatformContext, and onCreate shows the GL view, pushes version, language and time zone
 * into native config, and starts in-app billing, Facebook, WayiSDKManager and AppsFlyer. The
 * engine calls in through the IABManager, IFacebookManager, IWAManager and NotiSender methods, and
 * results go back through DirectorJNI.enqueuePlatformEvent as an event name plus a JSON payload.
 * Wayi and notice web view requests are posted as Messages to handlers instead of running in
 * place. Billing state is shared by the setup callback, a background inventory thread and the
 * purchase and consume callbacks.
 */
package com.calrelin.android.farawaykingdom;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.calrelin.android.engine.AppConfigsJNI;
import com.calrelin.android.engine.DCEngineMsgHandler;
import com.calrelin.android.engine.DirectorJNI;
import com.calrelin.android.engine.IABManager;
import com.calrelin.android.engine.IFacebookManager;
import com.calrelin.android.engine.IWAManager;
import com.calrelin.android.engine.NotiSender;
import com.calrelin.android.engine.PlatformContext;
import com.calrelin.android.engine.SDCardManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnotro.fk2.R;
import com.velnotro.wayilib.classdef.LoginResponseData;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.object.CallbackListener;
import com.velnotro.wayisdk.model.WayiSDKManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.fmod.FMOD;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as every engine-facing manager in onCreate, so one instance serves
 * billing, Facebook, Wayi and notification calls from native code.
 */
public class FKBaseActivity extends Activity implements IABManager, IFacebookManager, IWAManager, NotiSender {

	static {
		// Runs once when the class is initialised, before any instance exists: the FMOD library is
		// loaded before the game library, and LauncherJNI.launch runs after both are loaded.
		System.loadLibrary("fmodL");
		System.loadLibrary("kingdom");
		LauncherJNI.launch();
	}

	/**
	 * Shared with every handler, the GL view and every DirectorJNI call. Its manager fields stay
	 * unset until onCreate assigns them.
	 */
	private PlatformContext plCtx = new PlatformContext();

	/**
	 * Runs before onCreate, so the handlers and FMOD are ready before any lifecycle callback. Each
	 * handler is built with the default Handler constructor, so it binds to the looper of the
	 * thread that constructs the activity.
	 */
	public FKBaseActivity() {
		plCtx.dceMsgHandler = new DCEngineMsgHandler(plCtx, this);
		mGeneralFKMsgHandler = new GeneralFKMsgHandler(plCtx, this);

		// Billing starts as not ready. Only a successful setup callback sets this to true, either
		// the one from onCreate or the retry in onResume.
		iabSetupDone = false;
		iabPurchases = new HashMap<String, Purchase>();

		mWayiLogicHandler = new WayiLogicHandler(plCtx, this);
		mNoticeWebViewHandler = new NoticeWebViewHandler(plCtx, this);

		FMOD.init(this);
	}

	/** Android 2.3. */
	public static final int ANDROID_BUILD_GINGERBREAD = 9;

	/** Value of ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE. */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	public static int FKMSG_PASTE_INTO_CLIPBOARD = 5;

	/** The correspond activity handler. */
	private GeneralFKMsgHandler mGeneralFKMsgHandler;

	/** IAB: handle onActivityResult */
	private boolean iabSetupDone;
	/**
	 * Purchases completed in this session, keyed by SKU. A second purchase of the same SKU
	 * replaces the first. Entries are removed only after a successful consume, and consumePurchase
	 * falls back to this map when the inventory lacks the SKU.
	 */
	private HashMap<String, Purchase> iabPurchases;

	/**
	 * Returns the shared array itself. Positions in it are the product indices used by
	 * getPriceTag, getProductID, getProductPrice and getProductIndex.
	 */
	static String[] getProductIds()
	{
		return productIds;
	}

	/**
	 * Order matters: the seven cash items take indices 0 to 6, the beginner pack takes 7 and the
	 * subscription pack takes 8. requestProductData queries exactly these SKUs, so reordering
	 * changes what every index means.
	 */
	static final String[] productIds = new String [] {
		"com.velnotro.fk2.android.inapp.cash1",
		"com.velnotro.fk2.android.inapp.cash2",
		"com.velnotro.fk2.android.inapp.cash3",
		"com.velnotro.fk2.android.inapp.cash4",
		"com.velnotro.fk2.android.inapp.cash5",
		"com.velnotro.fk2.android.inapp.cash6",
		"com.velnotro.fk2.android.inapp.cash7",

		"com.velnotro.fk2.android.beginner.pack1",
		"com.velnotro.fk2.android.subscription.pack1",
	};

	static final String[] testPurchaseIds = new String [] {
		"android.test.purchased",
		"android.test.purchased",
		"android.test.purchased",
		"android.test.purchased",
		"android.test.purchased",
		"android.test.purchased",
		"android.test.purchased",
		"android.test.purchased",
		"android.test.purchased",
	};

	@Override
	public void processGCM()
	{
	}

	/**
	 * Gives callers the GeneralFKMsgHandler created in the constructor, which holds the same
	 * plCtx.
	 */
	public Handler getFKMsgHandler() {
		return mGeneralFKMsgHandler;
	}

	/**
	 * One listener is shared by every WayiSDKManager call in this class: login, account settings,
	 * customer service, billing and Facebook login.
	 */
	private WayiSDKManager.OnLoginBackListener onLoginBackListener = new WayiSDKManager.OnLoginBackListener() {
		@Override
		public void loginSuccess(LoginResponseData loginResponseData) {
			// login type 2: Facebook
			if (accessToken == null
					&& loginResponseData.loginType == 2) {
				// A Facebook login choice with no token yet starts Facebook login instead of
				// reporting. On success that flow stores accessToken and passes the token to
				// WayiSDKManager.facebookLogin with this same listener. The second loginSuccess
				// then finds accessToken set and reports normally.
				facebookLogin();
			} else {
				JSONObject jsonObj = new JSONObject();
				String uid = loginResponseData.uid;
				// This local String shadows the AccessToken field. It is the token returned in the
				// Wayi response, not the Facebook one.
				String accessToken = loginResponseData.access_token;
				int loginType = loginResponseData.loginType;

				// login type 0: cancelled
				if(loginResponseData.loginType != 0)
				{
					try {
						// login type 3: guest
						if (loginType==3) {
							uid = "guest";
						}
						jsonObj.put("code", "1"); // login okay
						jsonObj.put("uid", uid);
						jsonObj.put("login_type", Integer.toString(loginType));
						jsonObj.put("access_token",accessToken);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					try {
						jsonObj.put("code", "0"); // login cancel
						// calling finish before DirectorJNI.enqueuePlatformEvent - is this ok?
						FKBaseActivity.this.finish();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Runs for both success and cancel. If a put throws, the partly filled object is
				// still sent.
				DirectorJNI.enqueuePlatformEvent(plCtx, FKBaseActivity.this.getApplicationContext(),
						"WAYI_HANDLE_LOGIN",
						jsonObj);
			}

		}

		@Override
		public void bindingError(int i, String s) {

		}

		@Override
		public void clickFacebook() {
			facebookLogin();
		}

		@Override
		public void clickGoogle() {
			googleLogin();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must exist before the request dialog and facebookLogin register against it, and before
		// onActivityResult forwards results to it.
		callbackManager = CallbackManager.Factory.create();

		int buildTarget = DirectorJNI.getBuildTarget();
		int buildPub = DirectorJNI.getBuildPub();
		Log.d("MainActivity", "FK Build Target = "+buildTarget);
		Log.d("MainActivity", "FK Build Pub = "+buildPub);

		// Per the constant above, 9 is Gingerbread. Sensor landscape lets the screen follow either
		// landscape direction.
		if(Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD)
		{
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Logs the signing certificate hashes at every start.
		keyHash();

		requestDialog = new GameRequestDialog(this);
		// Only success reaches the engine: cancel and error send no event, so the engine gets no
		// close notice for them.
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				List<String> requestRecipients = result.getRequestRecipients();

				JSONObject jsonMsg = new JSONObject();

				JSONObject additionalData = new JSONObject();
				try {
					additionalData.put("requestState", 0);

					jsonMsg.put("additionalData", additionalData);
					jsonMsg.put("request", result.getRequestId());
					jsonMsg.put("success", true);

					// Each recipient gets its own indexed key. For example, two recipients give
					// "to[0]" and "to[1]".
					for (int i=0;i<requestRecipients.size();i++) {
						jsonMsg.put(String.format("to[%d]", i), requestRecipients.get(i));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				DirectorJNI.enqueuePlatformEvent(plCtx,
						FKBaseActivity.this.getApplicationContext(),
						"FACEBOOK_REQUEST_DIALOG_CLOSED", jsonMsg);
			}

			@Override
			public void onCancel() {
			}
			@Override
			public void onError(FacebookException exception) {
			}
		});

		// Keeps the screen on while this window is visible, since the game view gets no touch-free
		// timeout exemption otherwise.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The manager fields are filled before the GL view is built with plCtx, so they are set
		// once the view exists.
		plCtx.mainActivity = this;
		plCtx.fbManager = this;
		plCtx.waManager = this;
		plCtx.notiSender = this;
		plCtx.iabManager = this;
		plCtx.sdCardMgr = new SDCardManager();

		// Cleared on each create, so a Facebook-type Wayi login in loginSuccess always goes
		// through facebookLogin first.
		accessToken = null;

		// Create a GLSurfaceView instance and set it
		// as the ContentView for this Activity
		mGLView = new FKGLSurfaceView(plCtx, this);
		setContentView(mGLView);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// xdpi is truncated, not rounded. For example, 320.9 becomes 320.
		DirectorJNI.setSystemInfo(plCtx, getApplicationContext(), (int)dm.xdpi);

		// Parts missing from versionName stay 0. For example, "1.4" gives major 1, minor 4, patch
		// 0. For "1.4-beta", parseInt fails on the second part, so major stays 1 and minor and
		// patch stay 0. internal is read before the split, so it survives that failure.
		int major = 0;
		int minor = 0;
		int patch = 0;
		int internal = 0;
		try {
			String version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			internal = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			String[] versions = version.split("\\.");
			major = versions.length >= 1 ? Integer.parseInt(versions[0]) : 0;
			minor = versions.length >= 2 ? Integer.parseInt(versions[1]) : 0;
			patch = versions.length >= 3 ? Integer.parseInt(versions[2]) : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppConfigsJNI.setVersionInBuildConfig(getApplicationContext(), major, minor, patch, internal);

		// Only the language is checked, not the country, so every Chinese locale, simplified or
		// traditional, is sent as "tw".
		String languageCode = Locale.getDefault().getLanguage();
		String platform = "android";

		// for Chinese, we'll just remap the language code to tw
		if("zh".equals(languageCode))
		{
			languageCode = "tw";
		}

		String fontType = "sans";
		AppConfigsJNI.setDefaultFontInDeviceConfig(getApplicationContext(), fontType);
		AppConfigsJNI.setLangCodeInDeviceConfig(getApplicationContext(), languageCode);
		AppConfigsJNI.setPlatformInDeviceConfig(getApplicationContext(), platform);

		TimeZone tz = TimeZone.getDefault();

		// in second
		int secondsFromGMT = tz.getOffset(System.currentTimeMillis())/1000;

		// The offset is taken at the current instant, so daylight saving is included. For example,
		// UTC+8 gives 28800000 ms, which becomes 28800 seconds.
		AppConfigsJNI.setTZSecondsFromGMTInDeviceConfig(getApplicationContext(), secondsFromGMT);


		appID = "YOUR_WAYI_APP_ID";
		appSecret = "YOUR_WAYI_APP_SECRET";
		// gameNo is read later by customerService.
		gameNo = "91";

		// Must run before any other WayiSDKManager call that the handlers and login flows make.
		WayiSDKManager.initSDK(appID, appSecret);
		WayiSDKManager.hideGoogle();

		// On failure, sends BUY_CASH_FAIL with errMsg, plus "cancelled" for a store-side or
		// helper-side cancel, or "billNotAvail" when billing is unavailable. On success, the
		// purchase is kept in iabPurchases and reported as PROC_IAB_ORDER but not consumed;
		// consumption waits for consumePurchase.
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
				= new IabHelper.OnIabPurchaseFinishedListener() {

			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (result.isFailure()) {

					Log.d("MainActivity", "Error purchasing: " + result);
					JSONObject result_obj = new JSONObject();

					try {
						result_obj.put("errMsg", result.getMessage());
						if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED
								|| result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
						{
							result_obj.put("cancelled", true);
						}
						else if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
						{
							result_obj.put("billNotAvail", true);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					DirectorJNI.enqueuePlatformEvent(plCtx, FKBaseActivity.this.getApplicationContext(),
							"BUY_CASH_FAIL", result_obj);

				}

				else {
					Log.i("MainActivity", "Purchase Finished: " + result);

					iabPurchases.put(purchase.getSku(), purchase);
					processOrder(purchase);
				}
			}

		};

		String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
		// Create the helper, passing it our context and the public key to verify signatures with

		mHelper = new IabHelper(this, base64EncodedPublicKey, mPurchaseFinishedListener, 7373773, "inapp");

		// requestProductData is called whether setup succeeded or not. Its thread checks
		// iabSetupDone itself, so after a failed setup it queries nothing and iabProductsOrNull
		// stays null.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.e("MainActivity", "Problem setting up In-app Billing: " + result);
				} else {
					iabSetupDone = true;
				}
				requestProductData();
			}
		});

		// use androidId for AppsFlyer
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The device ID is handed to AppsFlyer before tracking starts.
		AppsFlyerLib.getInstance().setAndroidIdData(androidId);

		// AppsFlyer tracking
		AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		// The attribution callbacks only write to the log; nothing is sent to the engine.
		AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("AppsFlyer_4.8.0", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}

				String status1 = "Install Type: " + conversionData.get("af_status");
				String status2 = "Media Source: " + conversionData.get("media_source");
				String status3 = "Install Time(GMT): " + conversionData.get("install_time");
				String status4 = "Click Time(GMT): " + conversionData.get("click_time");
			}

			public void onInstallConversionFailure(String errorMessage) {
				Log.d("AppsFlyer_4.8.0", "error getting conversion data: " + errorMessage);
			}

			public void onAppOpenAttribution(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("AppsFlyer_4.8.0", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}

			public void onAttributionFailure(String errorMessage) {
				Log.d("AppsFlyer_4.8.0", "error onAttributionFailure : " + errorMessage);
			}
		});
	}

	/**
	 * Computes a Base64 SHA-1 digest for each signing certificate and logs it. Base64.DEFAULT adds
	 * a trailing newline to each logged value.
	 */
	private void keyHash()
	{
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", keyhash);

				Toast.makeText(getApplicationContext(), "KeyHash: " + keyhash, Toast.LENGTH_LONG);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every result is offered to each consumer in turn: the billing helper when setup is done, the
	 * opening video case, then the Facebook callbackManager. Each one filters by request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("onActivityResult", "IabDebug - onActivityResult - requestCode = " + requestCode + ", iabSetupDone " + iabSetupDone);
		//IAB:
		if(iabSetupDone) {
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d("onActivityResult", "IabDebug - handleActivityResult done");
			}
		}

		switch (requestCode) {
			// 10 must match the request code used in OpenOpeningVideoUI. A non-OK result, such as
			// leaving with Back, posts nothing.
			case 10: // opening video
				if(resultCode == RESULT_OK)
				{
					DirectorJNI.enqueuePlatformEvent(plCtx, getApplicationContext(),
							"OPENING_VIDEO_SKIP_OR_END", new JSONObject());
				}
				break;
			default:
				break;
		}

		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle callback forwards to DirectorJNI with the same plCtx.
		DirectorJNI.onStart(plCtx, getApplicationContext());
	}

	/**
	 * The native side resumes before the GL view. onPause runs in the reverse order.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		DirectorJNI.onResume(plCtx, getApplicationContext());

		mGLView.onResume();

		// Cancel past notification
		NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		// Entering the game clears every notification that is shown and every alarm that is
		// pending.
		nm.cancelAll();

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Alarms are matched by request code, and sendNotification uses notiType as the code, so
		// this cancels types 0 to 8. Extras are ignored in PendingIntent matching, so any title or
		// message matches.
		for(int i=0; i<NOTI_TYPE_COUNT; i++) {
			Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

			alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}

		// Retries billing setup if it failed. Unlike the onCreate callback, a success here does
		// not call requestProductData.
		if(!iabSetupDone) {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						iabSetupDone = true;
					}
				}
			});
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		DirectorJNI.onRestart(plCtx, getApplicationContext());
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The GL view pauses before the native side pauses, the reverse of onResume.
		mGLView.onPause();
		DirectorJNI.onPause(plCtx, getApplicationContext());
	}

	@Override
	protected void onStop() {
		super.onStop();

		DirectorJNI.onStop(plCtx, getApplicationContext());
	}

	/**
	 * After the helper is disposed and FMOD closed, the process kills itself. A new launch then
	 * reloads the native libraries and reruns the static block.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;

		FMOD.close();
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns true only for Menu, which falls through to default without further work. Back posts
	 * ANDROID_BACK_BUTTON and returns false. The result of super.onKeyDown is ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);
		boolean handled = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					DirectorJNI.enqueuePlatformEvent(plCtx, getApplicationContext(), "ANDROID_BACK_BUTTON", new JSONObject());
					break;
				case KeyEvent.KEYCODE_MENU:
					handled = true;
				default:
					break;
			}
		}
		return handled;
	}

	/**
	 * Logs out of the Facebook LoginManager only; the Wayi session is not touched.
	 */
	@Override
	public void closeSession() {
		LoginManager.getInstance().logOut();
	}

	@Override
	public void openSession() {

	}

	/**
	 * Registers a fresh callback on the shared callbackManager at each call, then starts login
	 * asking for the user_friends permission. Success hands the token to Wayi and also fetches the
	 * profile, so two separate results come back: loginSuccess and FB_SESSION_OPEN. Cancel returns
	 * to the Wayi login UI through the handler. Error posts FB_SESSION_CLOSED_LOGINFAIL with a
	 * null payload.
	 */
	private void facebookLogin()
	{

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {

				accessToken = loginResult.getAccessToken();

				Log.d("FB", "access token got.");

				WayiSDKManager.facebookLogin(FKBaseActivity.this, accessToken.getUserId(), accessToken.getToken(), onLoginBackListener);

				/* make the API call */
				GraphRequest request = GraphRequest.newMeRequest(  
						accessToken,  
						new GraphRequest.GraphJSONObjectCallback() {  
							@Override  
							public void onCompleted(  
									JSONObject me,  
									GraphResponse response) {
								response.getError();  
								if (null != me) {
									try {
										// Facebook ID for the given user
										String fb_id = me.getString("id");
										// getString and getJSONObject throw when a field is
										// absent. A profile without name or picture therefore ends
										// in the catch, and no FB_SESSION_OPEN is posted.
										String name = me.getString("name");
										JSONObject pic_object = me.getJSONObject("picture");

										String picURL = null;
										if(pic_object != null)
										{ 
											JSONObject data_object = pic_object.optJSONObject("data");
											if(data_object != null)
											{
												picURL = data_object.optString("url");
											}
										}

										JSONObject jsonObj = new JSONObject();
										jsonObj.put("accessToken", accessToken.getToken());
										jsonObj.put("userID", fb_id);
										jsonObj.put("name",name);
										if(picURL != null) jsonObj.put("picURL", picURL);

										DirectorJNI.enqueuePlatformEvent(plCtx, getApplicationContext(), "FB_SESSION_OPEN", jsonObj);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}  
							}  
						});  

				/* schedule the request to be executed */  
				Bundle parameters = new Bundle();
				// Asks for a 100x100 picture so that picture.data.url is present for picURL.
				parameters.putString("fields", "id,name,link,picture.height(100).width(100)");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {

				wayiOpenLoginUI();
			}

			@Override
			public void onError(FacebookException exception) {

				DirectorJNI.enqueuePlatformEvent(plCtx, getApplicationContext(), 
						"FB_SESSION_CLOSED_LOGINFAIL", null);
			}

		});

		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends"));

	}

	private void googleLogin(){
	}

	/**
	 * The developer payload carries aaoID as "accMOID" and rnValue as "rn". processOrder later
	 * returns it to the engine as "jsonPayload". Before setup finishes, the purchase fails at once
	 * with billNotAvail and the store is not contacted.
	 */
	@Override
	public void purchaseProduct(String productID, int aaoID, String rnValue) {
		JSONObject pld = new JSONObject(); // developer payload
		try {
			pld.put("accMOID", aaoID);
			pld.put("rn", rnValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(iabSetupDone) {
			mHelper.launchPurchaseFlow(this, productID, pld.toString());
		} else {
			JSONObject error = new JSONObject();
			try {
				error.put("errMsg", "Purchase Failed");
				error.put("billNotAvail", true);
			} catch (JSONException e) {
			}

			DirectorJNI.enqueuePlatformEvent(plCtx, getApplicationContext(),
					"BUY_CASH_FAIL", error);
		}

	}

	/**
	 * message must be JSON with additionalData.requestState and message. Only requestState 0 opens
	 * the dialog, with the whole message as request data. APP_NON_USERS limits the recipients to
	 * friends who do not use the app. When isTest is true, nothing happens. Malformed JSON is only
	 * logged.
	 */
	@Override
	public void openRequestDialog(String message, boolean isTest) {
		Log.d("MainActivity", "openRequestDialog");

		if(!isTest)
		{
			try {

				JSONObject jsonObj = new JSONObject(message);
				JSONObject additionalData = jsonObj.getJSONObject("additionalData");
				int requestState = additionalData.getInt("requestState");

				if(requestState == 0) {
					GameRequestContent content = new GameRequestContent.Builder()
							.setData(message)
							.setMessage(jsonObj.getString("message"))
							.setFilters(GameRequestContent.Filters.APP_NON_USERS)
							.build();
					requestDialog.show(content);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Shows MovieActivity with the movie, subtitle and skip text as extras. Request code 10 routes
	 * its result to the opening video case in onActivityResult.
	 */
	public void OpenOpeningVideoUI(String movieString, String subtitleString, String skipString) {
		Intent intent = new Intent(this, MovieActivity.class);

		intent.putExtra("movie", movieString);
		intent.putExtra("subtitle", subtitleString);
		intent.putExtra("skiptext", skipString);

		startActivityForResult(intent, 10);
	}

	/***************************
	 * Google IAB
	 **************************/

	private IabHelper mHelper;

	// Inventory of purchase items
	private Inventory iabProductsOrNull;

	/**
	 * Needs a loaded inventory even when the purchase is only in iabPurchases. For example, a
	 * purchase made before the first query returns is not consumed; only an error is logged. The
	 * lookup tries the inventory first, then the session map. The listener's purchase parameter
	 * shadows the local variable, and on success it is removed from whichever store holds it.
	 */
	@Override
	public void consumePurchase(String sku) {

		if(iabProductsOrNull == null)
		{
			Log.e("MainActivity", "consumePurchase - iabProductsOrNull is null");
		}
		else
		{
			// Fall back to the purchases made in this session if the inventory doesn't have it
			Purchase purchase = iabProductsOrNull.getPurchase(sku);
			if(purchase == null) {
				purchase = iabPurchases.get(sku);
			}

			IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
					new IabHelper.OnConsumeFinishedListener() {
						public void onConsumeFinished(Purchase purchase, IabResult result) {

							if (result.isSuccess()) {
								Log.i("MainActivity", "Purchase Consumed " + purchase.getOrderId() + " - " + purchase.getSku());

								if(iabProductsOrNull.hasPurchase(purchase.getSku()))
								{
									iabProductsOrNull.erasePurchase(purchase.getSku());
								}
								else if(iabPurchases.containsKey(purchase.getSku()))
								{
									iabPurchases.remove(purchase.getSku());
								}
							}
							else
							{
								Log.e("MainActivity", "Consumed Failed" + purchase.getOrderId() + " - " + purchase.getSku());
							}
						} };

			if(purchase != null) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			else
			{
				Log.e("MainActivity", "Purchase to consume doesn't exists " + sku);
			}
		}

	}

	/**
	 * Runs on a new thread because the inventory query blocks. Passing true also asks for SKU
	 * details, which the price getters read. On success, every owned but unconsumed product is
	 * reported again through processOrder, so pending purchases reach the engine at each query.
	 * Exceptions are logged, and the previous inventory is kept.
	 */
	@Override
	public void requestProductData() {

		Thread thread = new Thread() {
			public void run() {

				List<String> additionalSkuList = new ArrayList<String>();
				for(int i = 0; i < FKBaseActivity.getProductIds().length; i++)
				{
					additionalSkuList.add(FKBaseActivity.getProductIds()[i]);
				}

				if(iabSetupDone) {
					try {

						Inventory productsOrNull = mHelper.queryInventory(true, additionalSkuList);

						iabProductsOrNull = productsOrNull;

						for(int i = 0; i < FKBaseActivity.getProductIds().length; i++)
						{
							// process the items which are purchased but not consumed yet
							if(productsOrNull.hasPurchase(FKBaseActivity.getProductIds()[i]))
							{
								Purchase purchase = productsOrNull.getPurchase(FKBaseActivity.getProductIds()[i]);

								processOrder(purchase);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		thread.start();

	}

	/**
	 * Used for both new purchases and unconsumed ones found in the inventory, so the engine sees
	 * the same fields either way: order ID, SKU, developer payload, raw purchase JSON and
	 * signature. It can run on the inventory thread.
	 */
	private void processOrder(Purchase purchase)
	{
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("orderID", purchase.getOrderId());
			jsonObj.put("productID", purchase.getSku());
			jsonObj.put("jsonPayload", purchase.getDeveloperPayload());
			jsonObj.put("orgjs", purchase.getOriginalJson());
			jsonObj.put("sign", purchase.getSignature());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DirectorJNI.enqueuePlatformEvent(plCtx, getApplicationContext(), "PROC_IAB_ORDER", jsonObj);
	}

	/**
	 * Returns the store's formatted price, or "" if the index is past the end, the inventory is
	 * not loaded, or the SKU has no details. Only the upper bound is checked, so i must be
	 * non-negative.
	 */
	@Override
	public String getPriceTag(int i) {

		String strRet = "";

		if(i < getProductIds().length &&
				iabProductsOrNull != null &&
				iabProductsOrNull.hasDetails(getProductIds()[i]))
		{
			SkuDetails sku = iabProductsOrNull.getSkuDetails(getProductIds()[i]);

			strRet = sku.getPrice();
		}

		return strRet;
	}

	/**
	 * Returns the SKU from the store details, with the same "" fallback and the same non-negative
	 * precondition as getPriceTag.
	 */
	@Override
	public String getProductID(int i)
	{
		DirectorJNI.getBuildPub();

		String strRet = "";

		if(i < getProductIds().length &&
				iabProductsOrNull != null &&
				iabProductsOrNull.hasDetails(getProductIds()[i]))
		{
			SkuDetails sku = iabProductsOrNull.getSkuDetails(getProductIds()[i]);

			strRet = sku.getSku();
		}

		return strRet;
	}

	/**
	 * Linear search over productIds. For example, the third cash SKU gives 2, and an unknown ID
	 * gives -1. productId must not be null.
	 */
	@Override
	public int getProductIndex(String productId)
	{
		int iRet = -1;

		for(int i =0; i < getProductIds().length; i++)
		{
			if(productId.equals(getProductIds()[i]))
			{
				iRet = i;
				break;
			}
		}

		return iRet;
	}

	/**
	 * Converts micros to currency units. For example, 1990000 micros gives 1.99f, subject to float
	 * rounding. Returns 0 when details are unavailable, and i must be non-negative.
	 */
	@Override
	public float getProductPrice(int i) {

		float priceRet = 0;

		if(i < getProductIds().length &&
				iabProductsOrNull != null &&
				iabProductsOrNull.hasDetails(getProductIds()[i]))
		{
			SkuDetails sku = iabProductsOrNull.getSkuDetails(getProductIds()[i]);

			priceRet = ((float)sku.getPriceAmountMicros()) / 1000000.0f;
		}

		return priceRet;
	}

	/**
	 * Turns true once any inventory query has succeeded, and stays true, since iabProductsOrNull
	 * is never reset.
	 */
	@Override
	public boolean isProductReady()
	{
		boolean bRet = false;

		if(iabProductsOrNull != null)
		{
			bRet = true;
		}

		return bRet;
	}

	/************************************
	 *WAYI
	 ************************************/
	private AccessToken accessToken;
	private LoginButton loginButton;
	/**
	 * Shared by the Facebook login callbacks, the game request dialog and onActivityResult.
	 */
	private CallbackManager callbackManager;
	private GameRequestDialog requestDialog;
	private String gameNo;
	private String appID;
	private String appSecret;
	private WayiLogicHandler mWayiLogicHandler;
	private NoticeWebViewHandler mNoticeWebViewHandler;
	/**
	 * Static, so the most recent notice dialog replaces the earlier references.
	 * NoticeWebViewHandler sets them on each message.
	 */
	private static WebView webViewNotice;
	private static Dialog dlgNotice;
	private static Button btDlgClose;
	private GLSurfaceView mGLView;

	/**
	 * Must cover every notiType passed to sendNotification, or onResume will not cancel alarms of
	 * that type.
	 */
	private static int NOTI_TYPE_COUNT = 9;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * msg.obj must be an ArrayList<String> holding a command at index 0 and a URL at index 1. The
	 * command is not checked. Each message builds a new cancelable dialog with a
	 * JavaScript-enabled web view, clears its cache, and loads the URL. The close button dismisses
	 * the dialog.
	 */
	static class NoticeWebViewHandler extends Handler {
		private PlatformContext mPlCtx;
		private FKBaseActivity mActivity;

		public NoticeWebViewHandler(PlatformContext plCtx, FKBaseActivity activity) {
			mPlCtx = plCtx;
			mActivity = activity;
		}

		public void handleMessage(Message msg) {

			ArrayList<String> arr = (ArrayList<String>)msg.obj;

			String cmd = arr.get(0);
			String url = arr.get(1);

			dlgNotice = new Dialog(mActivity);
			dlgNotice.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlgNotice.setContentView(R.layout.noticewebview);
			dlgNotice.setCancelable(true);

			btDlgClose = (Button) dlgNotice.findViewById(R.id.bt_close);
			btDlgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlgNotice.dismiss();
				}
			});

			webViewNotice = (WebView) dlgNotice.findViewById(R.id.wb_webview);
			webViewNotice.getSettings().setJavaScriptEnabled(true);
			webViewNotice.clearCache(true);
			webViewNotice.setWebViewClient(new WebViewClient()
			{

				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// open the requested url inside this web view
					view.loadUrl(url);

					return false;
				}
			});

			webViewNotice.loadUrl(url);

			dlgNotice.show();
		}
	}

	/**
	 * Runs each Wayi command on this handler's looper. The command comes from index 0 of an
	 * ArrayList<String>, and some commands take an argument at index 1. Unknown commands are
	 * ignored.
	 */
	static class WayiLogicHandler extends Handler {
		private PlatformContext mPlCtx;
		private FKBaseActivity mActivity;
		public WayiLogicHandler(PlatformContext plCtx, FKBaseActivity activity) {

			mPlCtx = plCtx;
			mActivity = activity;
		}
		public void handleMessage(Message msg) {

			ArrayList<String> arr = (ArrayList<String>)msg.obj;

			String cmd = arr.get(0);

			if(cmd == "wayiOpenLoginUI") {

				mActivity.wayisdk_login();
			} else if(cmd == "wayiLogout") {

				mActivity.wayisdk_logout();

				// WAYI_HANDLE_LOGOUT is posted right after the SDK logout call, without waiting
				// for any result.
				DirectorJNI.enqueuePlatformEvent(mPlCtx, mActivity.getApplicationContext(),
						"WAYI_HANDLE_LOGOUT", new JSONObject());

			} else if(cmd == "wayiOpenBindingUI") {

				mActivity.accountSetting();
			} else if(cmd == "wayiOpenCSUI") {

				mActivity.customerService();
			} else if(cmd == "wayiOpenBillingUI") {

				String roleID = arr.get(1);
				// For example, roleID "123" gives "&serverid=1&roleid=123", with the server fixed
				// at 1.
				String payload = "&serverid=1&roleid=" + roleID;
				mActivity.wayiBilling(payload);
			} else if(cmd == "sendWayiBill") {

				String json = arr.get(1);
				mActivity.sendWayiBill(json);
			}
		}
	}

	/**
	 * Each wayi method below wraps its command in a list and posts it to mWayiLogicHandler, so the
	 * SDK call runs on the handler's thread whatever thread called in.
	 */
	@Override
	public void wayiSendPayment(String json) {

		Message msg = new Message();
		ArrayList<String> arrCmd = new ArrayList<String>();
		arrCmd.add("sendWayiBill");
		arrCmd.add(json);
		msg.obj = arrCmd;
		mWayiLogicHandler.sendMessage(msg);
	}

	@Override
	public void wayiOpenLoginUI() {

		Message msg = new Message();
		ArrayList<String> arrCmd = new ArrayList<String>();
		arrCmd.add("wayiOpenLoginUI");
		msg.obj = arrCmd;
		mWayiLogicHandler.sendMessage(msg);
	}

	@Override
	public void wayiLogout() {

		Message msg = new Message();
		ArrayList<String> arrCmd = new ArrayList<String>();
		arrCmd.add("wayiLogout");
		msg.obj = arrCmd;
		mWayiLogicHandler.sendMessage(msg);
	}

	@Override
	public void wayiOpenBindingUI() {
		Message msg = new Message();
		ArrayList<String> arrCmd = new ArrayList<String>();
		arrCmd.add("wayiOpenBindingUI");
		msg.obj = arrCmd;
		mWayiLogicHandler.sendMessage(msg);
	}

	@Override
	public void wayiOpenCSUI() {
		Message msg = new Message();
		ArrayList<String> arrCmd = new ArrayList<String>();
		arrCmd.add("wayiOpenCSUI");
		msg.obj = arrCmd;
		mWayiLogicHandler.sendMessage(msg);
	}

	@Override
	public void wayiOpenBillingUI(String roleID) {
		Message msg = new Message();
		ArrayList<String> arrCmd = new ArrayList<String>();
		arrCmd.add("wayiOpenBillingUI");
		arrCmd.add(roleID);
		msg.obj = arrCmd;
		mWayiLogicHandler.sendMessage(msg);
	}

	@Override
	public void wayiSendTapjoyAction(String action) {
		Log.d("FEAT_WAYI", "Tapjoy Action: " + action);
	}

	/**
	 * json needs uid, itemID, price, orderID and unixtime. If any is missing, the JSONException is
	 * logged and no billing log is sent. price and unixtime become strings. For example, 1.99
	 * becomes "1.99". The SDK result callbacks are empty, so nothing reaches the engine.
	 */
	private void sendWayiBill(String json) {
		// Send a billing log
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			String uid = obj.getString("uid");
			if(uid == "guest")
			{
			}
			WayiSDKManager.addBillingLog(this, obj.getString("itemID"), "com.velnotro.fk2", obj.getDouble("price")+"", obj.getString("orderID"), obj.getLong("unixtime")+"", "" , "0", "", new CallbackListener.OnCallbackListener(){

				@Override
				public void success(ResponseData responseData) {
				}

				@Override
				public void failure(ResponseData responseData) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void googleBilling() {

		WayiSDKManager.addBillingLog(this, "com.velnotro.gamedemo.cash", "title", "30", "0000000000000000", "0000000000", "test", "1", "", new CallbackListener.OnCallbackListener() {
			@Override
			public void success(ResponseData responseData) {
				Toast.makeText(FKBaseActivity.this, "addBillingLog Success", Toast.LENGTH_LONG).show();
			}

			@Override
			public void failure(ResponseData responseData) {
				Toast.makeText(FKBaseActivity.this, "addBillingLog Failure:"+responseData.msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void setUserLoginLog() {

		WayiSDKManager.setUserLoginLog(this, "", new CallbackListener.OnCallbackListener() {
			@Override
			public void success(ResponseData responseData) {
				Toast.makeText(FKBaseActivity.this, "setUserLoginLog Success", Toast.LENGTH_LONG).show();
			}

			@Override
			public void failure(ResponseData responseData) {
				Toast.makeText(FKBaseActivity.this, "setUserLoginLog Failure:"+responseData.msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * State 0 shows a short Toast. Returning false from the URL hook leaves URL handling to the
	 * SDK. onLoginBackListener is passed so any login that happens during billing is handled like
	 * the others.
	 */
	private void wayiBilling(String payload) {

		WayiSDKManager.wayiBilling(this, payload, new WayiSDKManager.OnWayiBillingState() {
					@Override
					public void call(int state) {
						if(state == 0) {
							Toast.makeText(FKBaseActivity.this, "Update UI...", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(String url) {
						return false;
					}
				}
				, onLoginBackListener);
	}

	private void accountChange() {

		WayiSDKManager.logout(this);
	}

	private void accountSetting() {

		WayiSDKManager.accountSettings(this, onLoginBackListener);
	}

	private void customerService() {

		// Uses the gameNo set in onCreate, so it must run after onCreate.
		WayiSDKManager.customerService(this, gameNo, "", onLoginBackListener);
	}

	private void wayisdk_login() {

		/**
		 * pass the arguments context and onLoginBackListener to initiate login
		 */
		WayiSDKManager.login(this, onLoginBackListener);
	}

	private void wayisdk_logout() {

		WayiSDKManager.logout(this);
	}

	/************************
	 AppsFlyer
	 **********************************/

	public void FK_AF_TrackEvent(int eventID, String parameter1, String parameter2, String parameter3) {

		// Maps a numeric event ID to an AppsFlyer event name and value map, parsing the parameters
		// as each event needs. Unknown IDs send nothing. A non-numeric parameter throws
		// NumberFormatException to the caller. For example, 20 with "SR", "3", "10" sends
		// af_knight_combine with af_grade "SR", af_kn_enh_star 3 and af_kn_enh_bonus 10.
		boolean bEnable = false;
		Map<String, Object> eventValue = new HashMap<String, Object>();
		String strEventName = new String();

		switch(eventID)
		{
			case 1:	// login
				bEnable = true;
				strEventName = "af_login";
				break;

			case 2:	// complete registration
				bEnable = true;
				strEventName = "af_complete_registration";
				break;

			case 3:	// tutorial step
				bEnable = true;
				strEventName = "af_tutorial_step";
				eventValue.put("af_step", Integer.parseInt(parameter1));
				break;

			case 4:	// tutorial complete
				bEnable = true;
				strEventName = "af_tutorial_completion";
				break;

			// Level events also go to Firebase as LEVEL_UP, which needs mFirebaseAnalytics from
			// onCreate.
			case 10:	// level achieved
				bEnable = true;
				strEventName = "af_level_achieved";
				eventValue.put("af_level", Integer.parseInt(parameter1));
				{ // Send out Firebase Analytics event

					Bundle bundle = new Bundle();

					bundle.putLong(FirebaseAnalytics.Param.LEVEL,
							Integer.parseInt(parameter1));

					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
				}

				break;

			case 11:	// normal stage cleared
				bEnable = true;
				strEventName = "af_normal_stage_cleared";
				eventValue.put("af_stage_id", parameter1);
				break;

			case 12:	// special stage cleared
				bEnable = true;
				strEventName = "af_special_stage_cleared";
				eventValue.put("af_stage_id", parameter1);
				break;

			case 13:	// arena finished
				bEnable = true;
				strEventName = "af_arena_finished";
				break;

			case 14:	// floor unlocked
				bEnable = true;
				strEventName = "af_floor_unlocked";
				eventValue.put("af_floor_open_count", Integer.parseInt(parameter1));
				break;

			case 15:	// house built
				bEnable = true;
				strEventName = "af_house_builded";
				eventValue.put("af_house_build_count", Integer.parseInt(parameter1));
				break;

			case 16:	// tower stage cleared
				bEnable = true;
				strEventName = "af_tower_stage_cleared";
				eventValue.put("af_tower_step", Integer.parseInt(parameter1));
				break;

			case 20:	// knight combine
				bEnable = true;
				strEventName = "af_knight_combine";
				eventValue.put("af_grade", parameter1);
				eventValue.put("af_kn_enh_star", Integer.parseInt(parameter2));
				eventValue.put("af_kn_enh_bonus", Integer.parseInt(parameter3));
				break;

			case 22:	// knight mix
				bEnable = true;
				strEventName = "af_knight_mix";
				eventValue.put("af_grade", parameter1);
				break;

			case 23:	// equipment refine
				bEnable = true;
				strEventName = "af_equip_refine";
				eventValue.put("af_grade", parameter1);
				eventValue.put("af_eq_bonus", Integer.parseInt(parameter2));
				break;

			case 24:	// equipment raise
				bEnable = true;
				strEventName = "af_equip_raise";
				eventValue.put("af_grade", parameter1);
				eventValue.put("af_eq_star", Integer.parseInt(parameter2));
				break;

			case 25:	// equipment enchant
				bEnable = true;
				strEventName = "af_equip_enchant";
				eventValue.put("af_grade", parameter1);
				break;

			case 26:	// equipment mix
				bEnable = true;
				strEventName = "af_equip_mix";
				eventValue.put("af_grade", parameter1);
				break;

			case 27:	// furnace
				bEnable = true;
				strEventName = "af_furnace";
				eventValue.put("af_grade", parameter1);
				eventValue.put("af_count", Integer.parseInt(parameter2));
				break;

			case 30:	// recommender
				bEnable = true;
				strEventName = "af_recommender";
				break;

			case 31:	// invite
				bEnable = true;
				strEventName = "af_invite";
				break;

			case 40:	// purchase
				bEnable = true;
				strEventName = "af_purchase";
				eventValue.put("af_content_id", parameter1);
				// Revenue is sent as a float. For example, "4.99" becomes 4.99f.
				eventValue.put("af_revenue", Float.parseFloat(parameter2));
				break;

			case 41:	// purchase diamond
				bEnable = true;
				strEventName = "af_purchase_diamond";
				eventValue.put("af_content_id", parameter1);
				eventValue.put("af_gcurrency", parameter2);
				break;

			case 42:	// use diamond to continue
				bEnable = true;
				strEventName = "af_diamond_continue";
				break;

			case 43:	// use diamond to refresh
				bEnable = true;
				strEventName = "af_diamond_refresh";
				eventValue.put("af_score", Integer.parseInt(parameter1));
				break;

			case 61:	// collection book
				bEnable = true;
				strEventName = "af_coll_book";
				eventValue.put("af_achievement_id", parameter1);
				eventValue.put("af_value", Integer.parseInt(parameter2));
				break;

			default:
				bEnable = false;
				break;
		}

		if(bEnable == true)
		{
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), strEventName, eventValue);
		}
	}

	/**********************************/

	@Override
	public void postStory(String string) {
		Log.d("MainActivity", "postStory");
	}

	/**
	 * Uses the accessToken field set by facebookLogin's success callback. The result is keyed by
	 * Facebook ID, and each entry holds a name ("?" when empty) and an optional picURL. A repeated
	 * ID overwrites the earlier entry. No event is posted when the array is null.
	 */
	@Override
	public void requestFriendList() {

		/* make the API call */
		GraphRequest request = GraphRequest.newMyFriendsRequest(
				accessToken,
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray friendArray, GraphResponse response) {
						response.getError();

						if (null != friendArray) {
							JSONObject jsonObj = new JSONObject();
							for (int i=0; i<friendArray.length(); i++) {

								JSONObject friend = friendArray.optJSONObject(i);
								String fb_id = friend.optString("id");
								String name = friend.optString("name");
								if(name == null || name.length() == 0) name = "?";

								JSONObject pic_object = friend.optJSONObject("picture");
								String picURL = null;
								if(pic_object != null)
								{
									JSONObject data_object = pic_object.optJSONObject("data");
									if(data_object != null)
									{
										picURL = data_object.optString("url");
									}
								}

								JSONObject fObj = new JSONObject();
								try {
									fObj.put("name",name);
									if(picURL != null) fObj.put("picURL", picURL);
									jsonObj.put(fb_id, fObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							DirectorJNI.enqueuePlatformEvent(plCtx, getApplicationContext(), 
									"FACEBOOK_RECEIVED_FRIENDS", jsonObj);
						}

					}
				});

		/* schedule the request to be executed */
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture.height(100).width(100)");
		request.setParameters(parameters);
		request.executeAsync();

	}

	/**
	 * finish leads to onDestroy, which ends the process.
	 */
	public void quitApp() {
		this.finish();
	}

	/**
	 * when is an absolute wall-clock time in milliseconds, and RTC_WAKEUP wakes the device for it.
	 * notiType is the request code, so a second alarm of the same type replaces the first. Types 3
	 * to 8 carry notiID 102 and all others carry 101. For example, type 5 uses request code 5 with
	 * notiID 102.
	 */
	@Override
	public void sendNotification(String title, String message, long when, int badgeCount, int notiType) {
		int notiID = 0;

		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.putExtra("alarm_title", title);
		intent.putExtra("alarm_message", message);
		intent.putExtra("badgeCount", badgeCount);

		switch(notiType) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				notiID = 102;
				break;
			default:
				notiID = 101;
				break;
		}

		intent.putExtra("notiID", notiID);
		PendingIntent pIntent = PendingIntent.getBroadcast(this, notiType, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, when, pIntent);

	}

	@Override
	public void testCall() {
		Log.d("MainActivity", "testCall");
	}

	/**
	 * The handler uses only the URL at index 1; the command string is never read.
	 */
	public void OpenPopupWebView(String url) {
		Message msg = new Message();
		ArrayList<String> arrCmd = new ArrayList<String>();
		arrCmd.add("NoticeWebViewUI");
		arrCmd.add(url);
		msg.obj = arrCmd;
		mNoticeWebViewHandler.sendMessage(msg);
	}
}
