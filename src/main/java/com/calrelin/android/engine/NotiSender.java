package com.calrelin.android.engine;

/**
 * Notifications that the engine schedules through the platform context.
 */
public interface NotiSender {

	void processGCM();

	void sendNotification(String title, String message, long when, int badgeCount, int notiType);

	void testCall();
}
