/*
 * Collects a customer-service complaint in a form and sends it through
 * WayiLibManager.customerServiceCenter. onCreate reads gameNo and serverName from the intent and
 * checks them together with the stored login data; on failure it shows a message and finishes,
 * otherwise it builds the view and the progress dialog. The confirm button sends the form only
 * when all five fields are filled, shows the dialog during the request, and the callback hides it
 * and shows the server message. The activity closes only when the response retval is "K".
 */
package com.velnotro.wayisdk.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotro.wayilib.WayiLibManager;
import com.velnotro.wayilib.classdef.CustomerServiceResponseData;
import com.velnotro.wayilib.classdef.ResponseData;
import com.velnotro.wayilib.object.CallbackListener;
import com.velnotro.wayisdk.model.MethodDef;
import com.velnotro.wayisdk.model.WayiSDKManager;

public class CustomerServiceActivity extends Activity {
	private EditText etName, etPhone, etMail, etRoleID, etQuestion;
	private ProgressDialog pgDialog;

	/**
	 * Read once from the intent extras in onCreate and passed unchanged with every submission;
	 * only gameNo is checked for null or empty.
	 */
	private String serverName, gameNo;

	/**
	 * 所有Button的監聽集合
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All five fields must be non-empty; any single empty field shows the check_string
			// message instead of sending.
			if (isEmpty(etName) || isEmpty(etPhone) || isEmpty(etMail)
					|| isEmpty(etRoleID) || isEmpty(etQuestion)) {
				Toast.makeText(
						getApplication(),
						MethodDef.getString(CustomerServiceActivity.this,
								"check_string"), Toast.LENGTH_SHORT).show();
			} else {
				customerServiceCenter();
			}
		}
	};

	/**
	 * 送出客服申訴
	 */
	private void customerServiceCenter() {
		// The dialog cannot be cancelled, so it stays up until one of the two callbacks dismisses
		// it.
		pgDialog.show();
		// The arguments are passed as name, mail, then phone, which is not the order of the fields
		// on screen. uid and pid come from the login data that onCreate has already checked.
		WayiLibManager
				.customerServiceCenter(
						CustomerServiceActivity.this,
						etName.getText().toString(),
						etMail.getText().toString(),
						etPhone.getText().toString(),
						WayiSDKManager.loginResponseData.uid,
						WayiSDKManager.loginResponseData.pid, etRoleID.getText().toString(),
						etQuestion.getText().toString(), gameNo, serverName,
						new CallbackListener.OnCustomerServiceCenterListener() {
							@Override
							public void failure(ResponseData data) {
								pgDialog.dismiss();
								Toast.makeText(CustomerServiceActivity.this,
										data.msg, Toast.LENGTH_LONG).show();
							}

							@Override
							public void success(CustomerServiceResponseData data) {
								pgDialog.dismiss();
								Toast.makeText(CustomerServiceActivity.this,
										data.msg, Toast.LENGTH_LONG).show();
								// On any other retval the message is shown and the form stays open
								// so the user can edit it and send it again.
								if (data.retval.equals("K")) {
									finish();
								}
							}
						});
	}

	/**
	 * 初始化 ProgressDialog
	 */
	private void initDialog() {
		// Built only on the valid path in onCreate, which is also the only path that attaches the
		// button listener that shows it.
		pgDialog = new ProgressDialog(this);
		pgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pgDialog.setIndeterminate(true);
		pgDialog.setCancelable(false);
		pgDialog.setCanceledOnTouchOutside(false);
		pgDialog.setIndeterminateDrawable(MethodDef.getDrawable(this,
				"progress_dialog_icon_drawable_animation"));
		pgDialog.setMessage(MethodDef.getString(this, "sending"));
	}

	/**
	 * 初始化畫面
	 */
	private void initView() {
		setContentView(MethodDef.getLayout(this, "customer_service_view"));
		// The same scale object is passed to every setDisplayScale call below.
		MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(this);
		etName = (EditText) findViewById(MethodDef.getId(this, "etName"));
		etPhone = (EditText) findViewById(MethodDef.getId(this, "etPhone"));
		etMail = (EditText) findViewById(MethodDef.getId(this, "etMail"));
		etRoleID = (EditText) findViewById(MethodDef.getId(this, "etRoleID"));
		etQuestion = (EditText) findViewById(MethodDef.getId(this, "etQuestion"));
		Button btnConfirm = (Button) findViewById(MethodDef.getId(this,
				"btnConfirm"));
		btnConfirm.setOnClickListener(onClickListener);
		TextView tvNotice = (TextView) findViewById(MethodDef.getId(this,
				"tvNotice"));
		tvNotice.setText(MethodDef.stringFilter(MethodDef.toDBC(tvNotice
				.getText().toString())));
		RelativeLayout rltMainBottom = (RelativeLayout) findViewById(MethodDef
				.getId(this, "rltBottom"));
		// 獲取螢幕解析度
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		int displayHeight = display.getHeight();
		int displayWidth = display.getWidth();
		// 計算比例配置畫面
		MethodDef.setDisplayScale(333f, 65f, etName, displayScale);
		MethodDef.setDisplayScale(333f, 65f, etPhone, displayScale);
		MethodDef.setDisplayScale(333f, 65f, etMail, displayScale);
		MethodDef.setDisplayScale(333f, 65f, etRoleID, displayScale);
		// Width greater than height is taken as landscape; for example, 1920 by 1080 gives the
		// question box a height argument of 261, and 1080 by 1920 gives 156.
		if(displayWidth > displayHeight){
			MethodDef.setDisplayScale(333f, 261f, etQuestion, displayScale);
		}else {
			MethodDef.setDisplayScale(333f, 156f, etQuestion, displayScale);
		}
		MethodDef.setDisplayScale(333f, 65f, btnConfirm, displayScale);
		MethodDef.setDisplayScale(50f, 300f, rltMainBottom, displayScale);
	}

	/**
	 * Compares the exact text with "", so a field holding only spaces counts as filled.
	 */
	private boolean isEmpty(EditText et) {
		if (et.getText().toString().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		gameNo = bundle.getString("gameNo");
		serverName = bundle.getString("serverName");
		// Rejects the form when there is no login data, when loginType is 0, or when gameNo or pid
		// is null or empty.
		if (WayiSDKManager.loginResponseData == null 
				|| WayiSDKManager.loginResponseData.loginType == 0
				|| MethodDef.isNullOrEmpty(gameNo)
				|| MethodDef.isNullOrEmpty(WayiSDKManager.loginResponseData.pid)) {
			Toast.makeText(this,
					MethodDef.getString(this, "parameter_incorrect"),
					Toast.LENGTH_LONG).show();
			// finish is called without building the view or the dialog.
			finish();
		} else {
			initView();
			initDialog();
			// ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the lower
			// fields and the button stay reachable.
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

}
