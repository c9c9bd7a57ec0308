/*
 * Each config setter here only logs its name and space-separated arguments to EngineLog; the
 * Context is ignored.
 */
package com.calrelin.android.engine;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (host side): Robolectric shadow of AppConfigsJNI's native setters, recorded in
 * EngineLog.
 */
@Implements(AppConfigsJNI.class)
public class ShadowAppConfigsJNI {

	@Implementation
	protected static void setVersionInBuildConfig(Context context, int major, int minor, int patch, int internal) {
		EngineLog.call("setVersionInBuildConfig " + major + " " + minor + " " + patch + " " + internal);
	}

	@Implementation
	protected static void setDefaultFontInDeviceConfig(Context context, String font) {
		EngineLog.call("setDefaultFontInDeviceConfig " + font);
	}

	@Implementation
	protected static void setLangCodeInDeviceConfig(Context context, String langCode) {
		EngineLog.call("setLangCodeInDeviceConfig " + langCode);
	}

	@Implementation
	protected static void setPlatformInDeviceConfig(Context context, String platform) {
		EngineLog.call("setPlatformInDeviceConfig " + platform);
	}

	@Implementation
	protected static void setTZSecondsFromGMTInDeviceConfig(Context context, int seconds) {
		EngineLog.call("setTZSecondsFromGMTInDeviceConfig " + seconds);
	}
}
