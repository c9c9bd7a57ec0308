/*
 * Extends the base platform context with app-specific service handles, a quitApp command, a
 * background file download and browser links. handleJniHelperCall lets the base class dispatch
 * first and then checks for quitApp, so the base result is returned for every command.
 * loadFileFromURL reports its outcome later as a FILE_URL_SAVED or FILE_URL_SAVE_FAILED platform
 * event carrying the url and file path.
 */
package com.calrelin.android.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velnotro.fk2.MainActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformContext extends PlatformContextBase {

	public IFacebookManager fbManager;
	public IABManager iabManager;
	/**
	 * mainActivity and sdCardMgr here hide the base class fields of the same names; code in
	 * PlatformContextBase reads its own copies, not these.
	 */
	public Activity mainActivity;
	public NotiSender notiSender;
	public SDCardManager sdCardMgr;
	public IWAManager waManager;

	@Override
	public JSONObject handleJniHelperCall(Context context, String cmd,
			JSONObject jParams) throws JSONException {
		JSONObject jObj = super.handleJniHelperCall(context, cmd, jParams);
		if("quitApp".equals(cmd)){
			// The cast requires mainActivity to be a MainActivity; the reply is the empty object
			// the base class returns for unknown commands.
			MainActivity a = (MainActivity)mainActivity;
			a.quitApp();
		}
		return jObj;
	}

	public void loadFileFromURL(final Context context, final String url, final String filePath){
		Thread thread = new Thread(){
			
            @Override
            public void run(){
            	// The payload is built before the download, so both outcome events carry the same
            	// url and filePath.
            	JSONObject jObj = new JSONObject();
        		try {
        			jObj.put("url", url);
        			jObj.put("filePath", filePath);					
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
            	InputStream is = null;
            	FileOutputStream fos = null;
                try{                  
                    URL m = new URL(url); 
                    is = m.openStream();
                    
        			// filePath is taken as a file name in the app's private files directory, and
        			// MODE_PRIVATE replaces any existing file of that name.
        			fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
        			// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
        			byte[] buffer = new byte[1024];
        			int length;
        			while ((length = is.read(buffer)) != -1) {
        				fos.write(buffer, 0, length);
        			}
                    is.close();
        			fos.close();
        			
        			// success
                    DirectorJNI.enqueuePlatformEvent(PlatformContext.this, context, "FILE_URL_SAVED", jObj);
                } 
                catch (Exception e){
                	// Close failures are ignored, so the failure event below is still sent.
                	try {
                		if (is != null) is.close();
                		if (fos != null) fos.close();
                	} catch (Exception closeFailure) {
                	}
                	DirectorJNI.enqueuePlatformEvent(PlatformContext.this, context, "FILE_URL_SAVE_FAILED", jObj);
                }
            } 
        };
        thread.start();
	}

	public void logEvent(Context context, final String event){
	}
	
	public void logEvent(Context context, final String event, final String[] keysList, final String[] valuesList){
		Map<String, String> m = new HashMap<String, String>();
		for(int i = 0; i < keysList.length; ++i){
			m.put(keysList[i], valuesList[i]);
		}
	}	
	
	@Override
	public void openURL(Context context, String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));				
		context.startActivity(browserIntent);
	}
		
}
