package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Analytics stand-in for Firebase's FirebaseAnalytics: each event is logged (tag
 * "FirebaseAnalytics", and printed) as "logEvent NAME {bundle as JSON}".
 */
public class FirebaseAnalytics {
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	public static class Param {
		public static final String LEVEL = "level";
	}

	public static class Event {
		public static final String LEVEL_UP = "level_up";
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	/**
	 * Only logs and prints the event, sending nothing; a null bundle throws here, though Firebase
	 * accepts null.
	 */
	public void logEvent(String name, Bundle params) {
		Map<String, Object> values = new TreeMap<String, Object>();
		for (String key : params.keySet()) {
			values.put(key, params.get(key));
		}
		String line = "logEvent " + name + " " + new JSONObject(values);
		Log.i("FirebaseAnalytics", line);
		System.out.println("[FirebaseAnalytics] " + line);
	}
}
