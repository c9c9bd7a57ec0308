package com.calrelin.android.engine;

/**
 * Facebook calls that the engine makes through the platform context.
 */
public interface IFacebookManager {

	void closeSession();

	void openSession();

	void openRequestDialog(String message, boolean isTest);

	void postStory(String story);

	void requestFriendList();
}
