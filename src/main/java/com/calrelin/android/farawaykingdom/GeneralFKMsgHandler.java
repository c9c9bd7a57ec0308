package com.calrelin.android.farawaykingdom;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calrelin.android.engine.PlatformContext;

/**
 * Handler that the engine sends general requests to; they run on the thread owning its looper.
 * The action is chosen by msg.arg1, and other arg1 values are ignored.
 */
public class GeneralFKMsgHandler extends Handler {
	private Activity mActivity;

	public GeneralFKMsgHandler(PlatformContext plCtx, Activity activity) {
		mActivity = activity;
	}

	/**
	 * FKMSG_PASTE_INTO_CLIPBOARD puts the String in msg.obj into the clipboard.
	 */
	public void handleMessage(Message msg) {
		if(msg.arg1 == FKBaseActivity.FKMSG_PASTE_INTO_CLIPBOARD) {
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("text", (String) msg.obj));
		}
	}
}
