package com.facebook.login;

import com.facebook.AccessToken;

/** Sign-in stand-in for the Facebook SDK's LoginResult: the token a sign-in gave. */
public class LoginResult {
	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
