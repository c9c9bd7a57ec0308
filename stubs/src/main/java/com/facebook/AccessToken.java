package com.facebook;

/**
 * Sign-in stand-in for the Facebook SDK's AccessToken: the token of a signed-in user. The current
 * token is the signed-in session; the stand-in graph answers only it.
 */
public class AccessToken {
	private static AccessToken current;
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
