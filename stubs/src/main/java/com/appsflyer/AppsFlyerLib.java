package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Attribution stand-in for the AppsFlyer SDK's AppsFlyerLib. Each call is logged (tag "AppsFlyer",
 * and printed), a tracked event as "trackEvent NAME {values as JSON, keys sorted}". There is no attribution
 * server, so a conversion listener is told of the failure (on the main looper).
 */
public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private String androidId;
	private String devKey;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	private static void log(String line) {
		Log.i("AppsFlyer", line);
		System.out.println("[AppsFlyer] " + line);
	}

	public void setAndroidIdData(String androidId) {
		this.androidId = androidId;
	}

	public void startTracking(Application application, String devKey) {
		this.devKey = devKey;
		log("startTracking " + devKey + " android id " + androidId);
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		String error = "no attribution server for dev key " + devKey;
		new Handler(Looper.getMainLooper()).post(() -> listener.onInstallConversionFailure(error));
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		log("trackEvent " + eventName + " " + new JSONObject(new TreeMap<String, Object>(eventValues)));
	}
}
