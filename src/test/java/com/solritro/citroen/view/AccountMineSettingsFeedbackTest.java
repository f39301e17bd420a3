/*
 * Drives the Mine, car type, settings, help, about and feedback screens under Robolectric against
 * the server that Harness.server() prepares, and checks what each screen shows, starts and
 * returns. Server answers are changed through post(), which writes a form to a path on that
 * server. Tests that change the update answer restore it in a finally block, so later tests see
 * the baseline. Screens opened for a result are built by hand from the started intent, and their
 * result is handed back with receiveResult, so each flow runs in the order a user takes it.
 * chooseCar and link put the shared car type and Bluetooth service into the state a test needs.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.service.UpdateFeedbackService;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.ProgressDialogUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The Mine screen, settings with the update check, help and about, feedback and its badge. */
@RunWith(RobolectricTestRunner.class)
public class AccountMineSettingsFeedbackTest {

	/**
	 * Runs both before and after every test, so each test starts, and ends, with an empty
	 * CarTypeInfo in the shared UserData and a prepared server, whatever an earlier test chose.
	 */
	@Before
	@After
	public void freshCar() {
		Harness.server();
		UserData.getInstance().setCar_type_info(new CarTypeInfo());
	}

	@Test
	public void carTypeSwitchesTheLinkAndTheHeadUnitRowFollowsIt() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		chooseCar(mine, 2);
		assertTrue(Harness.texts(mine).contains("SUV C 型（蓝牙互联）"));
		// chooseCar cleared earlier service starts before its click, so this intent comes from the
		// choice alone; it carries WIFI_SERVICE 4.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(4, service.getIntExtra("WIFI_SERVICE", -1));
		// Bluetooth car: the row turns Bluetooth on, then looks for the head unit
		mine.findViewById(R.id.btn_avn).performClick();
		// The first click only turns the adapter on; the second, with Bluetooth already on, starts
		// the device finder.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		mine.findViewById(R.id.btn_avn).performClick();
		assertEquals(InsertFindBTDeviceActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

		link("车载导航");
		// A fresh Mine is built after linking, so its row reads the paired head unit's name when
		// the screen is created.
		mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		assertTrue(Harness.texts(mine).contains("已配对 车载导航"));
		// With a link up, the row click ends it: after idling, the shared service reports state 0
		// and the connection badge is hidden.
		mine.findViewById(R.id.btn_avn).performClick();
		Harness.idle(10);
		assertEquals(0, NaviAsstApp.getShareBTService().getState());
		assertEquals(View.GONE, mine.findViewById(R.id.connect_state).getVisibility());

		// Wi-Fi car: the Bluetooth link ends, and the row opens the hotspot guide
		link("车载导航");
		// Choosing position 0 alone brings the state back to 0, with no row click, so the car type
		// change is what drops the link.
		chooseCar(mine, 0);
		assertEquals(0, NaviAsstApp.getShareBTService().getState());
		mine.findViewById(R.id.btn_avn).performClick();
		assertEquals(InsertWifiApActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	/** The car type screen closed before its list came leaves no loading dialog behind. */
	@Test
	public void carTypeScreenClosedWhileLoadingTakesItsDialogAlong() {
		// no looper runs between the two: the list cannot have come
		Robolectric.buildActivity(SelectCarTypeForMineActivity.class).create().destroy();
		// create() is followed at once by destroy(), and the assertion holds only if destroying
		// the screen left ProgressDialogUtils with no current dialog.
		assertNull(ProgressDialogUtils.getCurrentDialog());
	}

	@Test
	public void updateCheckShowsTheNewVersionAndHelpAndAboutOpen() throws Exception {
		// With the update flag off, the settings row reads as up to date.
		CommonData.getInstance().setUpdateFlag(false);
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(Harness.texts(settings).contains("已是最新版"));
		try {
			// The server now offers version 99 with log "new"; setting the flag and rebuilding the
			// screen makes its row announce an update.
			post("/umeng/update", "versionCode=99&version=9.9&updateLog=new");
			CommonData.getInstance().setUpdateFlag(true);
			settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			assertTrue(Harness.texts(settings).contains("有更新版本"));
			settings.findViewById(R.id.btn_update).performClick();
			// The update check answers asynchronously, so the loop settles in steps of 20 until a
			// dialog exists, for at most 500 rounds; after that the asserts below fail on the
			// missing dialog.
			for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
				Harness.settle(20);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The message joins the posted version and log: version=9.9 and updateLog=new give
			// "最新版本：9.9\nnew".
			assertEquals("最新版本：9.9\nnew", shadowOf(dialog).getMessage().toString());
			// The negative button closes the dialog; idling lets the dismissal run before
			// isShowing() is checked.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Harness.idle(10);
			assertTrue(!dialog.isShowing());
		} finally {
			// Restores version 1 and the flag even if an assertion above failed, since the server
			// and CommonData outlive this test.
			post("/umeng/update", "versionCode=1&version=1.0&updateLog=%E5%BD%93%E5%89%8D%E7%89%88%E6%9C%AC");
			CommonData.getInstance().setUpdateFlag(false);
		}

		settings.findViewById(R.id.btn_help).performClick();
		Activity help = Harness.next(settings);
		// rows and texts pair by index: the row at i toggles the text at i, which is shown on the
		// first click and hidden on the second.
		int[] rows = { R.id.btn_software, R.id.btn_link, R.id.btn_find, R.id.btn_ditu, R.id.btn_mudidi };
		int[] texts = { R.id.text_help1, R.id.text_help2, R.id.text_help3, R.id.text_help4, R.id.text_help5 };
		for (int i = 0; i < rows.length; i++) {
			help.findViewById(rows[i]).performClick();
			assertEquals(View.VISIBLE, help.findViewById(texts[i]).getVisibility());
			help.findViewById(rows[i]).performClick();
			assertEquals(View.GONE, help.findViewById(texts[i]).getVisibility());
		}
		settings.findViewById(R.id.btn_about).performClick();
		assertTrue(Harness.texts(Harness.next(settings)).contains("版本1.0"));
	}

	/** An answer that comes after the settings screen closed shows no update dialog. */
	@Test
	public void updateAnswerAfterSettingsClosedShowsNothing() throws Exception {
		// The finally block restores the server's update answer whether or not the check below
		// passes.
		try {
			post("/umeng/update", "versionCode=99&version=9.9&updateLog=new");
			ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
			settings.get().findViewById(R.id.btn_update).performClick();
			// The screen is destroyed right after the click, before any answer can arrive.
			settings.pause().stop().destroy();
			// The loop sleeps in real 20 ms steps while the main looper is idle, so it ends once
			// the background answer has posted work, or after about 10 seconds.
			for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
				Thread.sleep(20);
			// Running that posted work after the screen is destroyed must raise no alert dialog.
			Harness.idle(10);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			post("/umeng/update", "versionCode=1&version=1.0&updateLog=%E5%BD%93%E5%89%8D%E7%89%88%E6%9C%AC");
		}
	}

	@Test
	public void developerReplyMarksHomeAndMineUntilTheFeedbackIsOpened() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_mine).performClick();
		// Home starts Mine for a result; this intent builds Mine here and later carries Mine's
		// result back to Home.
		IntentForResult toMine = shadowOf(home).getNextStartedActivityForResult();
		MineActivity mine = Robolectric.buildActivity(MineActivity.class, toMine.intent).setup().get();

		ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class).setup();
		((EditText) feedback.get().findViewById(R.id.fb_send_content)).setText("地图能更新吗");
		feedback.get().findViewById(R.id.fb_send_btn).performClick();
		// Sending is asynchronous, so wait for the thank-you toast, for at most 500 rounds.
		for (int i = 0; i < 500 && !"反馈已发送，谢谢！".equals(ShadowToast.getTextOfLatestToast()); i++)
			Harness.settle(20);
		assertEquals("反馈已发送，谢谢！", ShadowToast.getTextOfLatestToast());
		feedback.pause().stop().destroy();
		// The server now holds a developer reply for the feedback just sent.
		post("/umeng/feedback/dev", "content=%E5%B7%B2%E6%9B%B4%E6%96%B0");

