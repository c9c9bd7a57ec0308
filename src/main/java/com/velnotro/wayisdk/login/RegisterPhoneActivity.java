/*
 * Checks the typed number with checkAccount, then on success requests a register SMS for the
 * number rebuilt by getSmsPhone, keeping one progress dialog up across both calls. After the SMS
 * is sent it saves the raw number and country code under preferences named after client_id and
 * opens RegisterCheckActivity; a RESULT_OK coming back from that step is passed on to this
 * screen's own caller with its data.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.object.CallbackListener;
import com.velnotro.wayisdk.classdef.CountryInfo;
import com.velnotro.wayisdk.model.ActivityChanges;
import com.velnotro.wayisdk.model.MethodDef;

/**
 * 註冊第一步：選國碼、填手機號碼，檢查帳號後發送驗證簡訊
 */
public class RegisterPhoneActivity extends Activity {

	/**
	 * Array order is the spinner order, so a selected position indexes straight back into this
	 * array.
	 */
	private final CountryInfo[] countryInfos = {
			new CountryInfo("886", "台灣"), new CountryInfo("852", "香港"), new CountryInfo("853", "澳門"), new CountryInfo("86", "中國") };

	// UI
	private ProgressDialog pgDialog;
	private Spinner spCountry;
	private EditText etPhone;

	/**
	 * 簡訊發送的號碼：國碼加手機號碼（台灣去掉開頭的 0），即 RegisterCheckActivity 顯示的號碼去掉 +
	 */
	public static String getSmsPhone(String code, String phoneNumber) {
		// Example: code 886 with 0912345678 gives 886912345678, while 852 with 91234567 gives
		// 85291234567; only 886 drops the leading 0.
		if(code.equals("886") && phoneNumber.startsWith("0"))
			return code + phoneNumber.substring(1);
		return code + phoneNumber;
	}

	private void initView() {
		setContentView(MethodDef.getLayout(this, "register_phone_view"));

		MethodDef.DisplayScale ds = MethodDef.getDisplayScale(this);

		String[] names = new String[countryInfos.length];
		for(int i = 0; i < countryInfos.length; i++)
			names[i] = "+" + countryInfos[i].code + " " + countryInfos[i].name;
		spCountry = (Spinner)findViewById(MethodDef.getId(this, "spCountry"));
		spCountry.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		etPhone = (EditText)findViewById(MethodDef.getId(this, "etPhone"));
		Button btnNext = (Button)findViewById(MethodDef.getId(this, "btnNext"));
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MethodDef.hideKeyboard(RegisterPhoneActivity.this, etPhone);

				next();
			}
		});

		MethodDef.setDisplayScale(333, 65, spCountry, ds);
		MethodDef.setDisplayScale(333, 65, etPhone, ds);
		MethodDef.setDisplayScale(333, 65, btnNext, ds);

		pgDialog = new ProgressDialog(this);
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this, "progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(this, "please_wait"));
	}

	private void next() {
		final String phoneNumber = etPhone.getText().toString();
		final String code = countryInfos[spCountry.getSelectedItemPosition()].code;

		// Only emptiness is checked here; any other problem with the number is left for the server
		// to report.
		if(MethodDef.isEmptyString(phoneNumber)) {
			MethodDef.displayAlert(this, MethodDef.getString(this, "phone_error"), MethodDef.getString(this, "please_input_phone"), MethodDef.getString(this, "back"), null);
			return;
		}

		// The dialog stays up through both requests and is dismissed either by the SMS success
		// handler or by showError.
		pgDialog.show();

		final CallbackListener.OnCallbackListener onSmsSent = new CallbackListener.OnCallbackListener() {

			@Override
			public void success(ResponseData data) {
				pgDialog.dismiss();

				// commit() writes synchronously before the next screen starts; the stored
				// phoneNumber is the raw input, not the getSmsPhone form.
				getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE).edit().putString("phoneNumber", phoneNumber).putString("countryCode", code).commit();
				ActivityChanges.toRegisterCheckActivity(RegisterPhoneActivity.this);
			}

			@Override
			public void failure(ResponseData data) {
				showError(data);
			}
		};

		// The account check gets the number exactly as typed, while the SMS request gets the
		// country-code form; the SMS is sent only after the check succeeds.
		WayiLibManager.checkAccount(this, phoneNumber, new CallbackListener.OnCallbackListener() {

			@Override
			public void success(ResponseData data) {
				WayiLibManager.sendRegisterSms(RegisterPhoneActivity.this, getSmsPhone(code, phoneNumber), "register", onSmsSent);
			}

			@Override
			public void failure(ResponseData data) {
				showError(data);
			}
		});
	}

	private void showError(ResponseData data) {
		pgDialog.dismiss();

		MethodDef.displayAlert(this, MethodDef.getString(this, "phone_error"), data.msg, MethodDef.getString(this, "determine"), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one ActivityChanges uses for registration steps, so a successful
		// finish later in the chain unwinds through here with its Intent unchanged.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps the dialog from outliving its window if the activity is destroyed
		// mid-request.
		pgDialog.dismiss();
	}
}
