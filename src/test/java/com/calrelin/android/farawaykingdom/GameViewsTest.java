/*
 * Robolectric tests of the game's views and helper screens: the GL renderer and touch forwarding,
 * scheduled notifications, the opening video, the notice web popup and clipboard messages. Each
 * test starts a fresh game with an empty EngineLog, drives a view, intent or message, and then
 * checks what reached the engine or the system service shadows.
 */
package com.calrelin.android.farawaykingdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrelin.android.engine.EngineLog;
import com.velnotro.fk2.Host;
import com.velnotro.fk2.MainActivity;
import com.velnotro.fk2.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameViewsTest {
	private MainActivity game;

	@Before
	public void setUp() {
		EngineLog.clear();
		game = Host.launch().get();
	}

	@Test
	public void glFramesAndTouchesReachTheEngine() {
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		EngineLog.clear();
		// The GL thread calls the renderer once a surface exists; the host has none, so call it as that thread does.
		GLSurfaceView.Renderer r = ReflectionHelpers.getField(view, "mRenderer");
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 800, 480);
		r.onDrawFrame(null);
		r.onSurfaceCreated(null, null);
		// The first onSurfaceCreated also starts asynchronous loading. A second one reports only
		// onGLContextCreated, with no second doLoadingAsync.
		assertEquals(Arrays.asList("onGLContextCreated", "doLoadingAsync", "onGLViewChanged 800 480", "mainLoopTick",
				"onGLContextCreated"), EngineLog.calls());
		EngineLog.clear();

		// The pointer index sits in the action bits above ACTION_POINTER_INDEX_SHIFT, so this
		// value marks pointer 1 in the POINTER_DOWN and POINTER_UP actions.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | second));
		view.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE));
		view.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_UP | second));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
		view.dispatchTouchEvent(two(MotionEvent.ACTION_CANCEL));
		// queued events run on the real GL thread
		Host.until("touches", () -> EngineLog.calls().size() == 8);
		// DOWN and UP each report their single pointer. POINTER_DOWN and POINTER_UP report only
		// pointer 1. MOVE and CANCEL report every pointer in the event.
		assertEquals(Arrays.asList("onTouchDown 0 10 20", "onTouchDown 1 70 80", "onTouchMove 0 10 20", "onTouchMove 1 70 80",
				"onTouchUp 1 70 80", "onTouchUp 0 10 20", "onTouchCancel 0 10 20", "onTouchCancel 1 70 80"), EngineLog.calls());
	}

	private static MotionEvent two(int action) {
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		pp[0].id = 0;
		pp[1].id = 1;
		pc[0].x = 10;
		pc[0].y = 20;
		pc[1].x = 70;
		pc[1].y = 80;
		// The event holds two pointers, id 0 at (10, 20) and id 1 at (70, 80), matching the
		// coordinates expected above.
		return MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void notificationScheduledThenShownOpensTheGame() throws Exception {
		game.sendNotification("Title", "Energy is full", System.currentTimeMillis() + 60000, 3, 5);
		AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarm = shadowOf(am).getNextScheduledAlarm().operation;
		// For this call the alarm's intent carries notiID 102, and the notification shown later
		// uses the same id.
		assertEquals(102, shadowOf(alarm).getSavedIntent().getIntExtra("notiID", 0));

		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(102);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Energy is full", n.extras.getString(Notification.EXTRA_TEXT));
		// The count argument 3 becomes the notification's number.
		assertEquals(3, n.number);
		// Tapping the notification opens MainActivity from the application context.
		n.contentIntent.send();
		Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void openingVideoSkippedOrEndedReportsToTheEngine() {
		game.OpenOpeningVideoUI("/sdcard/opening.mp4", "Long ago", "Skip");
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// The movie screen is started for a result with request code 10, and its result is later
		// fed back with receiveResult.
		assertEquals(10, started.requestCode);
		MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, started.intent).setup().get();
		assertEquals("/sdcard/opening.mp4", shadowOf((VideoView) movie.findViewById(R.id.vv_movie)).getVideoPath());
		assertEquals("Long ago", ((TextView) movie.findViewById(R.id.tv_subtitle)).getText().toString());
		TextView skip = movie.findViewById(R.id.bt_skip);
		assertEquals("Skip", skip.getText().toString());
		skip.performClick();
		assertTrue(movie.isFinishing());
		// Skip finishes the movie screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(movie).getResultCode());

		MovieActivity ended = Robolectric.buildActivity(MovieActivity.class, started.intent).setup().get();
		// When the video ends, the movie screen gives the same RESULT_OK as a skip.
		shadowOf((VideoView) ended.findViewById(R.id.vv_movie)).getOnCompletionListener().onCompletion(null);
		assertEquals(Activity.RESULT_OK, shadowOf(ended).getResultCode());

		shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// Only a RESULT_OK result produces the engine event; a cancelled result produces nothing.
		assertTrue(EngineLog.events("OPENING_VIDEO_SKIP_OR_END").isEmpty());
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(1, EngineLog.events("OPENING_VIDEO_SKIP_OR_END").size());
	}

	@Test
	public void noticePopupLoadsTheUrlAndCloses() {
		game.OpenPopupWebView("http://127.0.0.1/notice");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("http://127.0.0.1/notice", shadowOf((WebView) d.findViewById(R.id.wb_webview)).getLastLoadedUrl());
		// The close button dismisses the dialog.
		d.findViewById(R.id.bt_close).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void clipboardPasteThroughTheMessageHandler() {
		Message m = game.getFKMsgHandler().obtainMessage();
		// arg1 selects the handler's action, and obj carries the text to paste.
		m.arg1 = FKBaseActivity.FKMSG_PASTE_INTO_CLIPBOARD;
		m.obj = "GIFT-123";
		m.sendToTarget();
		// The handler runs on the main looper, so the test idles that looper before reading the
		// clipboard.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GIFT-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
