package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.api.TMCApi;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.service.TMCService;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;

import java.nio.charset.Charset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TMCActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Harness.server();
		app = RuntimeEnvironment.getApplication();
		// the timer's TMCApi is made once a process; each test here has an application of its own
		java.lang.reflect.Field api = TMCService.class.getDeclaredField("tmc_api");
		api.setAccessible(true);
		api.set(null, null);
		TMCService.tContext = app;
	}

	@After
	public void tearDown() {
		TMCApi.TMC_flag = true;
		TMCService.StopTimer();
		HomeActivity.Loc_flag = false;
		CommonData.getInstance().setWifiApUseFul(false);
	}

	private static void carType(int connectWay) {
		CarTypeInfo car = new CarTypeInfo();
		car.isTMC = true;
		car.connectWay = connectWay;
		UserData.getInstance().setCar_type_info(car);
	}

	/** The started WifiRemoteService commands that push a message to the head unit (code 3). */
	private String pushed() {
		Intent intent;
		String last = null;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getIntExtra("WIFI_SERVICE", 0) == 3)
				last = new String(intent.getByteArrayExtra("WIFI_WRITE"), Charset.forName("UTF-8"));
		return last;
	}

	private static void waitStarted(boolean started) {
		for (int i = 0; i < 100 && TMCService.GetisStart() != started; i++) {
			Harness.settle(50);
			Harness.idle(100);
		}
		assertEquals(started, TMCService.GetisStart());
	}

	/** Linked by Wi-Fi with a fix in Shanghai: tick, the check, the timer, the data pushed; untick stops. */
	@Test
	public void tickingActivatesTmcAndPushesTheCityTrafficToTheHeadUnit() {
		carType(1);
		CommonData.getInstance().setWifiApUseFul(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2515);
		fix.setLongitude(121.4513);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Harness.idle(100);
		home.findViewById(R.id.btn_service).performClick();
		Activity service = Harness.next(home);
		service.findViewById(R.id.btn_tmc).performClick();
		Activity tmc = Harness.next(service);
		((EditText) tmc.findViewById(R.id.EditTextXinHao)).setText("TMC100");
		((EditText) tmc.findViewById(R.id.EditTextXuLieHao)).setText("20150001");
		pushed();
		tmc.findViewById(R.id.checkBox1).performClick();
		waitStarted(true);
		assertEquals("已激活", ((TextView) service.findViewById(R.id.tmc_state)).getText().toString());
		for (int i = 0; i < 100 && !"数据发送成功！".equals(ShadowToast.getTextOfLatestToast()); i++)
			Harness.settle(50);
		assertEquals("数据发送成功！", ShadowToast.getTextOfLatestToast());
		String data = pushed();
		assertNotNull(data);
		assertTrue(data, data.startsWith("<kml><TMC><E>延安高架路,江苏路至成都北路,3,拥堵</E>"));

		tmc.findViewById(R.id.checkBox1).performClick();
		assertFalse(TMCService.GetisStart());
		Harness.settle(1000);
		assertEquals("数据发送成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(TMCService.GetisStart());
	}

	/** The timer's conditions: no link stops it (Wi-Fi or Bluetooth), no fix sends nothing, a refused id checks again. */
	@Test
	public void timerStopsWithoutLinkWaitsForFixAndChecksAgainWhenRefused() {
		HomeActivity.Loc_flag = true;
		CommonData.getInstance().setWifiApUseFul(false);
		carType(1);
		TMCService.StartTimer();
		waitStarted(false);
		carType(2);
		TMCService.StartTimer();
		waitStarted(false);

		carType(1);
		CommonData.getInstance().setWifiApUseFul(true);
		HomeActivity.Loc_flag = false;
		pushed();
		TMCService.StartTimer();
		Harness.settle(1000);
		assertTrue(TMCService.GetisStart());
		assertEquals(null, pushed());
		TMCService.StopTimer();

		HomeActivity.Loc_flag = true;
		CommonData.getInstance().setxuhao("TMC100");
		CommonData.getInstance().setxuliehao("20150001");
		TMCApi.validateid = "stale";
		TMCService.StartTimer();
		for (int i = 0; i < 100 && "stale".equals(TMCApi.validateid); i++)
			Harness.settle(50);
		assertFalse("stale".equals(TMCApi.validateid));
		assertTrue(TMCApi.TMC_flag);
		waitStarted(true);
	}
}
