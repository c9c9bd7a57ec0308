/*
 * Each method starts one SDK screen with an explicit Intent from the given activity. Request code
 * 1 is what RegisterPhoneActivity and WayiLoginActivity test in onActivityResult, so a RESULT_OK
 * from a later registration screen unwinds back step by step.
 */
package com.velnotro.wayisdk.model;

import android.app.Activity;
import android.content.Intent;

import com.velnotro.wayisdk.login.ContactCustomerServiceActivity;
import com.velnotro.wayisdk.login.RegisterCheckActivity;
import com.velnotro.wayisdk.login.RegisterPasswordActivity;
import com.velnotro.wayisdk.login.RegisterPhoneActivity;
import com.velnotro.wayisdk.login.WayiLoginActivity;

/**
 * 畫面切換；登入畫面用 request code 0，註冊流程用 request code 1
 */
public class ActivityChanges {

	/**
	 * WayiLoginActivity reads these three extras: isBinding in onCreate, account and password to
	 * prefill its fields.
	 */
	public static void toWayiLoginActivity(Activity activity, String account, String password, boolean isBinding) {
		Intent intent = new Intent(activity, WayiLoginActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("password", password);
		intent.putExtra("isBinding", isBinding);
		activity.startActivityForResult(intent, 0);
	}

	public static void toRegisterPhoneActivity(Activity activity) {
		activity.startActivityForResult(new Intent(activity, RegisterPhoneActivity.class), 1);
	}

	public static void toRegisterCheckActivity(Activity activity) {
		activity.startActivityForResult(new Intent(activity, RegisterCheckActivity.class), 1);
	}

	public static void toRegisterPasswordActivity(Activity activity) {
		activity.startActivityForResult(new Intent(activity, RegisterPasswordActivity.class), 1);
	}

	/**
	 * Started without a request code, so no result comes back.
	 */
	public static void toContactCustomerServiceActivity(Activity activity) {
		activity.startActivity(new Intent(activity, ContactCustomerServiceActivity.class));
	}
}
