/*
 * Runs RequestHelper against an in-process HTTP server on the loopback address, whose reply echoes
 * the method, the body and any decoded credentials. run starts one request on a new helper, waits
 * for the callback and asserts it ran on the main looper. Got marks success with ok but records
 * both outcomes the same way.
 */
package com.velnotro.wayilib.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velnotro.fk2.Host;
import com.velnotro.wayilib.classdef.ResponseData;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// W8: RequestHelper against a loopback server
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
	HttpServer http;
	String url;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into url below.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// echoes "METHOD body user:pw"; /auth challenges until credentials come, /missing is 404
		http.createContext("/", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String path = ex.getRequestURI().getPath();
			// /missing gives 404, /auth without an Authorization header gives 401, and every other
			// request gives 200.
			int status = path.equals("/missing") ? 404 : path.equals("/auth") && auth == null ? 401 : 200;
			// substring(6) drops the "Basic " prefix before decoding, so user "user" with password
			// "pw" is echoed as user:pw.
			byte[] out = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					+ (auth == null ? "" : " " + new String(Base64.getDecoder().decode(auth.substring(6))))).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"t\"");
			// The length is sent before the body, so the client reads exactly out.length bytes.
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void stop() {
		http.stop(0);
	}

	static class Got implements CallbackListener.OnCallbackListener {
		ResponseData data;
		boolean ok, onMain;
		/**
		 * Sets ok and then delegates, so failure's bookkeeping covers both outcomes.
		 */
		public void success(ResponseData d) { ok = true; failure(d); }
		public void failure(ResponseData d) { data = d; onMain = Looper.myLooper() == Looper.getMainLooper(); }
	}

	Got run(java.util.function.Consumer<RequestHelper> start) {
		Got got = new Got();
		start.accept(new RequestHelper(got));
		Host.until("answer", () -> got.data != null);
		assertTrue(got.onMain);
		return got;
	}

	static ArrayList<BasicNameValuePair> params() {
		// The second value is non-ASCII, so the POST body shows it as percent-encoded UTF-8: 中
		// becomes %E4%B8%AD.
		return new ArrayList<>(List.of(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "中")));
	}

	@Test
	public void getAndPostAnswerTheBody() {
		Got g = run(h -> h.startGet(url + "/x"));
		assertTrue(g.ok);
		assertEquals(1, g.data.code);
		// An empty GET body leaves only the method and a trailing space.
		assertEquals("GET ", g.data.msg);
		assertEquals("POST a=1&b=%E4%B8%AD", run(h -> h.startPost(url + "/x", params())).data.msg);
	}

	@Test
	public void getThenPostOnOneHelperKeepTheirMethods() {
		List<String> msgs = new ArrayList<>();
		// This override replaces the stored data, and success forwards to it, so every answer is
		// counted.
		RequestHelper h = new RequestHelper(new Got() {
			public void failure(ResponseData d) { msgs.add(d.msg); }
		});
		for (int i = 0; i < 10; i++) {
			h.startGet(url + "/x");
			h.startPost(url + "/x", params());
		}
		Host.until("all answers", () -> msgs.size() == 20);
		// Ten of each shows that no request took the other's method while both shared one helper.
		assertEquals(10, Collections.frequency(msgs, "GET "));
		assertEquals(10, Collections.frequency(msgs, "POST a=1&b=%E4%B8%AD"));
	}

	@Test
	public void otherStatusOrNoServerFails() {
		Got g = run(h -> h.startPost(url + "/missing", params()));
		assertEquals(999, g.data.code);
		assertEquals("伺服器連線失敗，請稍後再試。", g.data.msg);
		// A 401 challenge, when no credentials were given, also ends as the 999 failure.
		assertEquals(999, run(h -> h.startPost(url + "/auth", params())).data.code);
		http.stop(0);
		// With the server stopped, the connection error also gives 999.
		assertEquals(999, run(h -> h.startGet(url + "/x")).data.code);
	}

	@Test
	public void postWithCredentialsSendsThem() {
		Got g = run(h -> h.startPostWithAuth(url + "/auth", params(), "user", "pw"));
		assertTrue(g.ok);
		assertEquals("POST a=1&b=%E4%B8%AD user:pw", g.data.msg);
	}
}
