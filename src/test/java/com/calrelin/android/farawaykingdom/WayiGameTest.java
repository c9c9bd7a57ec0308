/*
 * Drives the game activity's Wayi login, binding, logout and payment hooks end to end, with the
 * shared server, game and helpers imported from WayiScreensTest. Each login outcome is read from
 * the engine's WAYI_HANDLE_LOGIN events, counted from 1 in each test.
 */
package com.calrelin.android.farawaykingdom;

import static com.velnotro.wayisdk.login.WayiScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.calrelin.android.engine.EngineLog;
import com.velnotro.fk2.Host;
import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayisdk.login.BindingAccountActivity;
import com.velnotro.wayisdk.login.WayiLoginActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WayiGameTest {

	@Before
	public void setUp() {
		// Clears the engine log and launches a fresh server and game, which the static helpers
		// then use.
		start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void guestLoginIsKeptUntilLogoutAndCanBeBound() throws Exception {
		game.wayiOpenLoginUI();
		WayiLoginActivity login = open(game, WayiLoginActivity.class);
		click(login, "btnGuestLogin");
		JSONObject event = login(1);
		String uid = server.accounts().get(0).get("uid");
		// A guest login reports code 1, the uid "guest" and login type 3; the server-side uid is
		// only in the server's account list.
		assertEquals("1 guest 3", event.getString("code") + " " + event.getString("uid") + " " + event.getString("login_type"));
		assertTrue(login.isFinishing());

		game.wayiOpenBindingUI();
		// The binding screen receives the guest's server uid as noregID.
		assertEquals(uid, open(game, BindingAccountActivity.class).getIntent().getStringExtra("noregID"));

		game.wayiOpenLoginUI();
		// With a session kept, reopening login answers with the same token and starts no screen.
		assertEquals(event.getString("access_token"), login(2).getString("access_token"));
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		game.wayiLogout();
		// Logout completes asynchronously, so the test waits for its event before checking the
		// preferences.
		Host.until("logout", () -> EngineLog.events("WAYI_HANDLE_LOGOUT").size() == 1);
		assertFalse(game.getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, 0).contains("access_token"));
		game.wayiOpenLoginUI();
		open(game, WayiLoginActivity.class);
	}

	@Test
	public void backOnTheLoginScreenCancelsAndClosesTheGame() throws Exception {
		game.wayiOpenLoginUI();
		open(game, WayiLoginActivity.class).onBackPressed();
		assertEquals("0", login(1).getString("code"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void paymentIsLoggedForTheLoggedInUser() throws Exception {
		game.wayiOpenLoginUI();
		WayiLoginActivity login = open(game, WayiLoginActivity.class);
		click(login, "btnGuestLogin");
		login(1);
		// The first payment has no orderID; only the second, with GPA.1, is expected on the
		// server.
		game.wayiSendPayment("{\"uid\":\"guest\",\"itemID\":\"cash1\",\"price\":30,\"unixtime\":1700000000}");
		game.wayiSendPayment("{\"uid\":\"guest\",\"itemID\":\"cash1\",\"price\":30,\"orderID\":\"GPA.1\",\"unixtime\":1700000000}");
		Host.until("bill", () -> server.transactions().size() == 1);
		Map<String, String> bill = server.transactions().get(0);
		// The price arrives as "30.0", and wayiId is the server uid rather than the "guest" sent
		// in the JSON.
		assertEquals("GPA.1 cash1 30.0 " + server.accounts().get(0).get("uid"),
				bill.get("orderId") + " " + bill.get("productId") + " " + bill.get("price") + " " + bill.get("wayiId"));
	}
}
