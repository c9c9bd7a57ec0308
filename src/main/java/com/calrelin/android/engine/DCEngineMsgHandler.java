/*
 * Shows a native Android text-input dialog for the engine and reports the result back to it as a
 * platform event. Callers on any thread post a Message through sendOpenTextInput or
 * closeTextInput, and handleMessage, running on the Looper this Handler was created on, routes it
 * by arg1 to openTextInput or dismissDialog. The open dialog is kept in mDialog, which blocks a
 * second dialog from opening and lets a later close request dismiss it. OK and Enter send
 * TEXT_INPUT_DONE, Cancel and Back send TEXT_INPUT_CANCEL, and each carries the current text and
 * the caller's tag.
 */
package com.calrelin.android.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class DCEngineMsgHandler extends Handler {
	/**
	 * Event names the engine receives in the "event" field built by
	 * DirectorJNI.enqueuePlatformEvent.
	 */
	private static final String INPUT_TEXT_EVT_OK = "TEXT_INPUT_DONE";
	private static final String INPUT_TEXT_EVT_CANCEL = "TEXT_INPUT_CANCEL";
	/**
	 * Codes carried in arg1, which handleMessage tests; the what field stays 0.
	 */
	private static final int MSG_ARG_OPEN_TEXT_INPUT = 100;
	private static final int MSG_ARG_CLOSE_TEXT_INPUT = 101;
	
	private Activity mActivity;
	/**
	 * Non-null only while a dialog created here is showing; it is cleared by the button handlers
	 * and the dismiss listener, so null means a new open request will be honoured.
	 */
	private AlertDialog mDialog;
	private PlatformContextBase mPlCtx;
	
	public DCEngineMsgHandler(PlatformContextBase plCtx, Activity activity){
		mPlCtx = plCtx;
		mActivity = activity;
	}
	
	/**
	 * Posts the request instead of dismissing directly, so the dismissal runs in handleMessage on
	 * this handler's thread rather than the caller's.
	 */
	void closeTextInput(){
		Message msg = new Message();
		msg.arg1 = MSG_ARG_CLOSE_TEXT_INPUT;
		sendMessage(msg);		
	}
			
	// open the os text input field as alert dialog
	protected void openTextInput(Message msg){
		// A request that arrives while a dialog is already showing is dropped, not queued.
		if(mDialog == null){
			Bundle data = msg.getData();
			final String title = data.getString("title");
			final String message = data.getString("msg");
			final String okBtn = data.getString("okBtn");
			final String cancelBtn = data.getString("cancelBtn");
			final String defaultText = data.getString("defaultText");
			final String placeHolder = data.getString("placeHolder");
			final String tag = data.getString("tag");
			// getInt yields 0 for an absent key, but sendOpenTextInput always stores both ints.
			final int maxLength = data.getInt("maxLength");
			int keyType = data.getInt("keyType");
			final String regExCharFilter = data.getString("regExCharFilter");
			
			final EditText input = new EditText(mActivity);
			// keyType 1 gives a digits-only keyboard; any other value, including 0, gives plain
			// text without suggestions.
			switch (keyType) {
			// numeric keyboards (int only)
			case 1: input.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			// default keyboard
			default: input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				break;
			}		
			
			// The length filter caps typed and pasted input, and setText below also passes through
			// it, so a defaultText longer than maxLength is cut to maxLength characters.
			input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
			input.setText(defaultText);
			input.setHint(placeHolder);
			input.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable editable) {
					// An empty pattern turns filtering off; otherwise the whole text is rebuilt
					// from the characters that pass.
					if(!regExCharFilter.isEmpty() ){
						StringBuffer sb = new StringBuffer();
		                String inputValue = editable.toString();

		                // Each character is matched on its own, so the pattern must describe a
		                // single character; for example with [0-9], typing "a1b" leaves "1".
		                for (int i = 0; i < inputValue.length(); i++) {
		                    String c = inputValue.substring(i, i + 1);
		                    if (c.matches(regExCharFilter)) {
		                        sb.append(c);
		                    }
		                }

		                // Following check will prevent looping
		                if (sb.length() != editable.length()) {
		                    // Just replace the content.
		                	editable.replace(0, editable.length(), sb.toString());   
		                }
					}					
	            }

	            public void beforeTextChanged(CharSequence input, int start, int count, int after) {
	            }

	            public void onTextChanged(CharSequence input, int start, int before, int count) {
	            }
	        });		
	        
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)				
				.setTitle(title)
				.setMessage(message)				
				.setView(input)
				.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reports the text as it stands when OK is pressed; the dialog then closes
						// and the dismiss listener clears mDialog as well.
						notifyTextInputDone(input.getText().toString(), tag);	
						mDialog = null;
					}
				})
				.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notifyTextInputCancel(input.getText().toString(), tag);
						mDialog = null;
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {        
				    @Override
				    public boolean onKey(DialogInterface dialog, int keyCode,
				            KeyEvent event) {
				    	// Enter and Back are intercepted so they report the same events as OK and
				    	// Cancel; returning true stops the default key handling, and other keys
				    	// return false.
				    	boolean isHandled = false;
				    	if(keyCode == KeyEvent.KEYCODE_ENTER){
							notifyTextInputDone(input.getText().toString(), tag);
							dialog.dismiss();
							isHandled = true;
						}
						else if(keyCode == KeyEvent.KEYCODE_BACK){
							notifyTextInputCancel(input.getText().toString(), tag);
							dialog.dismiss();
							isHandled = true;
						}
				    	return isHandled;
				    }
				});		
			AlertDialog dialog =  builder.create();
			// Focus and the soft keyboard are requested only once the dialog is showing, because
			// the EditText has no window before then.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
	            @Override
	            public void onShow(DialogInterface dialog) {
	                input.requestFocus();
	                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.showSoftInput(input, 0);
	            }
	        });
			// Covers every way the dialog closes, including dismissDialog, so mDialog is reset
			// even when no button was used.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;					
				}
			});
			dialog.show();
			mDialog = dialog;
		}
	}
	
	/**
	 * Packs the arguments into a Bundle under the keys openTextInput reads, so the dialog is built
	 * on the handler's thread rather than the caller's.
	 */
	void sendOpenTextInput(String title, String msg, String okBtn, String cancelBtn, String defaultText, String placeHolder,
			String tag, int maxLength, int keyType, String regExCharFilter){
		Message message = new Message();
		Bundle data = new Bundle();

		data.putString("title", title);
		data.putString("msg", msg);
		data.putString("okBtn", okBtn);
		data.putString("cancelBtn", cancelBtn);
		data.putString("defaultText", defaultText);
		data.putString("placeHolder", placeHolder);
		data.putString("tag", tag);
		data.putInt("maxLength", maxLength);
		data.putInt("keyType", keyType);
		data.putString("regExCharFilter", regExCharFilter);
		message.setData(data);
		message.arg1 = MSG_ARG_OPEN_TEXT_INPUT;
		sendMessage(message);
	}		
	
	// dismiss text input
	protected void dismissDialog(Message msg){
		// With no dialog showing this does nothing; otherwise the dismiss listener clears mDialog.
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	
	// notify DCE (cpp) with open text input result
	protected void notifyTextInputDone(String userText, String tag){
		// Builds the payload {"text", "tag"}, which DirectorJNI nests under "value" of the event
		// object.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("text", userText);
			jObj.put("tag", tag);
			DirectorJNI.enqueuePlatformEvent(mPlCtx, mActivity.getApplicationContext(), INPUT_TEXT_EVT_OK, jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}					
	}
	
	/**
	 * Same payload as notifyTextInputDone, so the typed text is sent even on cancel; only the
	 * event name differs.
	 */
	protected void notifyTextInputCancel(String userText, String tag){
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("text", userText);
			jObj.put("tag", tag);
			DirectorJNI.enqueuePlatformEvent(mPlCtx, mActivity.getApplicationContext(), INPUT_TEXT_EVT_CANCEL, jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}					
	}	
	
	/**
	 * Messages with any other arg1 are ignored.
	 */
	public void handleMessage(Message msg){
		if(msg.arg1 == MSG_ARG_OPEN_TEXT_INPUT){
			openTextInput(msg);
		}
		else if(msg.arg1 == MSG_ARG_CLOSE_TEXT_INPUT){
			dismissDialog(msg);
		}
	}
}
