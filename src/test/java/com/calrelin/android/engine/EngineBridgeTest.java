/*
 * Robolectric tests for the bridge between the engine and Android. They cover the JSON commands
 * sent through PlatformContext.jniHelperCall, the text input dialog those commands open, file
 * download, HTTP POST, and the conversion of event maps to JSON. A local HttpServer started for
 * each test echoes every request body back with a "got:" prefix, so network calls get a known
 * reply. EngineLog records the calls and events that reach the engine side, and the assertions
 * read from it. Host.launch starts the game activity, and Host.until waits for work done on other
 * threads.
 */
package com.calrelin.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.InputType;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.velnotro.fk2.Host;
import com.velnotro.fk2.MainActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		EngineLog.clear();
		// Port 0 lets the operating system pick a free port; base is then built from the port that
		// was actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/f", x -> {
			// The handler echoes the request body, so a request with no body gets exactly "got:"
			// back. Paths outside this context are answered with 404 by the server.
			byte[] b = ("got:" + new String(x.getRequestBody().readAllBytes())).getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static PlatformContext plCtx(MainActivity a) {
		// plCtx is a private field of MainActivity read by reflection, so renaming that field
		// breaks these tests.
		return ReflectionHelpers.getField(a, "plCtx");
	}

	@Test
	public void jniHelperCallCommandsAndBadInput() {
		MainActivity a = Host.launch().get();
		PlatformContext p = plCtx(a);
		// Commands are written as lenient JSON with unquoted keys and single quotes, while replies
		// are strict JSON.
		assertEquals("{\"test_echo\":\"hi\"}", p.jniHelperCall(a, "{cmd:'jni_test',params:{echo:'hi'}}"));
		ShadowBuild.setManufacturer("acme");
		ShadowBuild.setModel("X1");
		// The expected "Acme X1" shows the manufacturer capitalised and joined to the model with a
		// space.
		assertEquals("{\"value\":\"Acme X1\"}", p.jniHelperCall(a, "{cmd:'getDeviceName'}"));
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other";
		shadowOf(a.getPackageManager()).installPackage(other);
		assertEquals("{\"installed\":true}", p.jniHelperCall(a, "{cmd:'isAppInstalled',params:{packageName:'com.other'}}"));
		assertEquals("{\"installed\":false}", p.jniHelperCall(a, "{cmd:'isAppInstalled',params:{packageName:'com.none'}}"));
		// Opening the game's own package name must start MainActivity.
		p.jniHelperCall(a, "{cmd:'openApp',params:{packageName:'com.velnotro.fk2'}}");
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		p.jniHelperCall(a, "{cmd:'openURL',params:{url:'http://127.0.0.1/x'}}");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/x", view.getDataString());

		// Input that cannot be parsed, input with no cmd, and openTextInput with only a title all
		// return an empty string.
		assertEquals("", p.jniHelperCall(a, "not json"));
		assertEquals("", p.jniHelperCall(a, "{params:{}}"));
		assertEquals("", p.jniHelperCall(a, "{cmd:'openTextInput',params:{title:'t'}}"));
	}

	@Test
	public void textInputDoneCancelAndClose() throws Exception {
		MainActivity a = Host.launch().get();
		PlatformContext p = plCtx(a);
		String open = "{cmd:'openTextInput',params:{title:'T',msg:'M',okBtn:'OK',cancelBtn:'No',defaultText:'123456',"
				+ "placeHolder:'',tag:'nick',maxLength:4,keyType:1,regExCharFilter:'[0-9]'}}";
		// defaultText 123456 is longer than maxLength 4, so the field starts as "1234".
		// regExCharFilter '[0-9]' limits later typing to digits.
		p.jniHelperCall(a, open);
		AlertDialog d = dialog();
		EditText in = (EditText) shadowOf(d).getView();
		assertEquals("1234", in.getText().toString());
		in.setText("a5b6");
		// Setting "a5b6" keeps only the characters that match the filter, which leaves "56".
		assertEquals("56", in.getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The done event arrives asynchronously, so the test waits for the dialog to close before
		// reading it.
		Host.until("done", () -> !d.isShowing());
		assertEquals("56", EngineLog.events("TEXT_INPUT_DONE").get(0).getString("text"));
		assertEquals("nick", EngineLog.events("TEXT_INPUT_DONE").get(0).getString("tag"));

		p.jniHelperCall(a, open);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.until("cancel", () -> !EngineLog.events("TEXT_INPUT_CANCEL").isEmpty());
		// Cancel reports the text in the field at that moment, which is the truncated default
		// "1234".
		assertEquals("1234", EngineLog.events("TEXT_INPUT_CANCEL").get(0).getString("text"));

		p.jniHelperCall(a, open.replace("keyType:1", "keyType:0"));
		AlertDialog last = dialog();
		int type = ((EditText) shadowOf(last).getView()).getInputType();
		// With keyType 0 the field uses the text input class. Masking with TYPE_MASK_CLASS ignores
		// any variation or flag bits.
		assertEquals(InputType.TYPE_CLASS_TEXT, type & InputType.TYPE_MASK_CLASS);
		p.jniHelperCall(a, "{cmd:'closeTextInput'}");
		Host.until("closed", () -> !last.isShowing());
		// closeTextInput dismisses the dialog without adding a done or cancel event, so the total
		// stays at the two from the earlier dialogs.
		assertEquals(2, EngineLog.events("TEXT_INPUT_DONE").size() + EngineLog.events("TEXT_INPUT_CANCEL").size());
	}

	private static AlertDialog dialog() {
		// The test waits for a dialog that is showing, because the latest dialog may still be an
		// earlier one that was dismissed.
		Host.until("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void quitAppFinishesTheGame() {
		MainActivity a = Host.launch().get();
		// quitApp replies with an empty JSON object and finishes the activity.
		assertEquals("{}", plCtx(a).jniHelperCall(a, "{cmd:'quitApp'}"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void loadFileFromURLSavesOrFails() throws Exception {
		MainActivity a = Host.launch().get();
		plCtx(a).loadFileFromURL(a, base + "/f", "f.bin");
		Host.until("saved", () -> !EngineLog.events("FILE_URL_SAVED").isEmpty());
		// The download sends no body, so the saved file holds only the "got:" prefix.
		assertEquals("got:", new String(Files.readAllBytes(new File(a.getFilesDir(), "f.bin").toPath())));
		// The event reports the file name that was passed in, not an absolute path.
		assertEquals("f.bin", EngineLog.events("FILE_URL_SAVED").get(0).getString("filePath"));
		plCtx(a).loadFileFromURL(a, base + "/missing", "g.bin");
		Host.until("failed", () -> !EngineLog.events("FILE_URL_SAVE_FAILED").isEmpty());
		// A 404 reply leaves no file behind.
		assertFalse(new File(a.getFilesDir(), "g.bin").exists());
	}

	@Test
	public void sendPostReportsResponseOrFailure() throws Exception {
		int id = HttpNetSender.sendPost(base + "/f", new String[] {"a", "b"}, new String[] {"1", "x y"});
		Host.until("response", () -> !EngineLog.calls("responseReceived").isEmpty());
		// Values are form-encoded, so the space in "x y" becomes '+'. The id reported with the
		// response matches the id that sendPost returned.
		assertEquals("responseReceived " + id + " got:a=1&b=x+y", EngineLog.calls("responseReceived").get(0));
		server.stop(0);
		// With the server stopped, the connection fails, and responseFailed receives the id of
		// this request.
		int failed = HttpNetSender.sendPost(base + "/f", new String[0], new String[0]);
		Host.until("failure", () -> !EngineLog.calls("responseFailed").isEmpty());
		assertEquals("responseFailed " + failed + " HTTP_ERROR (see stacktrace)", EngineLog.calls("responseFailed").get(0));
	}

	@Test
	public void eventMapBecomesNestedJson() throws Exception {
		HashMap<String, Object> inner = new HashMap<String, Object>();
		inner.put("b", "c");
		HashMap<String, Object> value = new HashMap<String, Object>();
		value.put("n", inner);
		value.put("a", 1);
		DirectorJNI.enqueuePlatformEventMap(null, null, "EV", value);
		// A nested map becomes a nested JSON object.
		assertEquals("{\"a\":1,\"n\":{\"b\":\"c\"}}", EngineLog.events("EV").get(0).toString());
	}
}
