/*
 * Collects a hotspot name and password, starts a Wi-Fi access point through the app's shared
 * WifiApAdmin, and moves to WifiApWaitForLinkActivity once the access point is up. A text watcher
 * enables the start button only for valid field contents. The click listener either starts the
 * access point or, if it is already on, goes straight ahead. A broadcast receiver completes the
 * start path when WifiApAdmin reports success. The receiver is registered on the application
 * context in init and unregistered in onDestroy.
 */
package com.solritro.citroen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solritro.citroen.R;
import com.solritro.citroen.api.FunctionUtils;
import com.solritro.citroen.app.NaviAsstApp;

public class OpneWifiApActivity extends BaseMapActivity {
	private EditText Edit_User;
	private EditText Edit_Pwd;
	private RelativeLayout btn_fanhui;
	private Button btn_open_ap;

	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void afterTextChanged(Editable s) {
			// Enables the start button only when the password has at least 8 characters and the
			// name is non-empty; for example, a 7-character password keeps it disabled whatever
			// the name is.
			if (Edit_Pwd.getText().toString().length() >= 8
					&& Edit_User.getText().toString().length() != 0) {
				btn_open_ap.setEnabled(true);
			} else {
				btn_open_ap.setEnabled(false);
			}
		}
	};

	View.OnClickListener btnclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = v.getId();
			switch (tag) {
			case R.id.btn_fanhui:
				// Leaving through this button also shuts down a running access point, whereas the
				// hardware back key in onKeyDown only finishes.
				if(NaviAsstApp.getWifiApAdmin().isApEnabled()){
					NaviAsstApp.getWifiApAdmin().closeWifiAp();
				}
				finish();
				break;
			case R.id.btn_quxiao:
				if (NaviAsstApp.getWifiApAdmin().isApEnabled() == true) {
					FunctionUtils.sendMsg2WiFiService(getApplicationContext(), 0, null);
					
					Intent intentRequestWifi = new Intent(OpneWifiApActivity.this, WifiApWaitForLinkActivity.class);
					startActivity(intentRequestWifi);
				} else {
					// Back stays disabled while the access point starts; the receiver re-enables
					// it when the success broadcast arrives.
					btn_fanhui.setEnabled(false);
					NaviAsstApp.getWifiApAdmin().startWifiAp(
									Edit_User.getText().toString(),
									Edit_Pwd.getText().toString());
				}
				break;
			}

		}
	};

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.solritro.WifiApAdmin.opensuccess")) {
				
				Intent intentRequestWifi = new Intent(OpneWifiApActivity.this, WifiApWaitForLinkActivity.class);
				startActivity(intentRequestWifi);
				
				btn_fanhui.setEnabled(true);
				FunctionUtils.sendMsg2WiFiService(getApplicationContext(), 0, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_wifiap);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		findView();
		String strSsid = null;
		// Listeners were attached in findView, so filling the fields here runs the watcher and
		// sets the start button from the saved credentials.
		strSsid = NaviAsstApp.getWifiApAdmin().getSavedSSID();
		if ( strSsid != null) {			
			Edit_User.setText(strSsid);
			Edit_Pwd.setText(NaviAsstApp.getWifiApAdmin().getSavedpreSharedKey());
			Edit_User.setSelection(strSsid.length());
		} 
		btn_fanhui.setOnClickListener(btnclicklistener);
		btn_open_ap.setOnClickListener(btnclicklistener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solritro.WifiApAdmin.opensuccess");
		getApplicationContext().registerReceiver(myReceiver, filter);
	}

	private void findView() {
		Edit_User = (EditText) findViewById(R.id.username);
		Edit_Pwd = (EditText) findViewById(R.id.pwd);
		btn_fanhui = (RelativeLayout) findViewById(R.id.btn_fanhui);
		btn_open_ap = (Button) findViewById(R.id.btn_quxiao);
		Edit_User.addTextChangedListener(mTextWatcher);
		Edit_Pwd.addTextChangedListener(mTextWatcher);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finish();	
		}
		return super.onKeyDown(keyCode, event);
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
		// Must use the same application context as the registration in init; otherwise the
		// receiver would stay registered after the activity is gone.
		getApplicationContext().unregisterReceiver(myReceiver);
		super.onDestroy();
	}	
	
}
