package com.solritro.citroen.view;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.CommonUtils;

/**
 * Base of the app's screens: the Bluetooth requests and hooks of the head unit link, the options
 * menu, and sending a POI to the head unit.
 */
public class BaseActivity extends MyActivity {

	/**
	 * Asks to turn Bluetooth on and answers false, or checks the device is ready and answers true.
	 */
	public boolean requestBTService() {
		return CommonUtils.requestBTService();
	}

	/**
	 * Starts reconnecting the last connected device; true when an attempt is under way.
	 */
	public boolean findDevices() {
		// With no device ever connected, or with Bluetooth off, no attempt is made. Bluetooth is
		// not asked to turn on here.
		String address = NaviAsstApp.mPref.getString("BLUETOOTH_LAST_CONNECT", null);
		if (address == null || !NaviAsstApp.getShareBTService().isBluetoothEnabled()) {
			return false;
		}
		// True only means the attempt has started. The outcome comes later through
		// onBTConnectStateChanged.
		NaviAsstApp.getShareBTService().connect(NaviAsstApp.getShareBTService().getRemoteDevice(address));
		return true;
	}

	/** Called by the Bluetooth service when the link state changes (0 none, 2 connecting, 3 connected). */
	public void onBTConnectStateChanged(int state) {
	}

	/** Called by the Bluetooth service when the adapter state changes. */
	public void onBTStateChanged(int state) {
	}

	/**
	 * Subclasses answer false to have no options menu.
	 */
	public boolean isAllowedShowMenu() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isAllowedShowMenu()) {
			// Returning false keeps the menu from being shown.
			return false;
		}
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.option_menu_setting:
			startActivity(new Intent(this, SettingActivity.class));
			return true;
		case R.id.option_menu_bt:
			startActivity(new Intent(this, InsertFindBTDeviceActivity.class));
			return true;
		case R.id.option_menu_help:
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		case R.id.option_menu_about:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		case R.id.option_menu_exit:
			// The app's onTerminate is called by hand for shutdown, then only this screen is
			// finished.
			NaviAsstApp.app.onTerminate();
			finish();
			return true;
		}
		// Items not listed above go to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the POI to the head unit when it is linked, with the "sent" notice; else asks to pair.
	 */
	public void sendToNavi(SPoiInfo item, int type) {
		CommonUtils.sendDest(this, item, type);
	}
}
