package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import java.util.Collection;

import org.json.JSONObject;

/**
 * Sign-in stand-in for the Facebook SDK's LoginManager. Signing in reads the graph file (see
 * GraphRequest) when it is asked: no file named (property facebook.graph unset) means the user
 * closed the sign-in (onCancel); a file without "me", or one that cannot be read, gives onError;
 * else the "me" user is signed in with its token (onSuccess). The answer comes on the main looper.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		FacebookCallback<LoginResult> answer = callback;
		Runnable outcome;
		try {
			JSONObject graph = GraphRequest.graph();
			JSONObject me = graph == null ? null : graph.optJSONObject("me");
			if (graph == null) {
				outcome = answer::onCancel;
			} else if (me == null) {
				throw new FacebookException("no user signed in to Facebook");
			} else {
				AccessToken token = new AccessToken(me.optString("token"), me.optString("id"));
				outcome = () -> {
					AccessToken.setCurrentAccessToken(token);
					answer.onSuccess(new LoginResult(token));
				};
			}
		} catch (FacebookException e) {
			outcome = () -> answer.onError(e);
		}
		new Handler(Looper.getMainLooper()).post(outcome);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
