/*
 * Checks the service screen in two situations. In the first, a GPS fix is set on the shadow
 * LocationManager and the car type has both features. Opened from Home's service button, the
 * screen should show the fix city's weather and the TMC and link rows, and route the violation
 * query by login state. In the second, with a fresh BDLocation and no features, it should show a
 * toast and hide both rows. The TMC-connected receiver must be registered while the screen lives
 * and gone after destroy.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

	/**
	 * Replaces the shared UserData car with one that has only the given TMC and mapping flags and
	 * connectWay 1; the row visibility checked below follows these two flags.
	 */
	private static void carType(boolean tmc, boolean mapping) {
		CarTypeInfo car = new CarTypeInfo();
		car.isTMC = tmc;
		car.isMapping = mapping;
		car.connectWay = 1;
		UserData.getInstance().setCar_type_info(car);
	}

	/** From Home with a fix in Shanghai: the weather card, the rows, the violation query. */
	@Test
	public void serviceTabShowsTheFixCityWeatherAndOpensTheViolationQuery() {
		Harness.server();
		carType(true, true);
		UserData.getInstance().getUser_info().isLogin = false;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2515);
		fix.setLongitude(121.4513);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Harness.idle(100);
		home.findViewById(R.id.btn_service).performClick();
		Activity service = Harness.next(home);
		// Waits up to 100 × 50 ms for the city name to appear before checking the whole weather
		// card.
		for (int i = 0; i < 100 && !Harness.texts(service).contains("上海市"); i++)
			Harness.settle(50);
		// The screen's text list is the failure message, so a mismatch shows everything that was
		// displayed.
		assertTrue(Harness.texts(service).toString(), Harness.texts(service).containsAll(java.util.Arrays.asList("上海市", "多云", "15", "11℃~18℃", "较适宜")));
		assertEquals(View.VISIBLE, service.findViewById(R.id.btn_tmc).getVisibility());
		assertEquals("未激活", ((android.widget.TextView) service.findViewById(R.id.tmc_state)).getText().toString());
		assertEquals(View.VISIBLE, service.findViewById(R.id.btn_link).getVisibility());
		// the link row has nothing to open: the tap leaves the screen as it is
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		service.findViewById(R.id.btn_link).performClick();
		assertFalse(service.isFinishing());

		// a guest is sent to registration, a logged-in user to the query page on the setting's server
		service.findViewById(R.id.btn_wz).performClick();
		// getNextStartedActivity consumes this intent, so Harness.next below finds the web page
		// and not the registration screen.
		assertEquals(RegisterActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
		UserData.getInstance().getUser_info().isLogin = true;
		service.findViewById(R.id.btn_wz).performClick();
		Activity web = Harness.next(service);
		assertTrue(Harness.texts(web).contains("违章查询"));
		// The query URL is built from the navi.server system property plus the path "/#&index".
		assertEquals("http://" + System.getProperty("navi.server") + "/#&index", shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl());
		// Login is switched back off because UserData is a shared singleton that later tests read.
		UserData.getInstance().getUser_info().isLogin = false;
	}

	/** No fix: the toast and no request; a car type without TMC or link hides those rows; the TMC receiver goes with the screen. */
	@Test
	public void withoutFixOrFeaturesTheScreenTellsAndHides() {
		carType(false, false);
		// A fresh BDLocation is set as the current location; the toast asserted below is what the
		// screen shows for it.
		CommonData.getInstance().setmBDLocation(new BDLocation());
		ActivityController<ServiceActivity> c = Robolectric.buildActivity(ServiceActivity.class).setup();
		Harness.idle(100);
		assertEquals("暂未定位，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, c.get().findViewById(R.id.btn_tmc).getVisibility());
		assertEquals(View.GONE, c.get().findViewById(R.id.btn_link).getVisibility());
		// Exactly one receiver matches ACTION_TMC_CONNECTED while the screen is up, and none after
		// pause, stop and destroy, so it is unregistered by the end of the lifecycle.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ServiceActivity.ACTION_TMC_CONNECTED)).size());
		c.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ServiceActivity.ACTION_TMC_CONNECTED)).size());
	}
}
