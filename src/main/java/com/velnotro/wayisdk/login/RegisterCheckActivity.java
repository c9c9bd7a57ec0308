/*
 * Shows the phone number held in the per-client LoginInfo preferences and collects an SMS
 * verification code. The code can be typed, or filled in by a receiver that watches incoming SMS;
 * the receiver is registered in onCreate and unregistered in onDestroy. Either way the code is
 * stored under the key vaildate, where RegisterPasswordActivity reads it. A RESULT_OK for request
 * code 1 is passed straight back to this screen's caller.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayisdk.model.ActivityChanges;
import com.velnotro.wayisdk.model.MethodDef;

public class RegisterCheckActivity extends Activity {
	
	/**
	 * Action of the system broadcast for a received SMS. It is used both to register the receiver
	 * and to check each intent the receiver gets.
	 */
	private final String MSG_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	// UI
	private TextView tvPhone;
	private EditText etCheck;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			String clickTag = (String)v.getTag();
			
			if(clickTag.equals("btnNext")) {
				next();
			}else if(clickTag.equals("tvCustomerService")) {
				loginProblem();
			}
		}
	};
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(MSG_RECEIVED)) {
				// Only the first PDU is read, so a message split over several PDUs is seen only
				// through its first part.
				Object[] pdus = (Object[])intent.getExtras().get("pdus");
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[0]);
				String content = smsMessage.getMessageBody();
				// A body counts as a code when the text before the first colon equals the
				// member_authentication_code string, and the part after it becomes the code. For a
				// body of label:1234 the field gets 1234; any third colon-separated part is
				// ignored.
				String[] contentArray = content.split(":");
				
				if(contentArray.length >= 2 && contentArray[0].equals(MethodDef.getString(RegisterCheckActivity.this, "member_authentication_code"))) {
					getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE).edit().putString("vaildate", contentArray[1]).commit();
					etCheck.setText(contentArray[1]);
				}
			}
		}
	};
	
	/**
	 * Builds the display number from countryCode and phoneNumber. For code 886 a leading 0 is
	 * dropped, so 886 with 0123 shows as +886123. Other codes are joined as is, so 1 with 0123
	 * gives +10123.
	 */
	private void init() {
		SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE);
		String pid = sharedPreferences.getString("phoneNumber", "");
		String code = sharedPreferences.getString("countryCode", "");
		if(code.equals("886")){
			if(pid.substring(0,1).equals("0")){
				tvPhone.setText("+"+code+pid.substring(1));
			}else{
				tvPhone.setText("+"+code+pid);	
			}
		}else{
			tvPhone.setText("+"+code+pid);
		}
		
	}
	
	private void initView() {
		setContentView(MethodDef.getLayout(this, "register_check_view"));
		
		MethodDef.DisplayScale ds = MethodDef.getDisplayScale(this);
		
		tvPhone = (TextView)findViewById(MethodDef.getId(this, "tvPhone"));
		etCheck = (EditText)findViewById(MethodDef.getId(this, "etCheck"));
		Button btnNext = (Button)findViewById(MethodDef.getId(this, "btnNext"));
		btnNext.setTag("btnNext");
		btnNext.setOnClickListener(onClickListener);
		TextView tvCustomerService = (TextView)findViewById(MethodDef.getId(this, "tvCustomerService"));
		tvCustomerService.setTag("tvCustomerService");
		tvCustomerService.setOnClickListener(onClickListener);
		
		MethodDef.setDisplayScale(333, 65, etCheck, ds);
		MethodDef.setDisplayScale(333, 65, btnNext, ds);
		
		init();
	}
	
	private void loginProblem() {
		ActivityChanges.toContactCustomerServiceActivity(this);
	}
	
	private void next() {
		MethodDef.hideKeyboard(this, etCheck);

		processNext();
	}

	/**
	 * Input that MethodDef.isEmptyString rejects clears the field and raises an alert. Otherwise
	 * the typed value overwrites any code the SMS receiver stored.
	 */
	private void processNext() {
		String strCheck = new String(etCheck.getText().toString());
		
		if(MethodDef.isEmptyString(strCheck)) {
			etCheck.setText("");
			MethodDef.displayAlert(this, MethodDef.getString(this, "sms_error"), MethodDef.getString(this, "fill_verification_code"), MethodDef.getString(this, "back"), null);
		}else {
			getSharedPreferences("LoginInfo_" + WayiLibManager.client_id, MODE_PRIVATE).edit().putString("vaildate", strCheck).commit();
			ActivityChanges.toRegisterPasswordActivity(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != RESULT_OK)
			return;
		
		switch(requestCode) {
		case 1:
			// Forwards the child's data unchanged to this screen's caller, then closes.
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   
	   initView();
	   
	   // Registered after initView, so etCheck exists before any SMS can arrive.
	   registerReceiver(mBroadcastReceiver, new IntentFilter(MSG_RECEIVED));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mBroadcastReceiver);
	}
}
