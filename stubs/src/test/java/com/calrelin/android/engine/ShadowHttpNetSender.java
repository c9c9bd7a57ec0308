package com.calrelin.android.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (host side): Robolectric shadow of HttpNetSender's native callbacks, recorded
 * in EngineLog.
 */
@Implements(HttpNetSender.class)
public class ShadowHttpNetSender {

	@Implementation
	protected static void responseReceived(int requestId, String responseData) {
		EngineLog.call("responseReceived " + requestId + " " + responseData);
	}

	@Implementation
	protected static void responseFailed(int requestId, String responseData) {
		EngineLog.call("responseFailed " + requestId + " " + responseData);
	}
}
