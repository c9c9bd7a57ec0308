package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in stand-in for the Facebook SDK's GraphRequest. The graph is the JSON file named by the
 * system property facebook.graph, read at each call: {"me": {"id", "name", "picture", "token"},
 * "friends": [{"id", "name", "picture"}, ...]}. A request answers only the token of the signed-in
 * session that matches "me"; it gives the fields asked for ("fields" parameter, default id,name)
 * of "me" or of each friend. Answers come back on the main looper.
 */
public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback meCallback;
	private final GraphJSONArrayCallback friendsCallback;
	private String fields = "id,name";

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
		this.accessToken = accessToken;
		this.meCallback = meCallback;
		this.friendsCallback = friendsCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, null, callback);
	}

	/** The graph file's content, or null when the property names no file. */
	public static JSONObject graph() {
		String path = System.getProperty("facebook.graph");
		if (path == null) {
			return null;
		}
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new FacebookException("graph file " + path + ": " + e);
		}
	}

	/** The graph when the token is the signed-in session's and the graph's "me" token; else throws. */
	public static JSONObject graphOf(AccessToken accessToken) {
		JSONObject graph = graph();
		AccessToken session = AccessToken.getCurrentAccessToken();
		JSONObject me = graph == null ? null : graph.optJSONObject("me");
		if (me == null || accessToken == null || session == null
				|| !accessToken.getToken().equals(session.getToken())
				|| !accessToken.getToken().equals(me.optString("token"))) {
			throw new FacebookException("invalid access token");
		}
		return graph;
	}

	public void setParameters(Bundle parameters) {
		fields = parameters.getString("fields", fields);
	}

	public void executeAsync() {
		Object answer = null;
		FacebookException error = null;
		try {
			JSONObject graph = graphOf(accessToken);
			if (meCallback != null) {
				answer = pick(graph.getJSONObject("me"));
			} else {
				JSONArray all = graph.optJSONArray("friends");
				JSONArray friends = new JSONArray();
				for (int i = 0; all != null && i < all.length(); i++) {
					friends.put(pick(all.getJSONObject(i)));
				}
				answer = friends;
			}
		} catch (JSONException e) {
			error = new FacebookException(e.toString());
		} catch (FacebookException e) {
			error = e;
		}
		final Object result = error == null ? answer : null;
		final GraphResponse response = new GraphResponse(error);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (meCallback != null) {
				meCallback.onCompleted((JSONObject) result, response);
			} else {
				friendsCallback.onCompleted((JSONArray) result, response);
			}
		});
	}

	/** The asked fields of a graph object; "picture.height(100)" asks for "picture". */
	private JSONObject pick(JSONObject object) throws JSONException {
		JSONObject picked = new JSONObject();
		for (String field : fields.split(",")) {
			String key = field.split("[.(]")[0];
			if (object.has(key)) {
				picked.put(key, object.get(key));
			}
		}
		return picked;
	}
}
