/*
 * Reads isBinding from the launching Intent, then builds the form with the account and password
 * extras prefilled and wires every button to one listener that dispatches on the button's tag. A
 * Wayi login stores its result in WayiSDKManager.loginResponseData and then either returns
 * RESULT_OK (binding) or hands off to PreferencesHandler; guest login always hands off. Facebook
 * and Google buttons report through onLoginBackListener and close the screen, and the register
 * button starts the registration chain whose RESULT_OK refills the form.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.LoginResponseData;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.object.CallbackListener;
import com.velnotro.wayisdk.model.ActivityChanges;
import com.velnotro.wayisdk.model.MethodDef;
import com.velnotro.wayisdk.model.PreferencesHandler;
import com.velnotro.wayisdk.model.WayiSDKManager;

/**
 * Wayi 帳號登入；綁定模式只登入並回傳 RESULT_OK，其他登入方式只在一般模式出現
 */
public class WayiLoginActivity extends Activity {

	// UI
	private ProgressDialog pgDialog;
	private EditText etAccount, etPassword;

	// Parameter
	private boolean isBinding;

	/**
	 * Dispatch works because initButton sets each button's tag to the same name used to find it,
	 * e.g. tag btnLogin for id btnLogin.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String clickTag = (String)v.getTag();

			if(clickTag.equals("btnLogin")) {
				wayiLogin();
			}else if(clickTag.equals("btnFacebookLogin")) {
				// The screen closes without setting a result, so its caller sees RESULT_CANCELED.
				WayiSDKManager.onLoginBackListener.clickFacebook();
				finish();
			}else if(clickTag.equals("btnGoogleLogin")) {
				WayiSDKManager.onLoginBackListener.clickGoogle();
				finish();
			}else if(clickTag.equals("btnGuestLogin")) {
				guestLogin();
			}else if(clickTag.equals("btnRegister")) {
				ActivityChanges.toRegisterPhoneActivity(WayiLoginActivity.this);
			}
		}
	};

	private void guestLogin() {
		pgDialog.show();

		// Unlike wayiLogin, this neither sets WayiSDKManager.loginResponseData nor checks
		// isBinding before saving.
		WayiLibManager.getEasyRegisterUserInfo(this, new CallbackListener.OnLoginListener() {

			@Override
			public void success(LoginResponseData data) {
				pgDialog.dismiss();

				PreferencesHandler.saveLoginDataAndFinish(WayiLoginActivity.this, data);
			}

			@Override
			public void failure(ResponseData data) {
				showError(data);
			}
		});
	}

	private void wayiLogin() {
		MethodDef.hideKeyboard(this, etPassword);
		pgDialog.show();

		WayiLibManager.wayiLogin(this, etAccount.getText().toString(), etPassword.getText().toString(), new CallbackListener.OnLoginListener() {

			@Override
			public void success(LoginResponseData data) {
				pgDialog.dismiss();

				// Set before branching so that a binding caller can read the account after
				// receiving RESULT_OK, since no data Intent is returned.
				WayiSDKManager.loginResponseData = data;
				if(isBinding) {
					setResult(RESULT_OK);
					finish();
				}else {
					PreferencesHandler.saveLoginDataAndFinish(WayiLoginActivity.this, data);
				}
			}

			@Override
			public void failure(ResponseData data) {
				showError(data);
			}
		});
	}

	private void showError(ResponseData data) {
		pgDialog.dismiss();

		MethodDef.displayAlert(this, MethodDef.getString(this, "login_failure"), data.msg, MethodDef.getString(this, "determine"), null);
	}

	private Button initButton(String name, MethodDef.DisplayScale ds, float width, float height) {
		Button button = (Button)findViewById(MethodDef.getId(this, name));
		// The tag must equal the name, because onClickListener compares tags against these literal
		// names.
		button.setTag(name);
		button.setOnClickListener(onClickListener);
		MethodDef.setDisplayScale(width, height, button, ds);
		return button;
	}

	private void initView() {
		setContentView(MethodDef.getLayout(this, "wayi_login_view"));

		MethodDef.DisplayScale ds = MethodDef.getDisplayScale(this);

		etAccount = (EditText)findViewById(MethodDef.getId(this, "etAccount"));
		etPassword = (EditText)findViewById(MethodDef.getId(this, "etPassword"));
		etAccount.setText(getIntent().getStringExtra("account"));
		etPassword.setText(getIntent().getStringExtra("password"));
		MethodDef.setDisplayScale(333, 65, etAccount, ds);
		MethodDef.setDisplayScale(333, 65, etPassword, ds);

		initButton("btnLogin", ds, 333, 65);
		initButton("btnFacebookLogin", ds, 105, 105);
		Button btnGoogleLogin = initButton("btnGoogleLogin", ds, 105, 105);
		initButton("btnGuestLogin", ds, 105, 105);
		initButton("btnRegister", ds, 333, 65);

		// Binding mode hides the whole other-login group; otherwise only the Google button can be
		// hidden, by WayiSDKManager.isShowGoogle.
		if(isBinding) {
			((LinearLayout)findViewById(MethodDef.getId(this, "lltOtherLogin"))).setVisibility(View.GONE);
		}else if(!WayiSDKManager.isShowGoogle) {
			btnGoogleLogin.setVisibility(View.GONE);
		}

		pgDialog = new ProgressDialog(this);
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(this, "please_wait"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes back from the registration chain; its RESULT_OK Intent supplies the
		// new account and password to fill the form.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			etAccount.setText(data.getStringExtra("account"));
			etPassword.setText(data.getStringExtra("password"));
		}
	}

	@Override
	public void onBackPressed() {
		// In normal mode a back press reports loginType 0 through loginSuccess as a cancellation;
		// in binding mode nothing is reported and the default RESULT_CANCELED reaches the caller.
		if(!isBinding) {
			LoginResponseData cancel = new LoginResponseData();
			cancel.loginType = 0;
			WayiSDKManager.onLoginBackListener.loginSuccess(cancel);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be read before initView, which uses it to decide which buttons to hide.
		isBinding = getIntent().getBooleanExtra("isBinding", false);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		pgDialog.dismiss();
	}
}
