/*
 * Declares the native entry points through which the Android layer drives the engine: the main
 * loop tick, GL surface and activity lifecycle callbacks, touch input, build queries and a queue
 * of platform events. Every native method except the two build queries takes the
 * PlatformContextBase and an Android Context alongside its own arguments. The Java helpers at the
 * end turn an event name and an optional payload into one JSON string and hand it to the native
 * enqueuePlatformEvent.
 */
package com.calrelin.android.engine;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectorJNI {
    /*
     * Flags for director configuration
     */
    public static int FK_T_DEVTEST = 2;
    public static int FK_T_RELEASE = 2;
    public static int FK_T_PROTO = 1;        
    public static int FK_PUB_GLOBAL = 0;
    

    public native static void mainLoopTick(PlatformContextBase plCtx, Context context);
 
    public native static void setSystemInfo(PlatformContextBase plCtx, Context context, int info);

    // supply the platform-specific system events to the engine
    public native static void enqueuePlatformEvent(PlatformContextBase plCtx, Context context, String jsonStr);

    public native static void onGLContextCreated(PlatformContextBase plCtx, Context context);
    public native static void onGLViewChanged(PlatformContextBase plCtx, Context context, int w, int h);
    
    public native static void onPause(PlatformContextBase plCtx, Context context);
    public native static void onResume(PlatformContextBase plCtx, Context context);
    public native static void onStart(PlatformContextBase plCtx, Context context);
    public native static void onStop(PlatformContextBase plCtx, Context context);
    public native static void onRestart(PlatformContextBase plCtx, Context context);
    public native static int getBuildPub();
    public native static int getBuildTarget();
    public native static void doLoadingAsync(PlatformContextBase plCtx, Context context);
       
    // touch - via raw JNI calls
    public native static void onTouchDown(PlatformContextBase plCtx, Context context, int pid, int x, int y);
    public native static void onTouchMove(PlatformContextBase plCtx, Context context, int pid, int x, int y);
    public native static void onTouchUp(PlatformContextBase plCtx, Context context, int pid, int x, int y);
    public native static void onTouchCancel(PlatformContextBase plCtx, Context context, int pid, int x, int y);

	// Java Utils
	public static void enqueuePlatformEvent(PlatformContextBase plCtx, Context context, String event, JSONObject value)
	{
		// Builds {"event": event, "value": value} and leaves out "value" when it is null; for
		// example a confirmed text input becomes
		// {"event":"TEXT_INPUT_DONE","value":{"text":"abc","tag":"t"}}. A JSONException is only
		// logged, and the event is still sent with whatever was put.
		JSONObject jObj = new JSONObject();
		
		try {
			jObj.put("event", event);
			if(value != null){
				jObj.put("value", value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The String argument selects the three-argument native overload, not this method.
		enqueuePlatformEvent(plCtx, context, jObj.toString());

	}
	
	public static void enqueuePlatformEventMap(PlatformContextBase plCtx, Context context, String event, HashMap<String, Object> value)
	{
		// The map is converted with the JSONObject(Map) constructor, so the payload is always an
		// object and "value" is always present.
		enqueuePlatformEvent(plCtx, context, event, new JSONObject(value));
	}		

}
