/*
 * Runs the first-start guide under Robolectric: a connection type is picked on
 * ChoseConnectTypeForGuide, and the guide it opens is driven through its buttons and the screens
 * they start. Screens started for a result are built from the started intent, and their result
 * code is handed back with receiveResult, after which the guide's next started screen is checked.
 * forgetCar resets the shared car type after each test.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.service.TMCService;
import com.solritro.citroen.utils.UserData;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionGuideTest {

	@After
	public void forgetCar() {
		// The guide's choice is written into the shared UserData, so each test ends by leaving an
		// empty CarTypeInfo there.
		UserData.getInstance().setCar_type_info(new CarTypeInfo());
	}

	@Test
	public void wifiCarOpensTheHotspotFirstAndSkipGoesHome() {
		Activity guide = guideFor(R.id.btn_choseWiFi);
		assertTrue(Harness.texts(guide).contains("开启热点"));
		guide.findViewById(R.id.btn_lianjie).performClick();
		// On a Wi-Fi car, connect opens the hotspot screen, while skip goes to Home and finishes
		// the guide.
		assertEquals(OpneWifiApActivity.class.getName(), nextScreen(guide).getComponent().getClassName());
		guide.findViewById(R.id.btn_tiaoguo).performClick();
		assertEquals(HomeActivity.class.getName(), nextScreen(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void bluetoothCarTurnsBluetoothOnPicksTheHeadUnitAndGoesHome() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice headUnit = adapter.getRemoteDevice("00:11:22:33:44:55");
		// The device is made the adapter's bonded device before the guide starts; item 0 of the
		// device screen's list is clicked further down.
		shadowOf(adapter).setBondedDevices(Collections.singleton(headUnit));
		Activity guide = guideFor(R.id.btn_choseBT);
		guide.findViewById(R.id.btn_lianjie).performClick();
		Intent open = nextScreen(guide);
		Activity turnOn = Robolectric.buildActivity(OpenBlueToothActivity.class, open).setup().get();
		turnOn.findViewById(R.id.btn_l).performClick();
		// Bluetooth is switched on from the confirm screen, and idling lets the adapter's change
		// run before it is checked.
		Harness.idle(100);
		assertTrue(adapter.isEnabled());
		shadowOf(guide).receiveResult(open, shadowOf(turnOn).getResultCode(), null);

		Intent find = nextScreen(guide);
		Activity devices = Robolectric.buildActivity(InsertFindBTDeviceActivity.class, find).setup().get();
		shadowOf((ListView) devices.findViewById(R.id.new_devices)).performItemClick(0);
		// Each returned result makes the guide start its next step: first the device finder, then
		// Home.
		shadowOf(guide).receiveResult(find, shadowOf(devices).getResultCode(), null);
		assertEquals(HomeActivity.class.getName(), nextScreen(guide).getComponent().getClassName());
	}

	@Test
	public void backTwiceLeavesTheGuideAndStopsTheTmcService() {
		// A running TMCService is registered with the activity manager, so the guide can find it
		// among the running services when it exits.
		ActivityManager.RunningServiceInfo tmc = new ActivityManager.RunningServiceInfo();
		tmc.service = new ComponentName(NaviAsstApp.mContext, TMCService.class);
		shadowOf((ActivityManager) NaviAsstApp.mContext.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(tmc));
		Activity guide = guideFor(R.id.btn_choseWiFi);
		pressBack(guide);
		// The first Back only warns with a toast; the second finishes the guide and stops
		// TMCService, whose stop intent carries the class name as its action.
		assertFalse(guide.isFinishing());
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		pressBack(guide);
		assertTrue(guide.isFinishing());
		assertEquals("com.solritro.citroen.service.TMCService", shadowOf(NaviAsstApp.app).getNextStoppedService().getAction());
	}

	/** Chooses the connection type on its screen; the guide that follows. */
	private static Activity guideFor(int typeButton) {
		Activity chooser = Robolectric.buildActivity(ChoseConnectTypeForGuide.class).setup().get();
		chooser.findViewById(typeButton).performClick();
		return Harness.next(chooser);
	}

	private static Intent nextScreen(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void pressBack(Activity activity) {
		// Both the down and the up event are sent, as a real key press delivers them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
