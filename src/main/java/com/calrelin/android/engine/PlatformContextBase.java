/*
 * Answers synchronous helper calls from native code: jniHelperCall takes a JSON string of the form
 * {"cmd", "params"}, dispatches it through handleJniHelperCall and returns the reply object as a
 * JSON string. Commands cover an echo test, opening URLs and other apps, checking whether a
 * package is installed, reporting the device name, and opening or closing the text-input dialog
 * through dceMsgHandler. Subclasses override handleJniHelperCall to add commands and openURL to
 * change how links open. dceMsgHandler must be set before a text-input command arrives.
 */
package com.calrelin.android.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlatformContextBase {

	public DCEngineMsgHandler dceMsgHandler;
	public Activity mainActivity;
	public SDCardManager sdCardMgr;
    
	/**
	 * Returns "" for null or empty input; otherwise only the first character is upper-cased, so
	 * "abc" becomes "Abc" and "Abc" is returned as is.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
		  return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
		  return s;
		} else {
		  return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  // The check is case-sensitive and avoids repeating the maker: manufacturer "Acme" with
		  // model "Acme X1" gives "Acme X1", and with model "X1" also gives "Acme X1".
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
	}

	private boolean isPackageInstalled(Context context, String targetPkgName) {
		boolean isInstalled = false;
	    PackageManager pm = context.getPackageManager();
	    try {
	        // A NameNotFoundException is the only sign that the package is absent; the returned
	        // info itself is unused.
	        pm.getPackageInfo(targetPkgName, PackageManager.GET_ACTIVITIES);
	        isInstalled = true;
	    } catch(PackageManager.NameNotFoundException ex) {
	        isInstalled = false;
	    }
	    return isInstalled;
	}
	
	private void openApp(Context context, String pkgName){
	    // A package with no launchable activity yields no intent and nothing is started.
	    Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
	    if (intent != null) {
	        context.startActivity(intent);
	    }	
	}
	
	// dispatches the native helper commands by name
	public JSONObject handleJniHelperCall(Context context, String cmd, JSONObject jParams) throws JSONException{
		JSONObject jObj = new JSONObject();
		// Unknown commands fall through and return an empty object; for example jni_test with
		// {"echo":"hi"} returns {"test_echo":"hi"}. getString and getInt throw JSONException on a
		// missing key, which jniHelperCall catches.
		if("jni_test".equals(cmd)){
			// native logic to test JNI
			String echo = jParams.getString("echo");
			jObj.put("test_echo", echo);
		}
		else if("openURL".equals(cmd)){
			String url = jParams.getString("url");
			openURL(context, url);
		}
		else if("openApp".equals(cmd)){
			String pkgName = jParams.getString("packageName");
			openApp(context, pkgName);
		}		
		else if("isAppInstalled".equals(cmd)){
			String pkgName = jParams.getString("packageName");
			boolean installed = isPackageInstalled(context, pkgName);
			jObj.put("installed", installed);
		}
		else if("getDeviceName".equals(cmd)){
			jObj.put("value", getDeviceName());
		}	
		else if("openTextInput".equals(cmd)){
			// All ten keys are required; the dialog is shown later on the handler's thread, so the
			// reply here is empty.
			dceMsgHandler.sendOpenTextInput(jParams.getString("title"), jParams.getString("msg"),
					jParams.getString("okBtn"), jParams.getString("cancelBtn"), jParams.getString("defaultText"),
					jParams.getString("placeHolder"), jParams.getString("tag"), jParams.getInt("maxLength"),
					jParams.getInt("keyType"), jParams.getString("regExCharFilter")
					);
		}		
		else if("closeTextInput".equals(cmd)){
			dceMsgHandler.closeTextInput();
		}		
		
		return jObj;
	}
	
	public String jniHelperCall(Context context, String param){
		String result = "";
		JSONObject jObj = new JSONObject();
		
		
		// A null, empty or unparsable param leaves jObj empty, so it fails the "cmd" check and ""
		// is returned.
		if(param != null && param.length() > 0){
			try {
				jObj = new JSONObject(param);
			} catch (JSONException e) {
				Log.e("jniHelperCall", "unable to parse param: " + param);
			}			
		}
		
		if(jObj.has("cmd")){
			try {
				JSONObject jParams = new JSONObject();
				// A call without "params" passes an empty object, so commands that read keys fail
				// with JSONException.
				if(jObj.has("params")){
					jParams = jObj.getJSONObject("params");
				}
				// The reply replaces the request object; a null reply from an override leaves
				// result as "".
				jObj = handleJniHelperCall(context, jObj.getString("cmd"), jParams);
				
        		if( jObj != null ){            			
        			result = jObj.toString();
        		}
                
			} catch (JSONException e) {
				// Missing keys or runtime failures inside a command are logged and also produce
				// "".
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}			
		}
		else{
			Log.e("jniHelperCall", "invalid call param: " + param);
		}
				
		return result;
	}
		
	public void openURL(Context context, String url){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
		
}
