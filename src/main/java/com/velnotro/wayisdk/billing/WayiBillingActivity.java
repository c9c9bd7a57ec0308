/*
 * Shows a payment page in a full-screen WebView and closes itself when the page navigates to a
 * close address. onCreate reads the access token and extra query text from the intent, returns
 * early if the token is missing, then startWebView clears cookies, configures the WebView, shows a
 * blocking progress dialog and loads the URL built by getUrl. Page callbacks dismiss the dialog,
 * detect the close address, and pass URL overrides and the final state to
 * WayiSDKManager.onWayiBillingState when it is set.
 */
package com.velnotro.wayisdk.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayisdk.model.MethodDef;
import com.velnotro.wayisdk.model.WayiSDKManager;

@SuppressLint("SetJavaScriptEnabled")
public class WayiBillingActivity extends Activity {
	private WebView webView;
	private String accessToken, otherArgument;

	/**
	 * Matched with contains in onPageStarted, so a close URL that carries a query string still
	 * matches.
	 */
	private final String CLOSE_WEBVIEW = WayiLibManager.basePath + "/currency/mobile/close_webview";

	/**
	 * Loading is stopped before finish so the page does not keep running while the activity
	 * closes.
	 */
	private void exitActivity() {
		webView.stopLoading();
		this.finish();
	}

	/**
	 * A missing token calls finish, and onCreate then checks isFinishing so that startWebView
	 * never runs with a null token.
	 */
	private void getData() {
		Bundle bundle = this.getIntent().getExtras();
		accessToken = bundle.getString("accessToken");
		if (accessToken == null) {
			Log.e("WayiSDK", "accessToken is null.");
			Toast.makeText(this, MethodDef.getString(WayiBillingActivity.this, "parameter_incorrect"),
					Toast.LENGTH_LONG).show();
			this.finish();
		} else {
			otherArgument = bundle.getString("otherArgument");
			if (otherArgument == null) {
				otherArgument = "";
			}
		}
	}

	/**
	 * otherArgument is appended as is, so it must begin with "&"; for example, token T, client id
	 * 7 and "&lang=en" give basePath + "/currency/mobile?access_token=T&appid=7&lang=en".
	 */
	private String getUrl() {
		return WayiLibManager.basePath + "/currency/mobile" + "?access_token=" + accessToken + "&appid="
				+ WayiLibManager.client_id + otherArgument;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	/**
	 * 清除 WebView 的 Cookie
	 */
	private void removeCookie() {
		// The sync manager instance is created before CookieManager is used, as older WebView
		// versions require.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
	}

	private void startWebView() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(MethodDef.getString(WayiBillingActivity.this, "please_wait"));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminateDrawable(MethodDef.getDrawable(WayiBillingActivity.this,
				"progress_dialog_icon_drawable_animation"));
		dialog.show();

		// Cookies are cleared before the first load, so the page starts without an earlier
		// session.
		removeCookie();
		webView = (WebView) this.findViewById(MethodDef.getId(WayiBillingActivity.this, "webView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismissed on every page finish; the dialog cannot be cancelled by the user, so
				// this is the only place it closes.
				dialog.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The activity is finished first, and then the listener receives 0.
				if (url.contains(CLOSE_WEBVIEW)) {
					exitActivity();
					if (WayiSDKManager.onWayiBillingState != null) {
						WayiSDKManager.onWayiBillingState.call(0);
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself when no listener is set.
				if (WayiSDKManager.onWayiBillingState != null) {
					return WayiSDKManager.onWayiBillingState.shouldOverrideUrlLoading(url);
				} else {
					return false;
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				/**
				 * 攔截 JavaScript 的 alert 視窗
				 */
				result.cancel();
				// Cancelling the JsResult and returning true lets the page's alert call return
				// without showing a dialog.
				return true;
			}
		});
		webView.loadUrl(getUrl());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MethodDef.getLayout(WayiBillingActivity.this, "webview"));
		getData();
		if (isFinishing()) {
			return;
		}
		startWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity only when the WebView has no history; returning true marks
		// every key as handled, so the system's default key handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& webView.canGoBack() == false) {
			exitActivity();
		}
		return true;
	}
}
