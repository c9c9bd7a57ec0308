/*
 * Declares static native setters through which Java passes an Android Context plus the build
 * version numbers, default font, language code, platform name and GMT offset in seconds into the
 * engine.
 */
package com.calrelin.android.engine;

import android.content.Context;

/**
 * Build and device configuration handed to the native engine.
 */
public class AppConfigsJNI {

	public native static void setVersionInBuildConfig(Context context, int major, int minor, int patch, int internal);

	public native static void setDefaultFontInDeviceConfig(Context context, String font);

	public native static void setLangCodeInDeviceConfig(Context context, String langCode);

	public native static void setPlatformInDeviceConfig(Context context, String platform);

	public native static void setTZSecondsFromGMTInDeviceConfig(Context context, int seconds);
}
