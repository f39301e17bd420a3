/*
 * Drives the car-model selection screen end to end. It waits for the model list to load and checks
 * that confirming with nothing picked only shows a toast. It then picks the third model, confirms,
 * and reads back both the JSON stored under Flag.CAR_TYPE_INFO and the guide screen that opens
 * next.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.utils.Flag;
import com.solritro.citroen.utils.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectCarTypeForGuideActivityTest {

	@After
	public void forgetCar() {
		// Resets the shared UserData car so the model saved here does not carry into other tests
		// in the same process.
		UserData.getInstance().setCar_type_info(new CarTypeInfo());
	}

	@Test
	public void theChosenModelIsMarkedSavedAndLeadsToItsGuide() throws Exception {
		Harness.server();
		ActivityController<SelectCarTypeForGuideActivity> controller = Robolectric.buildActivity(SelectCarTypeForGuideActivity.class).setup();
		Activity screen = controller.get();
		ListView models = (ListView) screen.findViewById(R.id.lv_car_model);
		// Polls up to 400 times, 50 ms apart, and stops as soon as the adapter has rows.
		for (int i = 0; i < 400 && models.getAdapter().getCount() == 0; i++)
			Harness.settle(50);
		assertTrue(Harness.texts(screen).contains("SUV C 型（蓝牙互联）"));
		assertEquals(4, models.getAdapter().getCount());

		screen.findViewById(R.id.btn_confirm_carType).performClick();
		assertEquals("请选择车型！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).peekNextStartedActivity());

		// Row 2 is the third of the four models; the saved connectWay for it is expected to be 2.
		shadowOf(models).performItemClick(2);
		Harness.idle(100);
		assertEquals(View.VISIBLE, models.getChildAt(2).findViewById(R.id.iv_check).getVisibility());
		assertEquals(View.INVISIBLE, models.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
		screen.findViewById(R.id.btn_confirm_carType).performClick();
		// The preference is read only after pause(), so the test accepts a save made either on the
		// confirm click or on pausing.
		controller.pause();
		JSONObject saved = new JSONObject(NaviAsstApp.mPref.getString(Flag.CAR_TYPE_INFO, null));
		assertEquals("SUV C 型（蓝牙互联）", saved.getString("carType"));
		assertEquals(2, saved.getInt("connectWay"));
		Activity guide = Harness.next(screen);
		assertTrue(guide instanceof GuideLineActivity);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.editText2).getVisibility());
	}
}
