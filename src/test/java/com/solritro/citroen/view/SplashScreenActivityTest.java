/*
 * Covers where the splash screen goes next. A first run leads to the intro pager and, from the
 * intro's result, to car selection. A returning user, with firststart false, is routed by the
 * saved connectWay, the Wi-Fi AP flag, the Bluetooth state and the last saved device. A published
 * update raises a dialog whose neutral button stops the offer coming back, and two Back presses
 * quit. The helpers start the splash, run it until it starts a screen or shows a dialog, and post
 * a version form to the server's update endpoint.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.solritro.citroen.Harness;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.service.BluetoothService;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.Flag;
import com.solritro.citroen.utils.UserData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void firstRunStartsIntoTheIntro() {
		Harness.server();
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Settling and then idling for several seconds runs the splash's delayed messages before
		// the started intent is read.
		Harness.settle(1000);
		Harness.idle(3500);
		// The intent is only peeked, so it stays queued for Harness.next and can be handed back
		// with the intro's result below.
		Intent started = shadowOf(splash).peekNextStartedActivity();
		Activity intro = Harness.next(splash);
		assertTrue(intro instanceof GuideActivity);
		assertEquals(4, ((android.support.v4.view.ViewPager) intro.findViewById(com.solritro.citroen.R.id.viewpager)).getAdapter().getCount());
		// Back on the intro goes on as its last button does
		pressBack(intro);
		assertTrue(intro.isFinishing());
		// Delivers the intro's result code to the splash for the intent that started the intro;
		// car selection is expected to follow.
		shadowOf(splash).receiveResult(started, shadowOf(intro).getResultCode(), null);
		assertEquals(SelectCarTypeForGuideActivity.class.getName(), screenAfter(splash));
	}

	@Before
	@After
	public void forgetCarAndLinks() {
		// Runs before and after every test, so the shared car and Wi-Fi AP flag never carry one
		// test's routing into the next.
		UserData.getInstance().setCar_type_info(new CarTypeInfo());
		CommonData.getInstance().setWifiApUseFul(false);
	}

	@Test
	public void returningUserIsRoutedByTheSavedConnectionType() {
		// connectWay 0 leads to car selection, and 1 to the line guide, or to Home once the Wi-Fi
		// AP flag is set.
		assertEquals(SelectCarTypeForGuideActivity.class.getName(), screenAfter(start(0)));
		assertEquals(GuideLineActivity.class.getName(), screenAfter(start(1)));
		CommonData.getInstance().setWifiApUseFul(true);
		assertEquals(HomeActivity.class.getName(), screenAfter(start(1)));
		// Bluetooth off: the guide; on, with the last device saved: it is linked again and Home follows
		assertEquals(GuideLineActivity.class.getName(), screenAfter(start(2)));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The address saved under BLUETOOTH_LAST_CONNECT is what the shared Bluetooth service is
		// expected to reach; the loop below allows 200 × 50 ms for STATE_CONNECTED.
		NaviAsstApp.mPref.edit().putString(Flag.BLUETOOTH_LAST_CONNECT, "00:11:22:33:44:55").commit();
		assertEquals(HomeActivity.class.getName(), screenAfter(start(2)));
		for (int i = 0; i < 200 && NaviAsstApp.getShareBTService().getState() != BluetoothService.STATE_CONNECTED; i++)
			Harness.settle(50);
		assertEquals(BluetoothService.STATE_CONNECTED, NaviAsstApp.getShareBTService().getState());
		// Bluetooth goes off as Home opens: the unit can't be sought, and Home is started once, not again and again
		Activity splash = start(2);
		// Small steps stop as soon as Home's intent is queued, so Bluetooth is switched off right
		// after Home starts.
		for (int i = 0; i < 300 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			Harness.settle(20);
			Harness.idle(50);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertEquals(HomeActivity.class.getName(), screenAfter(splash));
		Harness.idle(1000);
		// A second queued start here would mean Home was started again after Bluetooth went off.
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	@Test
	public void anIgnoredUpdateIsNotOfferedAgain() throws Exception {
		publish("versionCode=2&version=2.0");
		try {
			Activity splash = start(1);
			// With version 2 published, the splash shows the update dialog instead of starting a
			// screen, so screenAfter returns null.
			assertNull(screenAfter(splash));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			Harness.idle(100);
			assertEquals(GuideLineActivity.class.getName(), screenAfter(splash));
			assertEquals(GuideLineActivity.class.getName(), screenAfter(start(1)));
			// One dialog in total: the second start went straight to the guide, so the ignored
			// version is remembered across starts.
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		} finally {
			// Restores version 1 even on failure, so later tests that share the server get no
			// update offer.
			publish("versionCode=1&version=1.0&updateLog=" + URLEncoder.encode("当前版本", "UTF-8"));
		}
	}

	@Test
	public void backTwiceOnTheSplashLeavesTheApp() {
		Activity splash = start(1);
		pressBack(splash);
		assertFalse(splash.isFinishing());
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		pressBack(splash);
		assertTrue(splash.isFinishing());
		Harness.settle(500);
		Harness.idle(6000);
		// After the splash's delays have run, nothing is started once it has finished.
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	/** Starts the app for a returning user with the given saved connection type. */
	private static Activity start(int connectWay) {
		Harness.server();
		// Setting firststart to false in the "phone" preferences makes the app start as a
		// returning user and skip the intro.
		NaviAsstApp.mContext.getSharedPreferences("phone", 0).edit().putBoolean("firststart", false).commit();
		UserData.getInstance().getCar_type_info().connectWay = connectWay;
		return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	/** Runs the app until the splash starts a screen (its class) or shows a dialog (null). */
	private static String screenAfter(Activity splash) {
		// Stops at the first queued start or showing alert dialog, or after 300 rounds;
		// getNextStartedActivity then consumes the intent, so a later call sees only newer starts.
		for (int i = 0; i < 300 && shadowOf(splash).peekNextStartedActivity() == null
				&& !(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
			Harness.settle(50);
			Harness.idle(500);
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void pressBack(Activity activity) {
		// A full press, down then up, because Activity's default Back handling acts on the key-up
		// event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Publishes a version on the replacement server's update check, as its developer side does. */
	private static void publish(String form) throws Exception {
		Harness.server();
		// setDoOutput turns the request into a POST, and the form string is written raw as its
		// body.
		HttpURLConnection post = (HttpURLConnection) new URL("http://" + System.getProperty("navi.server")
				+ "/umeng/update").openConnection();
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// Any reply other than 200 fails the test right away, before the splash reads the version.
		assertEquals(200, post.getResponseCode());
		post.disconnect();
	}
}
