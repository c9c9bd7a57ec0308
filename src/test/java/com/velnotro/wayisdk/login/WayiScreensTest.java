/*
 * Drives the Wayi login, registration and binding screens through the game activity, and holds
 * static helpers that WayiGameTest also imports. open waits for a screen started for result,
 * builds it from the captured intent and keeps that intent in started, so a test can later return
 * the child's result to its parent by hand with receiveResult. login(n) waits for the n-th login
 * event in the engine log. alert and message read the newest dialog that is not a progress dialog.
 */
package com.velnotro.wayisdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calrelin.android.engine.EngineLog;
import com.velnotro.fk2.Host;
import com.velnotro.fk2.MainActivity;
import com.velnotro.wayilib.WayiApiServer;
import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.LoginResponseData;
import com.velnotro.wayisdk.model.WayiSDKManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WayiScreensTest {
	public static WayiApiServer server;
	public static MainActivity game;
	/**
	 * Holds the intent of the screen last opened by open; tests copy it before the next open
	 * overwrites it.
	 */
	static ShadowActivity.IntentForResult started;

	@Before
	public void setUp() {
		start();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("facebook.graph");
	}

	/** Starts the Wayi server stand-in and the game. */
	public static void start() {
		// Cleared first, so login(n) counts only this test's events.
		EngineLog.clear();
		server = WayiApiServer.start();
		game = Host.launch().get();
	}

	/** Waits until the activity starts one, and creates it. */
	public static <T extends Activity> T open(Activity from, Class<T> c) {
		Host.until(c.getSimpleName(), () -> (started = shadowOf(from).getNextStartedActivityForResult()) != null);
		// Fails if the next screen started for result is not of the requested class.
		assertEquals(c.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, started.intent).setup().get();
	}

	public static JSONObject login(int n) {
		Host.until("login " + n, () -> EngineLog.events("WAYI_HANDLE_LOGIN").size() >= n);
		// n counts from 1: login(2) waits for two events and returns the second.
		return EngineLog.events("WAYI_HANDLE_LOGIN").get(n - 1);
	}

	public static void click(Activity a, String id) {
		// Ids are looked up by name at run time; an unknown name gives id 0, and findViewById then
		// returns null.
		a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
	}

	static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).setText(text);
	}

	/** The latest alert that is not a progress dialog. */
	static AlertDialog alert() {
		// A progress dialog shows while a request runs, so the wait skips it until the real alert
		// replaces it.
		Host.until("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(alert()).getMessage().toString();
	}

	@Test
	public void loginScreenShowsServerErrorsAndOffersFacebook() throws Exception {
		game.wayiOpenLoginUI();
		WayiLoginActivity login = open(game, WayiLoginActivity.class);
		assertEquals(View.GONE, login.findViewById(login.getResources().getIdentifier("btnGoogleLogin", "id", login.getPackageName())).getVisibility());
		type(login, "etAccount", "0912345678");
		click(login, "btnLogin");
		assertEquals("帳號或密碼錯誤", message());

		File graph = File.createTempFile("graph", ".json");
		Files.writeString(graph.toPath(), "{\"me\":{\"id\":\"fb7\",\"name\":\"N\",\"picture\":{\"data\":{\"url\":\"u\"}},\"token\":\"t7\"}}");
		System.setProperty("facebook.graph", graph.getPath());
		click(login, "btnFacebookLogin");
		assertEquals("2", login(1).getString("login_type"));
		// The Facebook login creates the first server account, with the Facebook id as its pid.
		assertEquals("fb7", server.accounts().get(0).get("pid"));
	}

	@Test
	public void registrationMakesAnAccountThatLogsIn() throws Exception {
		game.wayiOpenLoginUI();
		WayiLoginActivity login = open(game, WayiLoginActivity.class);
		click(login, "btnRegister");
		RegisterPhoneActivity phone = open(login, RegisterPhoneActivity.class);
		// Each child's intent is kept so its result can be returned to its parent at the end.
		Intent toPhone = started.intent;
		click(phone, "btnNext");
		assertEquals("請輸入手機號碼", message());
		type(phone, "etPhone", "0912345678");
		click(phone, "btnNext");
		RegisterCheckActivity check = open(phone, RegisterCheckActivity.class);
		Intent toCheck = started.intent;
		String code = server.smsCode("886912345678");
		// A received-SMS broadcast with one PDU delivers the code the way the phone would receive
		// it.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu("會員認證碼:" + code) });
		check.sendBroadcast(sms);
		// The screen saves the code under the "vaildate" key of the client's login preferences.
		Host.until("code saved", () -> code.equals(check.getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, 0).getString("vaildate", "")));
		type(check, "etCheck", code);
		click(check, "btnNext");
		RegisterPasswordActivity password = open(check, RegisterPasswordActivity.class);
		type(password, "etPassword", "abcdefgh");
		type(password, "etPasswordRe", "abcdefgh");
		click(password, "btnNext");
		// Eight letters with no digit are refused with password_format_error.
		assertEquals(password.getString(password.getResources().getIdentifier("password_format_error", "string", password.getPackageName())), message());
		type(password, "etPassword", "abc12345");
		type(password, "etPasswordRe", "abc12345");
		// The format alert is cleared so alert() waits for the new confirm dialog.
		ShadowAlertDialog.reset();
		click(password, "btnNext");
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until("registered", password::isFinishing);
		// Results go back up by hand, innermost first: password to check, check to phone, phone to
		// login.
		shadowOf(check).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(password).getResultIntent());
		shadowOf(phone).receiveResult(toCheck, Activity.RESULT_OK, shadowOf(check).getResultIntent());
		shadowOf(login).receiveResult(toPhone, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
		// The login then succeeds without typing, using what registration returned to the login
		// screen.
		click(login, "btnLogin");
		JSONObject event = login(1);
		assertEquals("1 " + server.accounts().get(0).get("uid") + " 1", event.getString("code") + " " + event.getString("uid") + " " + event.getString("login_type"));
		assertTrue(event.getString("access_token").length() > 0);
	}

	@Test
	public void bindingAGuestKeepsItsUid() throws Exception {
		// A phone account is registered directly through the library, with no listener, before the
		// guest logs in.
		WayiLibManager.sendRegisterSms(game, "886911111111", "register", null);
		Host.until("sms", () -> server.smsCode("886911111111") != null);
		WayiLibManager.registerWayiAccount(game, "0911111111", "abc12345", "886911111111", server.smsCode("886911111111"), null);
		Host.until("account", () -> server.accounts().size() == 1);
		game.wayiOpenLoginUI();
		click(open(game, WayiLoginActivity.class), "btnGuestLogin");
		login(1);
		final int[] error = { 0 };
		// The first pass binds through the game's binding hook; the second goes through
		// accountSettings with a listener that records the binding error.
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				game.wayiOpenBindingUI();
			} else {
				WayiSDKManager.accountSettings(game, new WayiSDKManager.OnLoginBackListener() {
					public void loginSuccess(LoginResponseData d) {}
					public void bindingError(int c, String m) { error[0] = c; }
					public void clickFacebook() {}
					public void clickGoogle() {}
				});
			}
			BindingAccountActivity binding = open(game, BindingAccountActivity.class);
			click(binding, "btnWayiLogin");
			WayiLoginActivity login = open(binding, WayiLoginActivity.class);
			Intent asked = started.intent;
			type(login, "etAccount", "0911111111");
			type(login, "etPassword", "abc12345");
			click(login, "btnLogin");
			Host.until("logged in", login::isFinishing);
			// The login screen's result code goes back to the binding screen with no data.
			shadowOf(binding).receiveResult(asked, shadowOf(login).getResultCode(), null);
			Host.until("bound", binding::isFinishing);
		}
		// Account 0 is the phone account and account 1 is the guest.
		String guestUid = server.accounts().get(1).get("uid");
		assertEquals(guestUid, server.boundGuests().get(0).get("guest"));
		// After binding, the second login event reports the guest's uid.
		assertEquals(guestUid, login(2).getString("uid"));
		// Binding the same phone account a second time gives error 109.
		assertEquals(109, error[0]);
		assertEquals(guestUid, game.getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, 0).getString("uid", ""));

		game.wayiLogout();
		game.wayiOpenLoginUI();
		WayiLoginActivity login = open(game, WayiLoginActivity.class);
		type(login, "etAccount", "0911111111");
		type(login, "etPassword", "abc12345");
		click(login, "btnLogin");
		// A fresh password login to the phone account now also reports the guest's uid.
		assertEquals(guestUid, login(3).getString("uid"));
	}

	/** A GSM SMS-DELIVER PDU in UCS-2 from 1234. */
	static byte[] pdu(String body) {
		// UTF-16BE gives two bytes per character, in the big-endian order UCS-2 uses.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header ends with the body's length in bytes, so the body must fit within 255 bytes.
		out.writeBytes(new byte[] { 0, 4, 4, (byte) 0x91, 0x21, 0x43, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length });
		out.writeBytes(text);
		return out.toByteArray();
	}
}
