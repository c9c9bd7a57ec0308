/*
 * Robolectric tests of MainActivity's life cycle. They check the configuration sent to the engine
 * on start, the forwarding of life-cycle calls, the clearing of notifications and alarms on
 * resume, and key handling. The default locale and time zone are saved before each test and
 * restored after it, because one test changes both for the whole process.
 */
package com.calrelin.android.farawaykingdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calrelin.android.engine.EngineLog;
import com.velnotro.fk2.Host;
import com.velnotro.fk2.MainActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private Locale locale;
	private TimeZone zone;

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		zone = TimeZone.getDefault();
		EngineLog.clear();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		TimeZone.setDefault(zone);
	}

	@Test
	public void startSendsTheEngineConfigurationAndSetsUpBilling() {
		// The Traditional Chinese locale is expected to be reported as the language code "tw".
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		// UTC+8 with summer time (+1 h) all year: the offset now differs from the raw offset
		TimeZone.setDefault(new SimpleTimeZone(8 * 3600000, "UTC+8/summer", Calendar.JANUARY, 1, 0, 0, SimpleTimeZone.STANDARD_TIME,
				Calendar.DECEMBER, 31, 0, 24 * 3600000, SimpleTimeZone.STANDARD_TIME, 3600000));
		// The expected offset of 32400 seconds is 9 hours: the raw 8 hours plus 1 hour of summer
		// time. So the value sent to the engine must use the current offset, not the raw one.
		ActivityController<MainActivity> game = Host.launch();

		assertTrue(((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0) instanceof FKGLSurfaceView);
		// containsAll checks only presence, not order, so other calls may appear in between.
		assertTrue(EngineLog.calls().containsAll(Arrays.asList("setVersionInBuildConfig 1 0 3 12",
				"setDefaultFontInDeviceConfig sans", "setLangCodeInDeviceConfig tw", "setPlatformInDeviceConfig android",
				"setTZSecondsFromGMTInDeviceConfig 32400", "onStart", "onResume")));
		// Exactly one recorded call may match "setSystemInfo ".
		assertEquals(1, EngineLog.calls("setSystemInfo ").size());
		// Billing setup answers asynchronously, so the test waits until the product query has
		// finished.
		Host.until("the product query", () -> game.get().isProductReady());
	}

	@Test
	public void lifecycleReachesTheEngineAndResumeClearsNotificationsAndAlarms() {
		ActivityController<MainActivity> game = Host.launch();
		MainActivity activity = game.get();
		// Two notifications scheduled through sendNotification give two alarms, as the assertion
		// below confirms.
		activity.sendNotification("t", "m", System.currentTimeMillis() + 60000, 1, 0);
		activity.sendNotification("t", "m", System.currentTimeMillis() + 60000, 1, 8);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
		// This notification is posted directly, outside sendNotification, and resume must clear it
		// too.
		nm.notify(101, new Notification.Builder(activity, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build());
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
		// The log is cleared so that only the life-cycle calls below are compared.
		EngineLog.clear();

		game.pause().stop().restart().resume();

		// The comparison is against the exact list, so a restart must make no other engine calls.
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"), EngineLog.calls());
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void backKeyGoesToTheEngineAndMenuIsSwallowed() {
		MainActivity activity = Host.launch().get();
		EngineLog.clear();

		// onKeyDown returns false for back and true for menu, meaning the menu key is consumed.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// a press and release as the window delivers it: the game handles back and stays open
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back delivered through the window reaches the engine without finishing the activity.
		assertFalse(activity.isFinishing());

		// There are exactly two back events and no other engine calls, so the menu key sent
		// nothing to the engine.
		assertEquals(2, EngineLog.events("ANDROID_BACK_BUTTON").size());
		assertEquals(2, EngineLog.calls().size());
	}
}
