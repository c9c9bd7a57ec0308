package com.calrelin.android.engine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine stand-in (host side): the record of what reached the native engine. The shadows of the
 * native methods add one line per call, print it, and keep each platform event's JSON.
 */
public final class EngineLog {
	private static final List<String> calls = new ArrayList<String>();
	private static final List<JSONObject> events = new ArrayList<JSONObject>();

	private EngineLog() {
	}

	public static synchronized void call(String line) {
		calls.add(line);
		System.out.println("[engine] " + line);
	}

	public static synchronized void event(String json) {
		call("enqueuePlatformEvent " + json);
		try {
			events.add(new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException("engine event is not JSON: " + json, e);
		}
	}

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	/** The "value" objects of every event named so, oldest first (an empty object when none was sent). */
	public static synchronized List<JSONObject> events(String name) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject e : events) {
			if (name.equals(e.optString("event"))) {
				JSONObject value = e.optJSONObject("value");
				found.add(value != null ? value : new JSONObject());
			}
		}
		return found;
	}

	/** The calls that start with the given text. */
	public static synchronized List<String> calls(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String c : calls) {
			if (c.startsWith(prefix)) {
				found.add(c);
			}
		}
		return found;
	}

	public static synchronized void clear() {
		calls.clear();
		events.clear();
	}
}
