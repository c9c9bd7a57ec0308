/*
 * Runs WayiLibManager's calls against WayiApiServer, started fresh for each test, and reads every
 * result through one catch-all listener. answer polls until a callback has stored data and casts
 * it to whatever type the caller assigns it to, so an unexpected result type fails with a
 * ClassCastException. Tests then check the server's own records: SMS codes, accounts, bindings and
 * transactions.
 */
package com.velnotro.wayilib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velnotro.fk2.Host;
import com.velnotro.wayilib.classdef.*;
import com.velnotro.wayilib.object.CallbackListener;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// W7: WayiLibManager against the Wayi server stand-in
@RunWith(RobolectricTestRunner.class)
public class WayiLibManagerTest {
	Context c = RuntimeEnvironment.getApplication();
	WayiApiServer server;

	@Before
	public void start() {
		server = WayiApiServer.start();
		// Client id "fk2" is the value the transaction log later carries as client_id.
		WayiLibManager.initSDK("fk2", "secret");
	}

	@After
	public void stop() {
		server.stop();
		// guestBoundToFacebookAccount points Facebook graph lookups at a temp file through this
		// property; clearing it keeps that file out of later tests.
		System.clearProperty("facebook.graph");
	}

	/**
	 * Success and failure both land in data, so a test tells them apart by the result's type or
	 * code, not by which method ran.
	 */
	static class Got implements CallbackListener.OnCallbackListener, CallbackListener.OnLoginListener,
			CallbackListener.OnCustomerServiceCenterListener {
		Object data;
		public void success(ResponseData d) { data = d; }
		public void success(LoginResponseData d) { data = d; }
		public void success(CustomerServiceResponseData d) { data = d; }
		public void failure(ResponseData d) { data = d; }
	}

	static <T> T answer(Got g) {
		Host.until("answer", () -> g.data != null);
		return (T) g.data;
	}

	static void fails(Got g, int code, String msg) {
		ResponseData d = answer(g);
		assertEquals(code, d.code);
		assertEquals(msg, d.msg);
	}

	@Test
	public void registerLoginAndVerify() {
		// The SMS number is the phone in international form: 0912345678 drops its leading 0 and
		// gains 886.
		String phone = "0912345678", sms = "886912345678";
		Got g = new Got();
		WayiLibManager.sendRegisterSms(c, sms, "1", g);
		answer(g);
		// The verification code is taken from the server, which recorded the code it sent to that
		// number.
		WayiLibManager.registerWayiAccount(c, phone, "abc12345", sms, server.smsCode(sms), g = new Got());
		assertEquals(1, ((ResponseData) answer(g)).code);
		WayiLibManager.wayiLogin(c, phone, "x", g = new Got());
		fails(g, 104, "帳號或密碼錯誤");
		WayiLibManager.wayiLogin(c, phone, "abc12345", g = new Got());
		LoginResponseData login = answer(g);
		WayiLibManager.verifyAccessToken(c, login.access_token, g = new Got());
		LoginResponseData v = answer(g);
		assertEquals(login.uid, v.uid);
		// A phone account logs in with login type 1.
		assertEquals(1, v.loginType);
	}

	@Test
	public void guestBoundToFacebookAccount() throws Exception {
		File f = File.createTempFile("graph", "");
		// The graph file answers "me" with id fb7 and token tok7, the token used by the Facebook
		// login below.
		Files.writeString(f.toPath(), "{\"me\":{\"id\":\"fb7\",\"token\":\"tok7\"}}");
		System.setProperty("facebook.graph", f.getPath());
		Got g = new Got();
		WayiLibManager.getEasyRegisterUserInfo(c, g);
		LoginResponseData guest = answer(g);
		WayiLibManager.easyRegisterVerifyAccessToken(c, guest.access_token, "tw", g = new Got());
		assertEquals(guest.uid, ((LoginResponseData) answer(g)).uid);
		WayiLibManager.facebookLogin(c, "tok7", "app", g = new Got());
		LoginResponseData fb = answer(g);
		// A Facebook login has type 2, and its pid is the Facebook id.
		assertEquals(2, fb.loginType);
		assertEquals("fb7", fb.pid);
		WayiLibManager.bindEasyRegisterUserInfo(c, guest.uid, fb.access_token, g = new Got());
		assertEquals(1, ((ResponseData) answer(g)).code);
		// Binding leaves exactly one record, linking the guest uid to the Facebook account's uid.
		assertEquals(List.of(Map.of("guest", guest.uid, "uid", fb.uid)), server.boundGuests());
	}

	@Test
	public void serverIdAndTransactionLogged() {
		Got g = new Got();
		WayiLibManager.setUserLoginServerId(c, "s2", "10001", g);
		answer(g);
		WayiLibManager.transactionLog(c, "o1", "gem", "30.0", "TWD", "s2", "10001", "", "", "", "0", g = new Got());
		answer(g);
		assertEquals("s2", server.serverIdLog().get(0).get("server"));
		assertEquals("o1", server.transactions().get(0).get("orderId"));
		assertEquals("fk2", server.transactions().get(0).get("client_id"));
	}

	@Test
	public void noNetworkGives999() {
		// With no active network, every call below must answer with a failure before sending any
		// request.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Got g = new Got();
		for (Runnable call : new Runnable[] {
			() -> WayiLibManager.checkAccount(c, "09", g),
			() -> WayiLibManager.sendRegisterSms(c, "09", "1", g),
			() -> WayiLibManager.registerWayiAccount(c, "09", "p", "09", "1", g),
			() -> WayiLibManager.wayiLogin(c, "09", "p", g),
			() -> WayiLibManager.facebookLogin(c, "t", "app", g),
			() -> WayiLibManager.googleLogin(c, "g", g),
			() -> WayiLibManager.verifyAccessToken(c, "t", g),
			() -> WayiLibManager.easyRegisterVerifyAccessToken(c, "t", "tw", g),
			() -> WayiLibManager.getEasyRegisterUserInfo(c, g),
			() -> WayiLibManager.bindEasyRegisterUserInfo(c, "1", "t", g),
			() -> WayiLibManager.setUserLoginServerId(c, "s", "1", g),
			() -> WayiLibManager.transactionLog(c, "o", "p", "1", "TWD", "s", "1", "", "", "", "0", g),
			() -> WayiLibManager.customerServiceCenter(c, "a", "b", "c", "d", "e", "f", "g", "h", "i", g),
		}) {
			// Reset for each call, so an answer left by the previous call cannot pass the check.
			g.data = null;
			call.run();
			// answered at once: a request would need a looper turn
			ResponseData d = (ResponseData) g.data;
			// Each of the thirteen calls must give code 999 with the no-network message.
			assertEquals(999, d.code);
			assertEquals("沒有網路", d.msg);
		}
	}
}
