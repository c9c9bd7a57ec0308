package com.facebook;

/** Sign-in stand-in for the Facebook SDK's GraphResponse: carries the request's error, if any. */
public class GraphResponse {
	private final FacebookException error;

	GraphResponse(FacebookException error) {
		this.error = error;
	}

	public FacebookException getError() {
		return error;
	}
}
