package com.facebook;

/** Sign-in stand-in for the Facebook SDK's FacebookException. */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
