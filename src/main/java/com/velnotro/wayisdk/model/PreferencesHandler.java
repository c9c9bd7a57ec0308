/*
 * Stores the current login (uid, access token, pid and login type) in private shared preferences
 * whose file name includes WayiLibManager.client_id, so each client id keeps a separate record.
 * getLoginData rebuilds the record only when an access token has been stored, and clearLoginData
 * removes all four keys. saveLoginDataAndFinish hands the data to WayiSDKManager.reportLogin,
 * which saves it and notifies the game, and then closes the activity.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.LoginResponseData;

/**
 * 登入資訊存於 "LoginInfo_" + client_id
 */
public class PreferencesHandler {

	private static SharedPreferences getPreferences(Context context) {
		// client_id is read on every call, so the value it has at that moment picks the file. A
		// save and a later load made under different ids read different files.
		return context.getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, Context.MODE_PRIVATE);
	}

	public static void saveLoginData(Context context, LoginResponseData data) {
		// commit writes synchronously on the calling thread, so the record is on disk before this
		// method returns.
		getPreferences(context).edit().putString("uid", data.uid).putString("access_token", data.access_token)
				.putString("pid", data.pid).putInt("loginType", data.loginType).commit();
	}

	public static void saveLoginDataAndFinish(Activity activity, LoginResponseData data) {
		WayiSDKManager.reportLogin(activity, data);
		activity.finish();
	}

	/**
	 * 沒有存過登入資訊時回傳 null
	 */
	public static LoginResponseData getLoginData(Context context) {
		SharedPreferences sharedPreferences = getPreferences(context);
		// Only the presence of access_token decides whether a record exists. Any other key that is
		// missing comes back as null, or 0 for loginType.
		if(!sharedPreferences.contains("access_token"))
			return null;
		LoginResponseData data = new LoginResponseData();
		data.uid = sharedPreferences.getString("uid", null);
		data.access_token = sharedPreferences.getString("access_token", null);
		data.pid = sharedPreferences.getString("pid", null);
		data.loginType = sharedPreferences.getInt("loginType", 0);
		return data;
	}

	public static void clearLoginData(Context context) {
		getPreferences(context).edit().remove("uid").remove("access_token").remove("pid").remove("loginType").commit();
	}
}
