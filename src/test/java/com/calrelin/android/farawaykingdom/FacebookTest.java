/*
 * Robolectric tests for Facebook login started from the Wayi login screen, and for the friend list
 * and request dialog. graph writes a JSON file and points the facebook.graph system property at
 * it. As the tests use it, no file means a closed sign-in, a file without "me" means a failed
 * login, and a "me" entry with a token means a successful login. A WayiApiServer is started before
 * each test and stopped after it. tapFacebook opens the WayiLoginActivity that the game started
 * and clicks its Facebook button.
 */
package com.calrelin.android.farawaykingdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrelin.android.engine.EngineLog;
import com.velnotro.fk2.Host;
import com.velnotro.fk2.MainActivity;
import com.velnotro.wayilib.WayiApiServer;
import com.velnotro.wayisdk.login.WayiLoginActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Friend f2 has an empty name, and the friend list test expects it to be reported as "?".
	 */
	static final String FRIENDS = "\"friends\":[{\"id\":\"f1\",\"name\":\"Bo\",\"picture\":{\"data\":{\"url\":\"p2\"}}},{\"id\":\"f2\",\"name\":\"\"}]";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	WayiApiServer server;
	MainActivity a;

	@Before
	public void setUp() {
		EngineLog.clear();
		server = WayiApiServer.start();
		a = Host.launch().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// The property is cleared so that a graph file from one test does not affect the next
		// test.
		System.clearProperty("facebook.graph");
	}

	void graph(String json) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), json.getBytes("UTF-8"));
		System.setProperty("facebook.graph", f.getPath());
	}

	/** Taps Facebook on the Wayi login screen the game opened. */
	void tapFacebook() {
		// Pending main-thread work is run before the click, so the started intent is available,
		// and again after it, so the login callbacks have run.
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(WayiLoginActivity.class, shadowOf(a).getNextStartedActivity()).setup().get()
				.getWindow().getDecorView().findViewWithTag("btnFacebookLogin").performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void login() throws IOException {
		graph("{\"me\":{\"id\":\"u1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"p1\"}},\"token\":\"tok1\"}," + FRIENDS + "}");
		a.wayiOpenLoginUI();
		tapFacebook();
	}

	@Test
	public void loginCancelErrorSuccessAndClose() throws Exception {
		a.wayiOpenLoginUI();
		tapFacebook(); // no graph file: the user closes the sign-in
		// After a closed sign-in, the login screen is started again. peek checks it without
		// consuming it, so the next tapFacebook can open it.
		assertEquals(WayiLoginActivity.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
		graph("{" + FRIENDS + "}");
		tapFacebook();
		// A graph that has friends but no "me" entry reports exactly one login failure.
		assertEquals(1, EngineLog.events("FB_SESSION_CLOSED_LOGINFAIL").size());

		login();
		JSONObject open = EngineLog.events("FB_SESSION_OPEN").get(0);
		assertEquals("tok1", open.getString("accessToken"));
		assertEquals("u1", open.getString("userID"));
		// After closeSession, requestFriendList produces no friend event.
		a.closeSession();
		a.requestFriendList();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EngineLog.events("FACEBOOK_RECEIVED_FRIENDS").isEmpty());
	}

	@Test
	public void friendList() throws Exception {
		login();
		a.requestFriendList();
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject friends = EngineLog.events("FACEBOOK_RECEIVED_FRIENDS").get(0);
		assertEquals("Bo", friends.getJSONObject("f1").getString("name"));
		assertEquals("p2", friends.getJSONObject("f1").getString("picURL"));
		// An empty friend name is reported as "?".
		assertEquals("?", friends.getJSONObject("f2").getString("name"));
	}

	@Test
	public void requestDialog() throws Exception {
		login();
		a.openRequestDialog("{\"additionalData\":{\"requestState\":0},\"message\":\"Join\"}", false);
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject sent = EngineLog.events("FACEBOOK_REQUEST_DIALOG_CLOSED").get(0);
		// The request goes to every friend in list order, keyed as to[0] and to[1].
		assertEquals("f1", sent.getString("to[0]"));
		assertEquals("f2", sent.getString("to[1]"));
	}
}