		// Only create() is called; the service checks on its own, and the loop waits for Home's
		// tab icon to switch to the new-reply drawable.
		ServiceController<UpdateFeedbackService> service = Robolectric.buildService(UpdateFeedbackService.class).create();
		ImageView homeIcon = (ImageView) home.findViewById(R.id.img_tabbar_mine);
		try {
			for (int i = 0; i < 500 && image(homeIcon) != R.drawable.btn_icon_mine_have_new; i++)
				Harness.settle(20);
		} finally {
			service.destroy();
		}
		assertEquals(R.drawable.btn_icon_mine_have_new, image(homeIcon));
		ImageView mineIcon = (ImageView) mine.findViewById(R.id.image_feedback);
		// Mine, already open, shows the same mark on its feedback icon.
		assertEquals(R.drawable.ic_feedback_have_new, image(mineIcon));

		mine.findViewById(R.id.btn_feedback).performClick();
		// Clicking the row clears the mark at once, before the feedback screen is built.
		assertEquals(R.drawable.ic_feedback, image(mineIcon));
		IntentForResult toFeedback = shadowOf(mine).getNextStartedActivityForResult();
		Activity opened = Robolectric.buildActivity(FeedBackActivity.class, toFeedback.intent).setup().get();
		// The opened feedback screen lists the developer reply.
		assertTrue(Harness.texts(opened).contains("已更新"));
		// Results are handed back by hand: first from feedback to Mine, then from Mine, closed
		// with its left bar button, to Home; Home's icon is plain again only after Mine's result
		// arrives.
		shadowOf(mine).receiveResult(toFeedback.intent, shadowOf(opened).getResultCode(), null);
		mine.findViewById(R.id.btn_navibar_left).performClick();
		shadowOf(home).receiveResult(toMine.intent, shadowOf(mine).getResultCode(), null);
		assertEquals(R.drawable.btn_icon_mine, image(homeIcon));
		// the destroyed service checks no more
		post("/umeng/feedback/dev", "content=%E5%86%8D%E8%A7%81");
		// A second reply is posted and time passes; the icon must stay plain.
		Harness.settle(2500);
		assertEquals(R.drawable.btn_icon_mine, image(homeIcon));
	}

	/** Picks the car at the position of the server's list on the car type screen opened from Mine. */
	private static void chooseCar(MineActivity mine, int position) {
		// The car type screen is started for a result; its intent builds the screen and later
		// routes the result back to Mine.
		mine.findViewById(R.id.btn_carType).performClick();
		IntentForResult toCars = shadowOf(mine).getNextStartedActivityForResult();
		ActivityController<SelectCarTypeForMineActivity> cars = Robolectric.buildActivity(SelectCarTypeForMineActivity.class, toCars.intent).setup();
		ListView list = (ListView) cars.get().findViewById(R.id.lv_car_model);
		// The list comes from the server, so wait until the adapter has items, for at most 500
		// rounds; position must be below that count.
		for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++)
			Harness.settle(20);
		// Services started so far are cleared, so a caller's getNextStartedService() sees only
		// what the choice started.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		shadowOf(list).performItemClick(position);
		// The screen is destroyed before its result code is read and passed to Mine, as a closed
		// screen delivers it.
		cars.pause().stop().destroy();
		shadowOf(mine).receiveResult(toCars.intent, shadowOf(cars.get()).getResultCode(), null);
	}

	/** Links the head unit over Bluetooth (Robolectric's device and socket stand for it; reset gives a new socket). */
	private static void link(String name) {
		ShadowBluetoothDevice.reset();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		NaviAsstApp.getShareBTService().connect(device);
		// Polls until the shared service's getState() returns 3, for at most 500 rounds, then
		// asserts it, so a link that never gets there fails here.
		for (int i = 0; i < 500 && NaviAsstApp.getShareBTService().getState() != 3; i++)
			Harness.settle(20);
		assertEquals(3, NaviAsstApp.getShareBTService().getState());
	}

	private static int image(ImageView view) {
		// Gives the id of the resource the drawable was created from, so icons are compared by
		// R.drawable id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void post(String path, String form) throws Exception {
		// The host comes from the navi.server system property, and the body is the form encoded as
		// UTF-8.
		HttpURLConnection con = (HttpURLConnection) new URL("http://" + System.getProperty("navi.server") + path).openConnection();
		con.setDoOutput(true);
		con.getOutputStream().write(form.getBytes("UTF-8"));
		// Asserting 200 makes a rejected post fail the test; closing the input stream ends the
		// exchange.
		assertEquals(200, con.getResponseCode());
		con.getInputStream().close();
	}
}
