/*
 * Offers ways to bind the login held in WayiSDKManager.loginResponseData to an account: Wayi
 * login, phone registration, Facebook or Google, each shown only when its WayiSDKManager flag
 * allows it. onCreate reads the noregID extra and builds the view, which snapshots four fields of
 * the shared login data, and only then creates the progress dialog. Facebook and Google are handed
 * to WayiSDKManager.onLoginBackListener with isBinding set. The Wayi path returns through
 * onActivityResult, which puts noregID into the shared uid and calls the binding service. If
 * binding fails, the snapshot is saved and restored as the shared login data before the listener
 * hears of the error.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.LoginResponseData;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.object.CallbackListener;
import com.velnotro.wayisdk.model.ActivityChanges;
import com.velnotro.wayisdk.model.MethodDef;
import com.velnotro.wayisdk.model.PreferencesHandler;
import com.velnotro.wayisdk.model.WayiSDKManager;

public class BindingAccountActivity extends Activity {

	// UI
	private ProgressDialog pgDialog;
	
	// Parameter
	private String noregID;
	/**
	 * Copy of access_token, loginType, pid and uid taken in initView. It is kept apart from the
	 * shared object so a failed bind can put back the values from before onActivityResult changed
	 * the shared uid.
	 */
	private LoginResponseData loginResponseData;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dispatch is by the string tag set on each view in initView, not by view id.
			String clickTag = (String)v.getTag();
			
			if(clickTag.equals("btnWayiLogin")) {
				wayiLogin();
			}else if(clickTag.equals("btnFacebookLogin")) {
				facebookLogin();
			}else if(clickTag.equals("btnGoogleLogin")) {
				googleLogin();
			}else if(clickTag.equals("btnRegister")) {
				register();
			}
		}
	};
	
	/**
	 * Shows the progress dialog, so initDialog must already have run, then asks the service to
	 * bind using loginData's uid and access token. On success saveLoginDataAndFinish stores the
	 * given data. On failure the message is toasted, the listener's bindingError gets the code and
	 * message, and the activity finishes.
	 */
	private void bindEasyRegisterUserInfo(final LoginResponseData loginData) {
		pgDialog.show();
		
		WayiLibManager.bindEasyRegisterUserInfo(this, loginData.uid, loginData.access_token, new CallbackListener.OnCallbackListener() {
			
			@Override
			public void failure(ResponseData data) {
				pgDialog.dismiss();
				
				Toast.makeText(BindingAccountActivity.this, data.msg, Toast.LENGTH_LONG).show();
				
				// Saves the snapshot, not loginData, whose uid was overwritten with noregID in
				// onActivityResult, so stored and shared state return to their pre-bind values.
				PreferencesHandler.saveLoginData(BindingAccountActivity.this, loginResponseData);
				WayiSDKManager.loginResponseData = loginResponseData;
				if(WayiSDKManager.onLoginBackListener != null)
					WayiSDKManager.onLoginBackListener.bindingError(data.code, data.msg);
				BindingAccountActivity.this.finish();
			}
			
			@Override
			public void success(ResponseData data) {
				pgDialog.dismiss();
				
				PreferencesHandler.saveLoginDataAndFinish(BindingAccountActivity.this, loginData);
			}
		});
	}
	
	/**
	 * Does nothing when no listener is registered. Otherwise the listener is told of the click,
	 * isBinding marks the attempt as a bind, and this screen closes.
	 */
	private void facebookLogin() {
		if(WayiSDKManager.onLoginBackListener != null) {
			WayiSDKManager.onLoginBackListener.clickFacebook();
			WayiSDKManager.isBinding = true;
			finish();
		}
	}
	
	private void getExtras() {
		// Requires the starting intent to carry extras; noregID stays null if that key is absent.
		noregID = getIntent().getExtras().getString("noregID");
	}
	
	private void googleLogin() {
		if(WayiSDKManager.onLoginBackListener != null) {
			WayiSDKManager.onLoginBackListener.clickGoogle();
			WayiSDKManager.isBinding = true;
			finish();
		}
	}
	
	private void initDialog() {
		pgDialog = new ProgressDialog(this);
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(this, "please_wait"));
	}
	
	private void initView() {
		setContentView(MethodDef.getLayout(this, "activity_binding_account"));
		
		MethodDef.DisplayScale ds = MethodDef.getDisplayScale(this);
		
		LinearLayout lltWayiLogin = (LinearLayout)findViewById(MethodDef.getId(this, "lltWayiLogin"));
		Button btnWayiLogin = (Button)findViewById(MethodDef.getId(this, "btnWayiLogin"));
		btnWayiLogin.setTag("btnWayiLogin");
		btnWayiLogin.setOnClickListener(onClickListener);
		
		LinearLayout lltFacebookLogin = (LinearLayout)findViewById(MethodDef.getId(this, "lltFacebookLogin"));
		Button btnFacebookLogin = (Button)findViewById(MethodDef.getId(this, "btnFacebookLogin"));
		btnFacebookLogin.setTag("btnFacebookLogin");
		btnFacebookLogin.setOnClickListener(onClickListener);
		
		LinearLayout lltGoogleLogin = (LinearLayout)findViewById(MethodDef.getId(this, "lltGoogleLogin"));
		Button btnGoogleLogin = (Button)findViewById(MethodDef.getId(this, "btnGoogleLogin"));
		btnGoogleLogin.setTag("btnGoogleLogin");
		btnGoogleLogin.setOnClickListener(onClickListener);
		
		Button btnRegister = (Button)findViewById(MethodDef.getId(this, "btnRegister"));
		btnRegister.setTag("btnRegister");
		btnRegister.setOnClickListener(onClickListener);
		
		MethodDef.setDisplayScale(105, 105, btnWayiLogin, ds);
		MethodDef.setDisplayScale(105, 105, btnFacebookLogin, ds);
		MethodDef.setDisplayScale(105, 105, btnGoogleLogin, ds);
		MethodDef.setDisplayScale(333, 65, btnRegister, ds);
		
		// A false isShowWayi hides both the Wayi login row and the register button.
		if(!WayiSDKManager.isShowWayi) {
			lltWayiLogin.setVisibility(View.GONE);
			btnRegister.setVisibility(View.GONE);
		}
		if(!WayiSDKManager.isShowFacebook) {
			lltFacebookLogin.setVisibility(View.GONE);
		}
		if(!WayiSDKManager.isShowGoogle) {
			lltGoogleLogin.setVisibility(View.GONE);
		}
		
		// WayiSDKManager.loginResponseData must be set before this activity starts, since its
		// fields are read here.
		loginResponseData = new LoginResponseData();
		loginResponseData.access_token = WayiSDKManager.loginResponseData.access_token;
		loginResponseData.loginType = WayiSDKManager.loginResponseData.loginType;
		loginResponseData.pid = WayiSDKManager.loginResponseData.pid;
		loginResponseData.uid = WayiSDKManager.loginResponseData.uid;
	}
	
	private void register() {
		ActivityChanges.toRegisterPhoneActivity(this);
	}
	
	private void wayiLogin() {
		ActivityChanges.toWayiLoginActivity(this, "", "", true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		if(resultCode != Activity.RESULT_OK)
			return;
		
		switch(requestCode) {
		// This result carries account and password extras, which reopen the Wayi login screen
		// pre-filled.
		case 1:
			ActivityChanges.toWayiLoginActivity(this, data.getExtras().getString("account"), data.getExtras().getString("password"), true);
			break;
		case 0:
			// The id from the starting intent replaces the shared uid, so the service receives
			// noregID together with the current access token.
			WayiSDKManager.loginResponseData.uid = noregID;
			bindEasyRegisterUserInfo(WayiSDKManager.loginResponseData);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtras();
		initView();
		initDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The dialog is dismissed here so it does not outlive the activity if the activity closes
		// while a bind is pending.
		pgDialog.dismiss();
	}
}
