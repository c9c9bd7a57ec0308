package com.calrelin.android.farawaykingdom;

import com.calrelin.android.engine.EngineLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (host side): Robolectric shadow of LauncherJNI.launch, recorded in EngineLog.
 */
@Implements(LauncherJNI.class)
public class ShadowLauncherJNI {

	@Implementation
	protected static void launch() {
		EngineLog.call("launch");
	}
}
