/*
 * Shows the customer service contact screen, passing the mail and phone text already in the layout
 * through MethodDef.toDBC and then MethodDef.stringFilter before writing it back.
 */
package com.velnotro.wayisdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velnotro.wayisdk.model.MethodDef;

public class ContactCustomerServiceActivity extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       setContentView(MethodDef.getLayout(this, "contact_customer_service"));
       
       TextView tvMail = (TextView)findViewById(MethodDef.getId(this, "tvMail"));
       tvMail.setText(MethodDef.stringFilter(MethodDef.toDBC(tvMail.getText().toString())));
       
       TextView tvPhone = (TextView)findViewById(MethodDef.getId(this, "tvPhone"));
       tvPhone.setText(MethodDef.stringFilter(MethodDef.toDBC(tvPhone.getText().toString())));
    }
}
