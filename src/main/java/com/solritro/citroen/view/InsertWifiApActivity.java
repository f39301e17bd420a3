/*
 * Lets the user set the hotspot name and password, prefilled from the values WifiApAdmin has
 * saved, and allows Continue only when the name is not empty and the password has at least 8
 * characters. Continue either starts the access point and waits for the
 * "com.solritro.WifiApAdmin.opensuccess" broadcast, or, if the access point is already on,
 * notifies the WiFi service and opens InsertWifiApWaitForLinkActivity straight away. The receiver
 * is registered on the application context in init and removed in onDestroy.
 */
package com.solritro.citroen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.api.FunctionUtils;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.CommonUtils;

public class InsertWifiApActivity extends BaseMapActivity {
	private ImageButton btn_fanhui;
	private Button btn_continue;

	/**
	 * 设置标题
	 */
	private TextView txtTitleView;
	private EditText Edit_User;
	private EditText Edit_Pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_wifiap);
		init();
		
	}

	private void init() {
		findView();
		
		String sSSID = NaviAsstApp.getWifiApAdmin().getSavedSSID();
		if (sSSID != null)
		{
			// The text watcher is already attached in findView, so these setText calls run its
			// check; when no SSID is saved it never runs here and Continue keeps its layout state.
			Edit_User.setText(sSSID);
			Edit_Pwd.setText(NaviAsstApp.getWifiApAdmin().getSavedpreSharedKey());
			// Puts the cursor after the prefilled name.
			Edit_User.setSelection(sSSID.length());
		}
		
		
		
		btn_fanhui.setOnClickListener(btnclicklistener);
		btn_continue.setOnClickListener(btnclicklistener);
		btn_continue.setVisibility(View.VISIBLE);
		btn_continue.setText("继续");
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_wifiap_open));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solritro.WifiApAdmin.opensuccess");
		
		// Registered on the application context, so onDestroy must unregister on that same
		// context.
		this.getApplicationContext().registerReceiver(myReceiver, filter);
	}

	private void findView() {
		Edit_User = (EditText) findViewById(R.id.edit_user);
		Edit_Pwd = (EditText) findViewById(R.id.edit_pwd);

		btn_fanhui = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_continue = (Button) findViewById(R.id.btn_navibar_right);

		Edit_User.addTextChangedListener(mTextWatcher);
		Edit_Pwd.addTextChangedListener(mTextWatcher);

		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// For example, name "Car" with password "1234567" (7 characters) disables Continue, and
		// "12345678" enables it; an empty name disables it whatever the password.
		@Override
		public void afterTextChanged(Editable s) {

			// enabled only when the name is set and the password has at least 8 characters
			if (Edit_Pwd.getText().toString().length() >= 8
					&& Edit_User.getText().toString().length() != 0) {
				btn_continue.setEnabled(true);
			} else {
				btn_continue.setEnabled(false);
			}
		}
	};

	View.OnClickListener btnclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int tag = v.getId();
			switch (tag) {
			case R.id.btn_navibar_left:
				finish();
				break;
			case R.id.btn_navibar_right:
				if(!NaviAsstApp.getWifiApAdmin().isApEnabled())
				{
					// Both buttons are disabled while the access point starts; the next step waits
					// for the opensuccess broadcast in myReceiver.
					btn_continue.setEnabled(false);
					btn_fanhui.setEnabled(false);
					NaviAsstApp.getWifiApAdmin().startWifiAp(Edit_User.getText().toString(),Edit_Pwd.getText().toString());
				}
				else
				{
					// The access point is already on, so the page moves on without waiting for a
					// broadcast.
					FunctionUtils.sendMsg2WiFiService(getApplicationContext(), 0, null);
					Intent intent1 = new Intent(
							InsertWifiApActivity.this,
							InsertWifiApWaitForLinkActivity.class);
					startActivity(intent1);
					finish();
				}
				
				break;
			default:
				break;
			}
		}

	};
	
	//wifiap开启无误后，跳转到wifap等待连接界面
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.solritro.WifiApAdmin.opensuccess")) {
				Intent intent1 = new Intent(
						InsertWifiApActivity.this,
						InsertWifiApWaitForLinkActivity.class);
				startActivity(intent1);	
				finish();
				// finish() does not end this method, so the WiFi service message is still sent
				// after the next page is started.
				FunctionUtils.sendMsg2WiFiService(getApplicationContext(), 0, null);
			}
		}
	};
	/**
	 * super is not called, so nothing, including the typed fields, is written to the saved state
	 * bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters from the application context, matching the registration in init.
		this.getApplicationContext().unregisterReceiver(myReceiver);
		super.onDestroy();
	}
}
