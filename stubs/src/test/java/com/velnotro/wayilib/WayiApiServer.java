package com.velnotro.wayilib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stands in for the Wayi API server (the publisher's account, login and log service that
 * com.velnotro.wayilib.api.ApiRequests talks to). JDK HttpServer on 127.0.0.1 (free port);
 * start() points WayiLibManager.basePath at it. State lives in memory.
 * Answers are JSON: {"code":1,...} on success, else {"code":N,"msg":"中文訊息"} (HTTP 200).
 * Paths (POST form fields unless noted):
 *   GET /api/time                 time (unix seconds)
 *   /api/account/check            wayiAccount: format (8-15 digits: the account is the phone number as
 *                                 the user types it) and not taken
 *   /api/sms/send                 phone, smsType: a random 6-digit code per phone, printed, not sent
 *   /api/account/register         wayiAccount (checked as above), pwd (not empty), phone, verifyCode (the
 *                                 code last sent to that phone; used up by the registration)
 *   /api/login                    wayiAccount, pwd -> uid, access_token, pid, loginType 1
 *   /api/facebook/business_ids    access_token, region: me.token -> me.id of the graph file named by
 *                                 system property facebook.graph -> uid, appId (= region)
 *   /api/login/third_party        source (facebook: loginType 2, google: 4), uid, time, region,
 *                                 sign = md5(source + uid + client_id + time)
 *   /api/token/verify             access_token -> the login of that token
 *   /api/easy_register/create     time, sign = md5(client_id + time + signKey) -> new guest (loginType 3)
 *   /api/easy_register/verify     access_token, time, region, sign = md5(client_id + time + token + signKey)
 *   /api/easy_register/bind       eid (guest uid), checksum (access token of a non-guest account)
 *   /api/log/server_id            wayiId, server
 *   /api/log/transaction          orderId, platform, productId, price, currency, server, wayiId, memo,
 *                                 client_id, checksum, service, companyId
 *   /api/customer_service         name, email, tel, customerType, memType, bonusCat, msg, server, mail:
 *                                 retval "K" (ticket kept) or "E" when a contact field is empty
 * Signed times must be within 300 s of the server's time.
 * Failure codes: 101 format, 102 account taken, 103 SMS code, 104 account or password, 105 token,
 * 106 sign, 107 Facebook token, 108 login source, 109 guest unknown or bound, 110 empty password.
 * Accessors (read-only copies): smsCode(phone), accounts() (uid, pid, loginType; Wayi accounts: pwd, phone),
 * boundGuests() (guest, uid), serverIdLog(), transactions(), tickets() (the fields as sent).
 * An account bound to a guest logs in with the guest's uid.
 */
public final class WayiApiServer {
	private static final String signKey = "YOUR_SIGN_KEY";

	private final HttpServer http;
	private final Random random = new Random();
	private int nextUid = 10001;
	private final Map<String, String> smsCodes = new HashMap<>();
	private final List<Map<String, String>> accounts = new ArrayList<>();
	private final Map<String, Map<String, String>> tokens = new HashMap<>();
	private final List<Map<String, String>> bound = new ArrayList<>();
	private final List<Map<String, String>> serverIds = new ArrayList<>();
	private final List<Map<String, String>> transactions = new ArrayList<>();
	private final List<Map<String, String>> tickets = new ArrayList<>();

