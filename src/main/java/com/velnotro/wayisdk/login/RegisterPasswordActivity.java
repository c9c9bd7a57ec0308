/*
 * Validates a password typed twice, then registers the account with the phone number, country code
 * and verification code held in the per-client LoginInfo preferences. processNext runs its checks
 * in order and stops at the first failure with an alert. Only when all checks pass does it lock
 * the inputs, show the progress dialog and call register. On success the phone number is also
 * stored as pid, and a confirmation dialog returns account and password as RESULT_OK extras. On
 * failure the inputs are unlocked and the service message is shown.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.object.CallbackListener;
import com.velnotro.wayisdk.model.MethodDef;

public class RegisterPasswordActivity extends Activity {
	
	// UI
	private ProgressDialog pgDialog;
	private EditText etPassword, etPasswordRe;
	private Button btnNext;
	
	// Parameter
	private String strPassword, strPasswordRe;

	/**
	 * True only for 8 to 12 characters inclusive, containing at least one ASCII letter and at
	 * least one digit as Character.isDigit judges it; other characters are allowed. For example,
	 * abc12345 passes, abcdefgh fails for lacking a digit, and ab1 fails on length.
	 */
	public static boolean checkWordAndNumber(String str) {
		boolean _flag = true;
		boolean _wordFlag = false;
		boolean _numberFlag = false;
		int _strLength = str.length();
		
		if(_strLength < 8 || _strLength > 12) {
			_flag = false;
		}else {
			char[] chars = str.toCharArray();
			for(int y = 0; y < chars.length; y++) {
				if((chars[y] >= 'A' && chars[y] <= 'Z') || (chars[y] >= 'a' && chars[y] <= 'z')) {
					_wordFlag = true;
				}else if(Character.isDigit(chars[y])) {
					_numberFlag = true;
				}
			}
			
			// Both kinds must appear; the empty branch leaves _flag true.
			if(_wordFlag && _numberFlag) {
				
			}else {
				_flag = false;
			}
		}
		
		return _flag;
	}
	
	private void initView() {
		setContentView(MethodDef.getLayout(this, "register_password_view"));
		
		MethodDef.DisplayScale ds = MethodDef.getDisplayScale(this);
		
		etPassword = (EditText)findViewById(MethodDef.getId(this, "etPassword"));
		etPasswordRe = (EditText)findViewById(MethodDef.getId(this, "etPasswordRe"));
		
		btnNext = (Button)findViewById(MethodDef.getId(this, "btnNext"));
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setEditTextHide();

				processNext();
			}
		});
		
		MethodDef.setDisplayScale(333, 65, etPassword, ds);
		MethodDef.setDisplayScale(333, 65, etPasswordRe, ds);
		MethodDef.setDisplayScale(333, 65, btnNext, ds);
		
		pgDialog = new ProgressDialog(this);
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(this, "verification"));
	}
	
	/**
	 * Empty checks come before the format check, and only the first field is format-checked. The
	 * later equality check makes the second field match it.
	 */
	private void processNext() {
		// Check password
		strPassword = new String(etPassword.getText().toString());
		
		if(MethodDef.isEmptyString(strPassword)) {
			etPassword.setText("");
			MethodDef.displayAlert(this, MethodDef.getString(this, "password_error"), MethodDef.getString(this, "please_input_password"), MethodDef.getString(this, "back"), null);
			
			return ;
		}
		
		// Check password again
		strPasswordRe = new String(etPasswordRe.getText().toString());
		
		if(MethodDef.isEmptyString(strPasswordRe)) {
			etPasswordRe.setText("");
			MethodDef.displayAlert(this, MethodDef.getString(this, "password_error"), MethodDef.getString(this, "please_input_check_password"), MethodDef.getString(this, "back"), null);
			
			return ;
		}
		
		if(!checkWordAndNumber(strPassword)) {
			etPassword.setText("");
			etPasswordRe.setText("");
			MethodDef.displayAlert(this, MethodDef.getString(this, "password_error"), MethodDef.getString(this, "password_format_error"), MethodDef.getString(this, "back"), null);
			
			return ;
		}
		
		// A mismatch clears both fields so the pair is retyped.
		if(!strPassword.equals(strPasswordRe)) {
			etPassword.setText("");
			etPasswordRe.setText("");
			MethodDef.displayAlert(this, MethodDef.getString(this, "password_error"), MethodDef.getString(this, "password_not_same"), MethodDef.getString(this, "back"), null);
			
			return ;
		}
		
		// Inputs are disabled and the dialog shown before the request, so the button cannot send a
		// second request while one is pending.
		setAllUIEnable(false);
		pgDialog.show();
		
		register();
	}
	
	private void register() {
		SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE);
		
		// Sends phoneNumber as the account, the checked password, and the number formatted by
		// RegisterPhoneActivity.getSmsPhone from country code and phone number. The vaildate code
		// is sent too; any absent key becomes an empty string.
		WayiLibManager.registerWayiAccount(this, sharedPreferences.getString("phoneNumber", ""), strPassword, RegisterPhoneActivity.getSmsPhone(sharedPreferences.getString("countryCode", ""), sharedPreferences.getString("phoneNumber", "")), sharedPreferences.getString("vaildate", ""), new CallbackListener.OnCallbackListener() {
			
			@Override
			public void failure(ResponseData data) {
				setAllUIEnable(true);
				// hide keeps the dialog object for a retry; onDestroy dismisses it.
				pgDialog.hide();
				
				MethodDef.displayAlert(RegisterPasswordActivity.this, MethodDef.getString(RegisterPasswordActivity.this, "password_error"), data.msg, MethodDef.getString(RegisterPasswordActivity.this, "determine"), null);				
			}
			
			@Override
			public void success(ResponseData data) {
				setAllUIEnable(true);
				pgDialog.hide();
				
				SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE);
				final String phoneNumber = sharedPreferences.getString("phoneNumber", "");
				// Records the registered number under pid in the same preferences file.
				sharedPreferences.edit().putString("pid", phoneNumber).commit();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterPasswordActivity.this);
				builder.setTitle(MethodDef.getString(RegisterPasswordActivity.this, "register_success"));
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton(MethodDef.getString(RegisterPasswordActivity.this, "determine"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent atyLoginIntent = new Intent();
						Bundle bd = new Bundle();
						// These keys match the account and password extras that
						// BindingAccountActivity reads in onActivityResult.
						bd.putString("account", phoneNumber);
						bd.putString("password", strPassword);
						atyLoginIntent.putExtras(bd);
						
						setResult(RESULT_OK, atyLoginIntent);
						RegisterPasswordActivity.this.finish();
						
					}
				});
				builder.create().show();
			}
		});
	}
	
	private void setAllUIEnable(boolean flag) {
		btnNext.setEnabled(flag);
		etPassword.setEnabled(flag);
		etPasswordRe.setEnabled(flag);
	}
	
	/**
	 * Hides the keyboard for both fields, since either may hold focus.
	 */
	private void setEditTextHide() {
		MethodDef.hideKeyboard(this, etPassword);
		MethodDef.hideKeyboard(this, etPasswordRe);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   
	   initView();
	}
	
	@Override
	public void onDestroy() {
	   super.onDestroy();
	   
	   pgDialog.dismiss();
	}
}
