package com.calrelin.android.engine;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (host side): Robolectric shadow of DirectorJNI's native methods. Each call is
 * recorded in EngineLog; the build queries answer a release build for the global publisher.
 */
@Implements(DirectorJNI.class)
public class ShadowDirectorJNI {

	@Implementation
	protected static void mainLoopTick(PlatformContextBase plCtx, Context context) {
		EngineLog.call("mainLoopTick");
	}

	@Implementation
	protected static void setSystemInfo(PlatformContextBase plCtx, Context context, int info) {
		EngineLog.call("setSystemInfo " + info);
	}

	@Implementation
	protected static void enqueuePlatformEvent(PlatformContextBase plCtx, Context context, String jsonStr) {
		EngineLog.event(jsonStr);
	}

	@Implementation
	protected static void onGLContextCreated(PlatformContextBase plCtx, Context context) {
		EngineLog.call("onGLContextCreated");
	}

	@Implementation
	protected static void onGLViewChanged(PlatformContextBase plCtx, Context context, int w, int h) {
		EngineLog.call("onGLViewChanged " + w + " " + h);
	}

	@Implementation
	protected static void onPause(PlatformContextBase plCtx, Context context) {
		EngineLog.call("onPause");
	}

	@Implementation
	protected static void onResume(PlatformContextBase plCtx, Context context) {
		EngineLog.call("onResume");
	}

	@Implementation
	protected static void onStart(PlatformContextBase plCtx, Context context) {
		EngineLog.call("onStart");
	}

	@Implementation
	protected static void onStop(PlatformContextBase plCtx, Context context) {
		EngineLog.call("onStop");
	}

	@Implementation
	protected static void onRestart(PlatformContextBase plCtx, Context context) {
		EngineLog.call("onRestart");
	}

	/**
	 * These build queries give fixed answers: each run reports the global publisher and a release
	 * target, whatever the build is.
	 */
	@Implementation
	protected static int getBuildPub() {
		return DirectorJNI.FK_PUB_GLOBAL;
	}

	@Implementation
	protected static int getBuildTarget() {
		return DirectorJNI.FK_T_RELEASE;
	}

	@Implementation
	protected static void doLoadingAsync(PlatformContextBase plCtx, Context context) {
		EngineLog.call("doLoadingAsync");
	}

	@Implementation
	protected static void onTouchDown(PlatformContextBase plCtx, Context context, int pid, int x, int y) {
		EngineLog.call("onTouchDown " + pid + " " + x + " " + y);
	}

	@Implementation
	protected static void onTouchMove(PlatformContextBase plCtx, Context context, int pid, int x, int y) {
		EngineLog.call("onTouchMove " + pid + " " + x + " " + y);
	}

	@Implementation
	protected static void onTouchUp(PlatformContextBase plCtx, Context context, int pid, int x, int y) {
		EngineLog.call("onTouchUp " + pid + " " + x + " " + y);
	}

	@Implementation
	protected static void onTouchCancel(PlatformContextBase plCtx, Context context, int pid, int x, int y) {
		EngineLog.call("onTouchCancel " + pid + " " + x + " " + y);
	}
}
