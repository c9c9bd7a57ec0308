/*
 * Static entry point for the game. It keeps the current login in loginResponseData and the game's
 * listeners in static fields, and each call overwrites those fields, so callbacks go to whichever
 * listener was passed last. login first verifies a saved token and falls back to the login screen
 * when there is none or verification fails. facebookLogin either logs in with the Facebook account
 * directly or, while isBinding is set, binds the current uid to that account. Every successful
 * path ends in reportLogin, which saves the data, sets loginResponseData and calls loginSuccess.
 * The billing and log calls read loginResponseData.uid, so they need a completed login first.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.LoginResponseData;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.object.CallbackListener;
import com.velnotro.wayisdk.billing.WayiBillingActivity;
import com.velnotro.wayisdk.customer.CustomerServiceActivity;
import com.velnotro.wayisdk.login.BindingAccountActivity;

/**
 * SDK 入口；目前的登入資訊與遊戲給的監聽都放在這裡
 */
public class WayiSDKManager {

	/**
	 * Set only by reportLogin and cleared by logout. A null value means nobody is logged in.
	 */
	public static LoginResponseData loginResponseData;
	public static OnLoginBackListener onLoginBackListener;
	public static OnWayiBillingState onWayiBillingState;
	/**
	 * facebookLogin reads this flag and resets it to false when a bind starts or when the Facebook
	 * login fails.
	 */
	public static boolean isBinding = false;
	/**
	 * All three flags start as true. hideGoogle is the only method here that changes one of them.
	 */
	public static boolean isShowWayi = true, isShowFacebook = true, isShowGoogle = true;

	public interface OnLoginBackListener {
		void loginSuccess(LoginResponseData loginResponseData);
		void bindingError(int code, String msg);
		void clickFacebook();
		void clickGoogle();
	}

	public interface OnWayiBillingState {
		void call(int state);
		boolean shouldOverrideUrlLoading(String url);
	}

	public static void initSDK(String id, String secret) {
		WayiLibManager.initSDK(id, secret);
	}

	public static void hideGoogle() {
		isShowGoogle = false;
	}

	/**
	 * 有存過的登入就向伺服器驗證後回報，否則開啟登入畫面
	 */
	public static void login(final Activity activity, OnLoginBackListener listener) {
		onLoginBackListener = listener;
		// A saved record with no access_token counts as absent, because getLoginData returns null
		// for it.
		final LoginResponseData saved = PreferencesHandler.getLoginData(activity);
		if(saved == null) {
			ActivityChanges.toWayiLoginActivity(activity, "", "", false);
			return;
		}
		CallbackListener.OnLoginListener onVerified = new CallbackListener.OnLoginListener() {

			@Override
			public void success(LoginResponseData data) {
				// The saved record is reported, not the data returned by verification, so the
				// stored uid, pid and login type are what the game receives.
				reportLogin(activity, saved);
			}

			@Override
			public void failure(ResponseData data) {
				ActivityChanges.toWayiLoginActivity(activity, "", "", false);
			}
		};
		// A saved loginType of 3 is verified through easyRegisterVerifyAccessToken; any other
		// value goes through verifyAccessToken. Both calls share the onVerified callback.
		if(saved.loginType == 3)
			WayiLibManager.easyRegisterVerifyAccessToken(activity, saved.access_token, "", onVerified);
		else
			WayiLibManager.verifyAccessToken(activity, saved.access_token, onVerified);
	}

	public static void logout(Activity activity) {
		PreferencesHandler.clearLoginData(activity);
		loginResponseData = null;
	}

	/**
	 * Facebook 登入；綁定中則先把目前的訪客綁到這個帳號
	 */
	public static void facebookLogin(final Activity activity, String userId, String token, OnLoginBackListener listener) {
		onLoginBackListener = listener;
		WayiLibManager.facebookLogin(activity, token, "", new CallbackListener.OnLoginListener() {

			@Override
			public void success(final LoginResponseData data) {
				// When not binding, the Facebook account itself becomes the login.
				if(!isBinding) {
					reportLogin(activity, data);
					return;
				}
				isBinding = false;
				// This branch reads loginResponseData.uid, so a login must already be current
				// whenever isBinding is true.
				WayiLibManager.bindEasyRegisterUserInfo(activity, loginResponseData.uid, data.access_token, new CallbackListener.OnCallbackListener() {

					@Override
					public void success(ResponseData responseData) {
						// After binding, the reported record carries the existing uid together
						// with the Facebook token, so the game keeps the same account id.
						data.uid = loginResponseData.uid;
						reportLogin(activity, data);
					}

					@Override
					public void failure(ResponseData responseData) {
						// When the bind fails, nothing is saved and the previous login remains
						// current.
						Toast.makeText(activity, responseData.msg, Toast.LENGTH_LONG).show();
						if(onLoginBackListener != null)
							onLoginBackListener.bindingError(responseData.code, responseData.msg);
					}
				});
			}

			@Override
			public void failure(ResponseData data) {
				// The flag is reset before the error is shown so that a later Facebook login is
				// not treated as a bind.
				isBinding = false;
				Toast.makeText(activity, data.msg, Toast.LENGTH_LONG).show();
				ActivityChanges.toWayiLoginActivity(activity, "", "", false);
			}
		});
	}

	static void reportLogin(Activity activity, LoginResponseData data) {
		// The data is saved and stored before the listener runs, so loginSuccess sees both the
		// preferences and loginResponseData already updated.
		PreferencesHandler.saveLoginData(activity, data);
		loginResponseData = data;
		if(onLoginBackListener != null)
			onLoginBackListener.loginSuccess(data);
	}

	public static void accountSettings(Activity activity, OnLoginBackListener listener) {
		// With no current login, this call only runs login; the settings screen is not opened
		// until account settings is requested again.
		if(loginResponseData == null) {
			login(activity, listener);
			return;
		}
		onLoginBackListener = listener;
		Intent intent = new Intent(activity, BindingAccountActivity.class);
		intent.putExtra("noregID", loginResponseData.uid);
		activity.startActivity(intent);
	}

	public static void customerService(Activity activity, String gameNo, String serverName, OnLoginBackListener listener) {
		onLoginBackListener = listener;
		Intent intent = new Intent(activity, CustomerServiceActivity.class);
		intent.putExtra("gameNo", gameNo);
		intent.putExtra("serverName", serverName);
		activity.startActivity(intent);
	}

	public static void wayiBilling(Activity activity, String otherArgument, OnWayiBillingState state, OnLoginBackListener listener) {
		onWayiBillingState = state;
		onLoginBackListener = listener;
		Intent intent = new Intent(activity, WayiBillingActivity.class);
		// Without a login, the billing screen receives a null access token instead of this method
		// failing.
		intent.putExtra("accessToken", loginResponseData == null ? null : loginResponseData.access_token);
		intent.putExtra("otherArgument", otherArgument);
		activity.startActivity(intent);
	}

	public static void addBillingLog(Activity activity, String productId, String service, String price, String orderId, String memo, String server, String companyId, String checksum, CallbackListener.OnCallbackListener listener) {
		// loginResponseData.uid is read directly, so this method requires a completed login.
		WayiLibManager.transactionLog(activity, orderId, productId, price, "", server, loginResponseData.uid, memo, checksum, service, companyId, listener);
	}

	public static void setUserLoginLog(Activity activity, String server, CallbackListener.OnCallbackListener listener) {
		// Requires a completed login, for the same reason as addBillingLog.
		WayiLibManager.setUserLoginServerId(activity, server, loginResponseData.uid, listener);
	}
}