	private WayiApiServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::exchange);
		http.start();
	}

	public static WayiApiServer start() {
		try {
			WayiApiServer s = new WayiApiServer();
			WayiLibManager.basePath = "http://127.0.0.1:" + s.http.getAddress().getPort();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized List<Map<String, String>> accounts() {
		return copy(accounts);
	}

	public synchronized List<Map<String, String>> boundGuests() {
		return copy(bound);
	}

	public synchronized List<Map<String, String>> serverIdLog() {
		return copy(serverIds);
	}

	public synchronized List<Map<String, String>> transactions() {
		return copy(transactions);
	}

	public synchronized List<Map<String, String>> tickets() {
		return copy(tickets);
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> list) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : list) {
			out.add(Map.copyOf(m));
		}
		return List.copyOf(out);
	}

	private void exchange(HttpExchange ex) {
		try (ex) {
			Map<String, String> p = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
			JSONObject answer = answer(ex.getRequestURI().getPath(), p);
			byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
		String clientId = p.getOrDefault("client_id", "");
		switch (path) {
		case "/api/time":
			return ok().put("time", Long.toString(now()));
		case "/api/account/check":
			return checkNew(p.getOrDefault("wayiAccount", ""), ok().put("msg", "此帳號可以註冊"));
		case "/api/sms/send": {
			String phone = p.getOrDefault("phone", "");
			if (!phone.matches("\\d{8,15}")) {
				return fail(101, "手機號碼格式錯誤");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone, code);
			System.out.println("WayiApiServer: SMS (" + p.get("smsType") + ") to " + phone + " 會員認證碼:" + code);
			return ok().put("msg", "簡訊已發送");
		}
		case "/api/account/register": {
			String phone = p.getOrDefault("phone", "");
			JSONObject check = checkNew(p.getOrDefault("wayiAccount", ""), null);
			if (check != null) {
				return check;
			}
			if (smsCodes.get(phone) == null || !smsCodes.get(phone).equals(p.get("verifyCode"))) {
				return fail(103, "簡訊驗證碼錯誤");
			}
			if (p.getOrDefault("pwd", "").isEmpty()) {
				return fail(110, "請輸入密碼");
			}
			smsCodes.remove(phone);
			Map<String, String> a = account(p.get("wayiAccount"), 1);
			a.put("pwd", p.get("pwd"));
			a.put("phone", phone);
			return ok().put("msg", "註冊成功");
		}
		case "/api/login": {
			Map<String, String> a = find(p.getOrDefault("wayiAccount", ""), 1);
			if (a == null || !a.get("pwd").equals(p.get("pwd"))) {
				return fail(104, "帳號或密碼錯誤");
			}
			return login(a, newToken(a));
		}
		case "/api/facebook/business_ids": {
			String file = System.getProperty("facebook.graph");
			JSONObject me = file == null || !Files.exists(Paths.get(file)) ? null
					: new JSONObject(Files.readString(Paths.get(file))).optJSONObject("me");
			if (me == null || !me.optString("token").equals(p.get("access_token"))) {
				return fail(107, "Facebook 登入憑證無效");
			}
			return ok().put("uid", me.getString("id")).put("appId", p.getOrDefault("region", ""));
		}
		case "/api/login/third_party": {
			String source = p.getOrDefault("source", ""), uid = p.getOrDefault("uid", "");
			int type = source.equals("facebook") ? 2 : source.equals("google") ? 4 : 0;
			if (type == 0) {
				return fail(108, "不支援的登入方式");
			}
			JSONObject bad = badSign(p, source + uid + clientId + p.get("time"));
			if (bad != null) {
				return bad;
			}
			Map<String, String> a = find(uid, type);
			if (a == null) {
				a = account(uid, type);
			}
			return login(a, newToken(a));
		}
		case "/api/token/verify": {
			Map<String, String> a = tokens.get(p.getOrDefault("access_token", ""));
			return a == null ? fail(105, "登入憑證無效") : login(a, p.get("access_token"));
		}
		case "/api/easy_register/create": {
			JSONObject bad = badSign(p, clientId + p.get("time") + signKey);
			if (bad != null) {
				return bad;
			}
			Map<String, String> a = account(null, 3);
			return login(a, newToken(a));
		}
		case "/api/easy_register/verify": {
			String token = p.getOrDefault("access_token", "");
			JSONObject bad = badSign(p, clientId + p.get("time") + token + signKey);
			if (bad != null) {
				return bad;
			}
			Map<String, String> a = tokens.get(token);
			return a == null || !a.get("loginType").equals("3") ? fail(105, "訪客登入憑證無效") : login(a, token);
		}
		case "/api/easy_register/bind": {
			Map<String, String> guest = find(p.getOrDefault("eid", ""), 3);
			for (Map<String, String> b : bound) {
				if (guest != null && b.get("guest").equals(guest.get("uid"))) {
					guest = null;
				}
			}
			if (guest == null) {
				return fail(109, "訪客帳號不存在或已綁定");
			}
			Map<String, String> a = tokens.get(p.getOrDefault("checksum", ""));
			if (a == null || a.get("loginType").equals("3")) {
				return fail(105, "登入憑證無效");
			}
			bound.add(Map.of("guest", guest.get("uid"), "uid", a.get("uid")));
			return ok().put("msg", "綁定成功");
		}
		case "/api/log/server_id":
			serverIds.add(p);
			return ok().put("msg", "已記錄");
		case "/api/log/transaction":
			transactions.add(p);
			return ok().put("msg", "已記錄");
		case "/api/customer_service":
			for (String f : new String[] { "name", "email", "tel", "msg" }) {
				if (p.getOrDefault(f, "").isEmpty()) {
					return ok().put("retval", "E").put("msg", "資料不完整，請填寫所有欄位");
				}
			}
			tickets.add(p);
			return ok().put("retval", "K").put("msg", "已收到您的問題，我們將盡快回覆");
		default:
			return null;
		}
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 1);
	}

	private static JSONObject fail(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// 帳號格式與是否已存在；可註冊時回傳 ifFree
	private JSONObject checkNew(String account, JSONObject ifFree) throws Exception {
		if (!account.matches("\\d{8,15}")) {
			return fail(101, "帳號格式錯誤");
		}
		return find(account, 1) != null ? fail(102, "此帳號已被註冊") : ifFree;
	}

	private JSONObject badSign(Map<String, String> p, String signed) throws Exception {
		long time;
		try {
			time = Long.parseLong(p.getOrDefault("time", ""));
		} catch (NumberFormatException e) {
			return fail(106, "簽章驗證失敗");
		}
		if (Math.abs(now() - time) > 300 || !md5(signed).equals(p.get("sign"))) {
			return fail(106, "簽章驗證失敗");
		}
		return null;
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// pid 為該來源的帳號（手機號碼、Facebook id、Google id）；訪客的 pid 為其 uid
	private Map<String, String> account(String pid, int type) {
		Map<String, String> a = new HashMap<>();
		a.put("uid", Integer.toString(nextUid++));
		a.put("pid", pid == null ? a.get("uid") : pid);
		a.put("loginType", Integer.toString(type));
		accounts.add(a);
		return a;
	}

	private Map<String, String> find(String pid, int type) {
		for (Map<String, String> a : accounts) {
			if (a.get("pid").equals(pid) && a.get("loginType").equals(Integer.toString(type))) {
				return a;
			}
		}
		return null;
	}

	private String newToken(Map<String, String> a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a);
		return token;
	}

	private JSONObject login(Map<String, String> a, String token) throws Exception {
		String uid = a.get("uid");
		for (Map<String, String> b : bound) {
			if (b.get("uid").equals(a.get("uid"))) {
				uid = b.get("guest");
			}
		}
		return ok().put("uid", uid).put("access_token", token).put("pid", a.get("pid"))
				.put("loginType", Integer.parseInt(a.get("loginType")));
	}
}
