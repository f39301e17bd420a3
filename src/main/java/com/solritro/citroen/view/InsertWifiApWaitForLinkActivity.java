/*
 * Shows which Wi-Fi network the device should join and whether the link is up. If the phone's
 * access point is on it shows the saved hotspot SSID and key; otherwise it shows the SSID of the
 * joined network and hides the password row. The status area comes from the Wi-Fi-AP-useful flag
 * in CommonData. That flag is read once in init and again on every
 * "com.solritro.citroen.wifi.socket" broadcast. The receiver is registered in init and
 * unregistered in onDestroy.
 */
package com.solritro.citroen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.api.FunctionUtils;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;

public class InsertWifiApWaitForLinkActivity extends BaseMapActivity {
	private ImageButton  btn_fanhui ; 
	private TextView Text_User,Text_Pwd;
	private TextView txtTitleView ;
	private Button btn_close;
	private ProgressBar progressbar;
	private TextView txtView;
	private TextView txt_Net;
	private RelativeLayout mLayoutPSD;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_wifiap_link);
		init();
	}
	
	/**
	 * findView must run first, because every later step dereferences the fields it assigns.
	 */
	private void init(){
		findView(); 
		btn_fanhui.setOnClickListener(btnclicklistener);
		btn_close.setOnClickListener(btnclicklistener);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_wifiap));
		// Sets the status once before the receiver exists, so the screen is correct even if no
		// broadcast ever arrives.
		setchange();
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.solritro.citroen.wifi.socket");
        registerReceiver(myReceiver, filter);
        // Hotspot mode shows the saved SSID and pre-shared key. Station mode shows only the
        // current SSID and hides the password layout with INVISIBLE, so the row keeps its space.
        if(NaviAsstApp.getWifiApAdmin().isApEnabled()){
        	txt_Net.setText("热点名称");
        	Text_User.setText(NaviAsstApp.getWifiApAdmin().getSavedSSID());
        	Text_Pwd.setText(NaviAsstApp.getWifiApAdmin().getSavedpreSharedKey());
        } else {
        	txt_Net.setText("无线网络");
        	Text_User.setText(NaviAsstApp.getWifiAdmin().getSSID());
        	mLayoutPSD.setVisibility(View.INVISIBLE);
        }
	}
	
	/**
	 * Toggles between two states: progress bar visible with the close button gone, or progress bar
	 * gone with the close button visible and a connected message.
	 */
	private void setchange(){
		if(CommonData.getInstance().getWifiApUseFul()){
			progressbar.setVisibility(View.GONE);
			txtView.setText("已和您的导航仪连接");
			btn_close.setVisibility(View.VISIBLE);
		}
		else {
				progressbar.setVisibility(View.VISIBLE);
				txtView.setText("请将您的导航仪连接至如下网络");
				btn_close.setVisibility(View.GONE);
		}
		
	}
	
	private void findView(){
		btn_close = (Button)findViewById(R.id.btn_navibar_right);
		// This visibility is overridden by setchange in init whenever the flag is false.
		btn_close.setVisibility(View.VISIBLE);
		btn_close.setText("断开");
		Text_User = (TextView)findViewById(R.id.username);
		Text_Pwd = (TextView)findViewById(R.id.pwd);
		btn_fanhui = (ImageButton)findViewById(R.id.btn_navibar_left);
		txtTitleView = (TextView)findViewById(R.id.txt_navibar_title);
		progressbar = (ProgressBar)findViewById(R.id.bluetooth_progressbar);
		txtView = (TextView)findViewById(R.id.Text1);
		txt_Net = (TextView)findViewById(R.id.nettype);
		mLayoutPSD = (RelativeLayout)findViewById(R.id.passward);
	}
	
	/**
	 * Does not call super, so no view state is put into the bundle for this screen.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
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
		
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	View.OnClickListener btnclicklistener = new View.OnClickListener() {

        public void onClick(View v) {         
            int id = v.getId();
            switch (id) {
            case R.id.btn_navibar_right:
            	// Closes the hotspot only when it is enabled. Message code 4 is sent to the Wi-Fi
            	// service in both cases, and the button is disabled so a second tap cannot repeat
            	// this before finish takes effect.
            	if(NaviAsstApp.getWifiApAdmin().isApEnabled())
					NaviAsstApp.getWifiApAdmin().closeWifiAp();
            	FunctionUtils.sendMsg2WiFiService(getApplicationContext(),
						4, null);
				btn_close.setEnabled(false);
            	finish();
            	break;
            case R.id.btn_navibar_left:
                finish();
                break;
            default:
                break;
            }
        }
    };
    
    private BroadcastReceiver myReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent content is ignored; the receiver only re-reads the CommonData flag.
			setchange();
		}
    	
    };
    
}
