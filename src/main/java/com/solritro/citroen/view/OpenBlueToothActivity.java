/*
 * Asks the user to turn Bluetooth on. The continue button calls requestBTService, shows a waiting
 * notification and disables itself. onBTStateChanged then finishes with RESULT_OK on STATE_ON, or
 * re-enables the button on STATE_OFF. The openBT flag marks an attempt in progress: while it is
 * set the Back key is blocked, and onResume uses it to notice that Bluetooth is still off after
 * the system request.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.UserData;

public class OpenBlueToothActivity extends BaseActivity {

	private Button btn_continue;
	public static int ONPEN_FLAG = 0x67;
	private Handler handler;
	/**
	 * True from a continue tap until Bluetooth reports STATE_OFF; STATE_ON finishes the screen
	 * instead.
	 */
	private boolean openBT = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.open_bluetooth);
		
		btn_continue = (Button)findViewById(R.id.btn_l);
		handler= new Handler();
		btn_continue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OpenBT();
			}
		});
	}
	
	private void OpenBT(){
		// Set before the request, so onResume and onKeyDown already see an attempt in progress.
		openBT = true;
		requestBTService();
		NaviAsstApp.app.showNotification("正在打开蓝牙,请稍等", -1);
		btn_continue.setEnabled(false);
	}
	
	@Override
	public void onBTStateChanged(int state) {
		LOG.d("onBTStateChanged "+state);
		switch(state){
		// Bluetooth stayed off: the attempt is over, the user may try again or go back.
		case BluetoothAdapter.STATE_OFF:
			openBT = false;
			btn_continue.setEnabled(true);
			break;
		// Only STATE_ON ends the screen.
		case BluetoothAdapter.STATE_ON:
			OpenBlueToothActivity.this.setResult(Activity.RESULT_OK);
			OpenBlueToothActivity.this.finish();
			break;
		case BluetoothAdapter.STATE_TURNING_OFF:
			break;
		case BluetoothAdapter.STATE_TURNING_ON:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Writes UserData to preferences whenever this screen pauses.
		UserData.getInstance().saveToPreference();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// back from the system's request to turn Bluetooth on, declined
		if (openBT && BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
			onBTStateChanged(BluetoothAdapter.STATE_OFF);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// back is blocked while bluetooth is being turned on
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&openBT ) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
