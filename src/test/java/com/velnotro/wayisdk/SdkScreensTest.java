/*
 * Checks the SDK's customer service, billing and contact screens, either built directly with
 * Robolectric or reached from the game activity. Each test starts WayiApiServer with client id
 * "app1" and places a fixed user in WayiSDKManager's static login field. tearDown clears that
 * field and the billing-state callback, because static state outlives a test. fromGame captures
 * the intent the game starts, and start builds the target screen from such an intent.
 */
package com.velnotro.wayisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotro.fk2.Host;
import com.velnotro.fk2.MainActivity;
import com.velnotro.fk2.R;
import com.velnotro.wayilib.WayiApiServer;
import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.LoginResponseData;
import com.velnotro.wayisdk.billing.WayiBillingActivity;
import com.velnotro.wayisdk.customer.CustomerServiceActivity;
import com.velnotro.wayisdk.login.ContactCustomerServiceActivity;
import com.velnotro.wayisdk.model.WayiSDKManager;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
	private WayiApiServer server;

	@Before
	public void setUp() {
		server = WayiApiServer.start();
		WayiLibManager.initSDK("app1", "secret");
		login();
	}

	@After
	public void tearDown() {
		server.stop();
		WayiSDKManager.loginResponseData = null;
		WayiSDKManager.onWayiBillingState = null;
	}

	/**
	 * A phone-account user set directly, without a server login: uid u7, pid 0912345678, token
	 * tok.
	 */
	private static void login() {
		LoginResponseData d = new LoginResponseData();
		d.uid = "u7";
		d.pid = "0912345678";
		d.access_token = "tok";
		d.loginType = 1;
		WayiSDKManager.loginResponseData = d;
	}

	private static Intent fromGame(Consumer<MainActivity> call) {
		MainActivity game = Host.launch().get();
		login();
		call.accept(game);
		// The screen may start later, so the test waits for it; getNextStartedActivity then takes
		// it off the queue.
		Host.until("started", () -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// The intent is pointed at the class within the application, and setup runs the activity
		// through create, start and resume.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static void fill(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void gameOpensCustomerServiceWithItsGameNo() {
		Intent i = fromGame(MainActivity::wayiOpenCSUI);
		assertEquals(CustomerServiceActivity.class.getName(), i.getComponent().getClassName());
		// The game passes game number "91" and an empty server name.
		assertEquals("91", i.getStringExtra("gameNo"));
		assertEquals("", i.getStringExtra("serverName"));
	}

	@Test
	public void gameOpensWebBillingWithTheRoleId() {
		Intent i = fromGame(a -> a.wayiOpenBillingUI("123"));
		WebView web = start(WayiBillingActivity.class, i).findViewById(R.id.webView);
		// The billing URL carries the token, the client id, server id 1 and the role id as query
		// parameters.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?access_token=tok&appid=" + WayiLibManager.client_id
				+ "&serverid=1&roleid=123"));
	}

	@Test
	public void customerServiceFormSendsTicketAndClosesOnK() {
		CustomerServiceActivity a = start(CustomerServiceActivity.class,
				new Intent().putExtra("gameNo", "91").putExtra("serverName", "S1"));
		fill(a, R.id.etName, "王小明");
		fill(a, R.id.etPhone, "0912345678");
		fill(a, R.id.etMail, "me@mail.example");
		fill(a, R.id.etQuestion, "儲值未到帳");
		a.findViewById(R.id.btnConfirm).performClick();
		// Without a role id, the first confirm only shows the check_string toast.
		assertEquals(a.getString(R.string.check_string), ShadowToast.getTextOfLatestToast());
		fill(a, R.id.etRoleID, "r42");
		a.findViewById(R.id.btnConfirm).performClick();
		// Waits for the screen to close before reading the server's tickets.
		Host.until("closed", a::isFinishing);
		assertEquals(1, server.tickets().size());
		Map<String, String> t = server.tickets().get(0);
		// Fields map as follows: customerType carries the uid, memType the pid, bonusCat the role
		// id, server the game number and mail the server name.
		assertEquals("王小明|me@mail.example|0912345678|儲值未到帳|u7|0912345678|r42|91|S1",
				String.join("|", t.get("name"), t.get("email"), t.get("tel"), t.get("msg"), t.get("customerType"),
						t.get("memType"), t.get("bonusCat"), t.get("server"), t.get("mail")));
	}

	@Test
	public void customerServiceWithoutLoginOrBillingWithoutTokenFinishes() {
		// With no logged-in user, customer service finishes at once and shows the
		// parameter_incorrect toast.
		WayiSDKManager.loginResponseData = null;
		Activity a = start(CustomerServiceActivity.class, new Intent().putExtra("gameNo", "91"));
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.parameter_incorrect), ShadowToast.getTextOfLatestToast());
		// Cleared so the next check cannot see the first toast.
		ShadowToast.reset();
		// Billing with an extra argument but no access token also finishes with the same toast.
		a = start(WayiBillingActivity.class, new Intent().putExtra("otherArgument", "&x=1"));
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.parameter_incorrect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactScreenShowsHalfWidthText() {
		Activity a = start(ContactCustomerServiceActivity.class, new Intent());
		assertEquals("客服信箱:service@sdk.example", ((TextView) a.findViewById(R.id.tvMail)).getText().toString());
		assertEquals("客服電話:\"02-0000-0000\"", ((TextView) a.findViewById(R.id.tvPhone)).getText().toString());
	}

	@Test
	public void billingClosePageReportsStateZeroAndFinishes() {
		// -1 means the callback was never called, so a 0 below shows that close_webview reported
		// state 0.
		final int[] state = { -1 };
		WayiSDKManager.onWayiBillingState = new WayiSDKManager.OnWayiBillingState() {
			public void call(int s) {
				state[0] = s;
			}

			public boolean shouldOverrideUrlLoading(String url) {
				return false;
			}
		};
		Activity a = start(WayiBillingActivity.class, new Intent().putExtra("accessToken", "tok"));
		WebView web = a.findViewById(R.id.webView);
		// Any other page under the billing path leaves the screen open.
		shadowOf(web).getWebViewClient().onPageStarted(web, WayiLibManager.basePath + "/currency/mobile/other", null);
		assertFalse(a.isFinishing());
		shadowOf(web).getWebViewClient().onPageStarted(web,
				WayiLibManager.basePath + "/currency/mobile/close_webview?r=1", null);
		assertEquals(0, state[0]);
		assertTrue(a.isFinishing());
	}
}
