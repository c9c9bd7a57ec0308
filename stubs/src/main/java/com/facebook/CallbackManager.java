package com.facebook;

import android.content.Intent;

/**
 * Sign-in stand-in for the Facebook SDK's CallbackManager. The stand-in's sign-in and request
 * dialog answer through the main looper, not through an activity result, so no result is theirs.
 */
public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
