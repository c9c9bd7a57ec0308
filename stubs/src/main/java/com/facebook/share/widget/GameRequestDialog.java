package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Sign-in stand-in for the Facebook SDK's GameRequestDialog. Showing it reads the graph file (see
 * GraphRequest): no file named means the user closed the dialog (onCancel); no signed-in session
 * of the file's "me" gives onError; else the request goes to every friend in the file (the file
 * does not say which friends play, so all pass the APP_NON_USERS filter) and is answered with a
 * request id numbered in sending order. The answer comes on the main looper.
 */
public class GameRequestDialog {
	private static int requestsSent;
	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public static class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		FacebookCallback<Result> answer = callback;
		Runnable outcome;
		try {
			if (GraphRequest.graph() == null) {
				outcome = answer::onCancel;
			} else {
				JSONArray friends = GraphRequest.graphOf(AccessToken.getCurrentAccessToken()).optJSONArray("friends");
				List<String> to = new ArrayList<String>();
				for (int i = 0; friends != null && i < friends.length(); i++) {
					to.add(friends.optJSONObject(i).optString("id"));
				}
				Result result = new Result(Integer.toString(++requestsSent), to);
				Log.i("GameRequestDialog", "request " + result.requestId + " to " + to + ": " + content.getMessage()
						+ " data " + content.getData());
				outcome = () -> answer.onSuccess(result);
			}
		} catch (FacebookException e) {
			outcome = () -> answer.onError(e);
		}
		new Handler(Looper.getMainLooper()).post(outcome);
	}
}
