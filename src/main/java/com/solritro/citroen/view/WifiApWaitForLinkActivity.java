/*
 * Displays the network in use while waiting for a connection: with the hotspot on, it shows the
 * saved hotspot name and key; otherwise it shows the current Wi-Fi name and hides the password
 * row. The back control turns the hotspot off if it is on, sends message code 4 through
 * FunctionUtils.sendMsg2WiFiService, and closes the screen.
 */
package com.solritro.citroen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.api.FunctionUtils;
import com.solritro.citroen.app.NaviAsstApp;

public class WifiApWaitForLinkActivity extends  BaseMapActivity {

	private TextView Text_User;
	private TextView Text_Pwd;
	private RelativeLayout btn_fanhui;
    private RelativeLayout mLayoutPSD;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifiap_waitforlink);
		init();
	}

	private void init() {
		// Must run first, because the text views and layouts used below stay null until findView
		// looks them up.
		findView();
	    if (NaviAsstApp.getWifiApAdmin().isApEnabled()) {
	        // The "热点名称" label is followed by getSavedSSID().
	        Text_User.setText("热点名称:" + NaviAsstApp.getWifiApAdmin().getSavedSSID());
	        Text_Pwd.setText("密       码:"
	        		+ NaviAsstApp.getWifiApAdmin().getSavedpreSharedKey());
	    } else {
	        Text_User.setText("无线网络:" + NaviAsstApp.getWifiAdmin().getSSID());
	        // INVISIBLE keeps the password row's space in the layout, so the rows around it do not
	        // shift.
	        mLayoutPSD.setVisibility(View.INVISIBLE);
	    }
		btn_fanhui.setOnClickListener(btnclicklistener);
	}

	private void findView() {
		Text_User = (TextView) this.findViewById(R.id.text1);
		Text_Pwd = (TextView) this.findViewById(R.id.text2);
		btn_fanhui = (RelativeLayout) this
				.findViewById(R.id.btn_fanhui);
		mLayoutPSD=(RelativeLayout) this.findViewById(R.id.passward);
	    
	}

	View.OnClickListener btnclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.btn_fanhui:
				// The hotspot is closed only when it is enabled, so in the Wi-Fi-client case this
				// just sends the service message and finishes.
				if(NaviAsstApp.getWifiApAdmin().isApEnabled()){
					NaviAsstApp.getWifiApAdmin().closeWifiAp();
				}
				// 通知WiFi服务停止连接
				FunctionUtils.sendMsg2WiFiService(getApplicationContext(), 4, null);
				finish();
				break;
			}
		}
	};
   
	/**
	 * The empty body skips the superclass call, so no view state is put into outState for this
	 * screen.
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
		super.onDestroy();
	}




}
