/*
 * Runs WifiRemoteService under Robolectric and links to it over loopback as a head unit, through
 * either HeadUnit or a raw Socket. Screens and FunctionUtils reach the service through
 * startService, which Robolectric only records, so serve() has to run after each such step to pass
 * the intents to one ServiceController. A link needs the service to be listening first. For that
 * reason the later tests send command 0 and call serve before link or raw, and those helpers retry
 * refused connects and then wait for CommonData's link flag. setUp clears CommonData state that
 * tests share, and tearDown waits for port 1223 to come free.
 */
package com.solritro.citroen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.api.FunctionUtils;
import com.solritro.citroen.api.TMCApi;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.view.GuideLineActivity;
import com.solritro.citroen.view.HomeActivity;
import com.solritro.citroen.view.InsertWifiApActivity;
import com.solritro.citroen.view.InsertWifiApWaitForLinkActivity;
import com.solritro.citroen.view.MineActivity;
import com.solritro.citroen.view.PoiDetailActivity;
import com.solritro.citroen.view.WifiApWaitForLinkActivity;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.HeadUnit;

/** The Wi-Fi link to the head unit (WifiRemoteService on TCP 1223) and what goes over it. */
@RunWith(RobolectricTestRunner.class)
public class WifiLinkTest {

	/**
	 * The Robolectric application: its shadow records started services, and its system services
	 * are the shadows the tests configure.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built by serve on the first WifiRemoteService intent and reused afterwards, so every later
	 * command reaches the same service instance; it stays null in tests that never start the
	 * service.
	 */
	private ServiceController<WifiRemoteService> service;
	/**
	 * The HeadUnit linked by the current test, closed in tearDown; it stays null when a test links
	 * only a raw socket or nothing.
	 */
	private HeadUnit unit;

	@Before
	public void setUp() {
		Harness.server();
		UserData.getInstance().getCar_type_info().connectWay = 1;
		// CommonData is reached through getInstance, so the link flag and destination left by an
		// earlier test are cleared here.
		CommonData.getInstance().setWifiApUseFul(false);
		CommonData.getInstance().setdest(null);
	}

	@After
	public void tearDown() throws Exception {
		// The service is destroyed before the head unit closes, so its listener starts shutting
		// down first.
		if (service != null)
			service.destroy();
		if (unit != null)
			unit.close();
		// the service's listening socket closes within its 2 s accept timeout
		for (int i = 0; i < 50; i++) {
			// Up to 50 tries 100 ms apart, about 5 s in all: binding 1223 succeeds only once the
			// service's socket is closed. If the port never frees, the loop just ends and tearDown
			// returns.
			try {
				// Closing straight away leaves the port free for the next test's service.
				new ServerSocket(1223).close();
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void onTheCarsWifiTheHeadUnitFindsThePhoneAndTheGuideGoesHome() throws Exception {
		// the phone is on the head unit's network: the phone's address is 127.0.0.1
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CarNet");
		// The loopback address set as the Wi-Fi address is what the phone later announces, and it
		// is checked below.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The network is marked as a connected Wi-Fi type so that the guide screen treats the
		// phone as being on the head unit's network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// setup() takes the activity through create, start and resume, so its views can be
		// clicked.
		GuideLineActivity guide = Robolectric.buildActivity(GuideLineActivity.class).setup().get();
		Button link = (Button) guide.findViewById(R.id.btn_lianjie);
		assertEquals("开始连接", link.getText().toString());
		link.performClick();
		Activity wait = Harness.next(guide);
		assertTrue(wait instanceof WifiApWaitForLinkActivity);
		// The wait screen shows the SSID set on the shadow Wi-Fi info above.
		assertTrue(Harness.texts(wait).contains("无线网络:CarNet"));
		// the head unit hears the phone's address where the setting points the multicast group
		DatagramSocket listen = new DatagramSocket(null);
		listen.setReuseAddress(true);
		// The listener is bound on loopback port 1225 before serve, so the first announcement
		// cannot be missed; the 10 s timeout below fails the receive rather than hanging.
		listen.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 1225));
		listen.setSoTimeout(10000);
		// Passes the start requests caused by the click to the service, which then listens and
		// announces.
		serve();
		DatagramPacket packet = new DatagramPacket(new byte[64], 64);
		listen.receive(packet);
		listen.close();
		// Only the bytes up to getLength are decoded; the unused tail of the 64-byte buffer is
		// ignored.
		String phone = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
		assertEquals("127.0.0.1", phone);
		unit = link(phone);
		// Polls up to 100 times at 100 ms, about 10 s, until the wait screen finishes after the
		// link.
		for (int i = 0; i < 100 && !wait.isFinishing(); i++)
			Harness.settle(100);
		assertTrue(ShadowToast.showedToast("导航仪已连接"));
		assertTrue(Harness.next(wait) instanceof HomeActivity);
		// Heartbeats are polled the same way, so the check only needs one to have arrived within
		// about 10 s.
		for (int i = 0; i < 100 && unit.heartbeats() == 0; i++)
			Harness.settle(100);
		assertTrue(unit.heartbeats() > 0);
	}

	@Test
	public void fromMineTheHotspotOpensAndTheLinkShowsAndIsCut() throws Exception {
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.btn_avn).performClick();
		Activity open = Harness.next(mine);
		assertTrue(open instanceof InsertWifiApActivity);
		TextView name = (TextView) open.findViewById(R.id.edit_user);
		TextView key = (TextView) open.findViewById(R.id.edit_pwd);
		Button go = (Button) open.findViewById(R.id.btn_navibar_right);
		name.setText("CarAP");
		key.setText("1234567");
		// A 7-character key leaves the button disabled and an 8-character key enables it, so the
		// threshold lies between those two lengths.
		assertFalse(go.isEnabled());
		key.setText("12345678");
		assertTrue(go.isEnabled());
		go.performClick();
		// this platform lets no app open the hotspot; once it is on, WifiApAdmin's broadcast moves on
		assertEquals("热点开启失败", ShadowToast.getTextOfLatestToast());
		// The action string must match what the screen's receiver listens for; Harness.idle below
		// lets that receiver run.
		app.sendBroadcast(new Intent("com.solritro.WifiApAdmin.opensuccess"));
		Harness.idle(100);
		assertTrue(open.isFinishing());
		Activity wait = Harness.next(open);
		assertTrue(wait instanceof InsertWifiApWaitForLinkActivity);
		assertTrue(Harness.texts(wait).contains("请将您的导航仪连接至如下网络"));
		// Delivers the start request the wait screen sent, so the service listens before link
		// connects.
		serve();
		unit = link("127.0.0.1");
		for (int i = 0; i < 100 && !Harness.texts(wait).contains("已和您的导航仪连接"); i++)
			Harness.settle(100);
		Button cut = (Button) wait.findViewById(R.id.btn_navibar_right);
		assertEquals("断开", cut.getText().toString());
		cut.performClick();
		// The cut click only records a startService; serve hands it to the service, which then
		// closes the socket that unit watches.
		serve();
		for (int i = 0; i < 100 && unit.isConnected(); i++)
			Harness.settle(100);
		assertFalse(unit.isConnected());
		// The extra settle lets the disconnect reach CommonData and the toast after the unit
		// already sees the socket closed.
		Harness.settle(100);
		assertFalse(CommonData.getInstance().getWifiApUseFul());
		assertEquals("导航仪已断开", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDestinationAndTheMapCentreReachTheHeadUnit() throws Exception {
		// Command 0 followed by serve starts the service listening, which link waits for.
		FunctionUtils.sendMsg2WiFiService(app, 0, null);
		serve();
		unit = link("127.0.0.1");
		// The coordinates are integers in millionths: 31232925 becomes 31.232925 latitude and
		// 121475155 becomes 121.475155 longitude. The expected P document puts the longitude
		// first, then the latitude, then 1.
		CommonData.getInstance().setPoiinfo(new SPoiInfo("人民大道120号", "人民广场", "021-63276688", 31232925, 121475155));
		Activity detail = Robolectric.buildActivity(PoiDetailActivity.class).setup().get();
		detail.findViewById(R.id.btn_action_go).performClick();
		// The go click sent its message through startService, so serve is needed before the unit
		// can receive anything.
		serve();
		received("<kml><P>121.475155,31.232925,1</P></kml>");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((MapView) home.findViewById(R.id.mapView)).getMap().moveCamera(
				com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(31.2349871, 121.4707123), 19));
		// The camera move has to settle on the map before the centre is sent. The centre is
		// expected to six decimals: 31.2349871 is written as 31.234987 and 121.4707123 as
		// 121.470712.
		Harness.idle(1000);
		serve();
		// zoom 19 is 10 m, scale 1 on the Wi-Fi head unit
		received("<kml><L>121.470712,31.234987,1</L></kml>");
	}

	@Test
	public void unlinkedSendingOffersToLink() {
		CommonData.getInstance().setPoiinfo(new SPoiInfo("人民大道120号", "人民广场", null, 31232925, 121475155));
		Activity detail = Robolectric.buildActivity(PoiDetailActivity.class).setup().get();
		// Without serve or link, no head unit is linked, so the go click opens the not-linked
		// dialog instead of sending.
		detail.findViewById(R.id.btn_action_go).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("未连接导航仪", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The dialog's left button leads to the hotspot screen, the same screen reached from Mine
		// in the test above.
		dialog.findViewById(R.id.btn_left).performClick();
		assertTrue(Harness.next(detail) instanceof InsertWifiApActivity);
	}

	@Test
	public void aDestinationFromTheHeadUnitEndsInAWalkingRouteOnHome() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2349);
		fix.setLongitude(121.4707);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS enabled and this last-known fix set, the route on Home can start from a known
		// position near the destination.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		FunctionUtils.sendMsg2WiFiService(app, 0, null);
		serve();
		unit = link("127.0.0.1");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Harness.idle(1000);
		home.get().findViewById(R.id.btn_mine).performClick();
		// Home is paused and stopped as it would be when Mine covers it, so the later newIntent
		// and restart follow a real return.
		home.pause().stop();
		Activity mine = Harness.next(home.get());
		Dialog dialog = null;
		// The loop runs up to 100 times at 100 ms and stops as soon as any dialog exists. With i %
		// 20 the destination is resent at i = 0, 20, 40, 60 and 80: up to five sends, 2 s apart.
		for (int i = 0; i < 100 && (dialog = ShadowDialog.getLatestDialog()) == null; i++) {
			// the phone takes a document only when it comes alone in a read: a heartbeat with it drops it
			if (i % 20 == 0)
				unit.sendDestination(121.475155, 31.232925);
			Harness.settle(100);
		}
		assertEquals("收到目的地", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.btn_left).performClick();
		// The dialog's left button makes Mine start Home; the recorded intent is checked and then
		// delivered by hand below.
		Intent back = shadowOf(mine).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		// newIntent hands the intent to the existing Home instance, then restart, start and resume
		// bring it back to the front.
		home.newIntent(back).restart().start().resume();
		Harness.idle(100);
		Button stop = (Button) home.get().findViewById(R.id.btn_stopoffline_navi);
		assertTrue(stop.isShown());
		com.amap.api.maps.AMap map = ((MapView) home.get().findViewById(R.id.mapView)).getMap();
		assertEquals(1, map.getPolylines().size());
		// Point 1 of the single polyline has the destination's latitude, 31.232925, within 1e-6.
		assertEquals(31.232925, map.getPolylines().get(0).getPoints().get(1).latitude, 1e-6);
		stop.performClick();
		// The stop button both hides itself and removes the route polyline.
		assertFalse(stop.isShown());
		assertEquals(0, map.getPolylines().size());
	}

	/** The TMC check is a licence check; the replacement refuses it, so no timer runs and no data goes. */
	@Test
	public void theTmcCheckIsRefusedAndTheHeadUnitGetsNoTmcMessage() throws Exception {
		// isTMC true is what the service screen needs before it offers the TMC entry.
		UserData.getInstance().getCar_type_info().isTMC = true;
		FunctionUtils.sendMsg2WiFiService(app, 0, null);
		serve();
		unit = link("127.0.0.1");
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_service).performClick();
		Activity services = Harness.next(home);
		services.findViewById(R.id.btn_tmc).performClick();
		Activity tmc = Harness.next(services);
		EditText model = (EditText) tmc.findViewById(R.id.EditTextXinHao);
		model.setText("TMC100");
		((EditText) tmc.findViewById(R.id.EditTextXuLieHao)).setText("20150001");
		CheckBox box = (CheckBox) tmc.findViewById(R.id.checkBox1);
		box.performClick();
		// While the check runs the model field stops being focusable; the failure makes it
		// focusable again and unchecks the box.
		assertFalse(model.isFocusable());
		// Polls up to 100 times at 50 ms, about 5 s, for the failure toast.
		for (int i = 0; i < 100 && !ShadowToast.showedToast("TMC验证失败，请检查型号和序列号"); i++)
			Harness.settle(50);
		assertTrue(ShadowToast.showedToast("TMC验证失败，请检查型号和序列号"));
		assertTrue(model.isFocusable());
		assertFalse(box.isChecked());
		Harness.settle(1500);
		assertFalse(TMCService.GetisStart());
		assertNull(TMCApi.validateid);
		// Any start requests the TMC screen queued are served, and then every message the unit
		// received is scanned for a TMC document.
		serve();
		Harness.settle(500);
		for (String message : unit.received())
			assertFalse(message, message.contains("<TMC>"));
	}

	/** Odd documents keep the link, bytes go out as they are, and the head unit's close ends the link. */
	@Test
	public void aHeadUnitsOwnDocumentsBytesAndCloseOverTheLink() throws Exception {
		FunctionUtils.sendMsg2WiFiService(app, 0, null);
		serve();
		Socket car = raw();
		try {
			Writer out = new OutputStreamWriter(car.getOutputStream(), "UTF-8");
			// An empty D document is written first, to check that it leaves the link up before the
			// real one follows.
			out.write("<kml><D></D></kml>");
			out.flush();
			Harness.settle(300);
			// The second document spreads across lines, and the destination is stored as only the
			// text between the D tags: "121.475155,31.232925".
			out.write("<kml>\n<D>121.475155,31.232925</D>\n</kml>");
			out.flush();
			for (int i = 0; i < 50 && CommonData.getInstance().getdest() == null; i++)
				Harness.settle(100);
			assertEquals("121.475155,31.232925", CommonData.getInstance().getdest());
			String sent = "<kml><P>121.475155,31.232925,人民广场</P></kml>";
			// Command 3 carries these bytes for the service to write to the head unit.
			FunctionUtils.sendByteMsg2WiFiService(app, 3, sent.getBytes("UTF-8"));
			serve();
			// what the phone writes, up to the heartbeat after the message
			car.setSoTimeout(5000);
			Reader in = new InputStreamReader(car.getInputStream(), "UTF-8");
			StringBuilder got = new StringBuilder();
			char[] chars = new char[1024];
			// Reading continues until the sent message and a later "<kml" have both arrived; if
			// the stream ends first, read gives -1 and append throws, which fails the test.
			while (got.indexOf(sent) < 0 || got.indexOf("<kml", got.indexOf(sent) + 1) < 0)
				got.append(chars, 0, in.read(chars));
			int end = got.indexOf(sent) + sent.length();
			// Nothing may appear between the message and the next document, so the bytes are
			// written as given with nothing added.
			assertEquals("", got.substring(end, got.indexOf("<kml", end)));
			// shutdownOutput ends the phone's input stream while the socket stays open, and the
			// link flag must then drop within about 5 s.
			car.shutdownOutput();
			for (int i = 0; i < 50 && CommonData.getInstance().getWifiApUseFul(); i++)
				Harness.settle(100);
			assertFalse(CommonData.getInstance().getWifiApUseFul());
		} finally {
			car.close();
		}
	}

	/** A link cut while its head unit is silent ends when its read times out, leaving the next link alone. */
	@Test
	public void aCutSilentLinkLeavesTheNextHeadUnitLinked() throws Exception {
		FunctionUtils.sendMsg2WiFiService(app, 0, null);
		serve();
		// This socket never writes, so the service's read on it can only end by timing out.
		Socket silent = raw();
		// The time is taken right after linking, to find the moment when the silent link's read
		// times out.
		long linked = System.currentTimeMillis();
		try {
			FunctionUtils.sendMsg2WiFiService(app, 4, null);
			serve();
			// Waits 2.5 s, longer than the 2 s accept timeout noted in tearDown, before command 0
			// starts listening again.
			Harness.settle(2500);
			FunctionUtils.sendMsg2WiFiService(app, 0, null);
			serve();
			unit = link("127.0.0.1");
			// the cut link's read times out 10 s after it began
			Harness.settle(linked + 12000 - System.currentTimeMillis());
			int beats = unit.heartbeats();
			Harness.settle(2500);
			assertTrue(unit.isConnected());
			// Heartbeats still arriving after the old link's timeout show that its end did not
			// take the new link down.
			assertTrue(unit.heartbeats() > beats);
		} finally {
			silent.close();
		}
	}

	/** Hands the Wi-Fi service what the app sent it: Robolectric only records startService. */
	private void serve() {
		Intent intent;
		// Drains every recorded start request, including ones from earlier steps that were never
		// served.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (!WifiRemoteService.class.getName().equals(intent.getComponent().getClassName()))
				continue;
			// create() only runs onCreate, so each intent, the first included, is delivered
			// through onStartCommand with flags 0 and start id 1.
			if (service == null)
				service = Robolectric.buildService(WifiRemoteService.class, intent).create();
			service.get().onStartCommand(intent, 0, 1);
		}
	}

	/** The head unit links to the phone at its address, once the service listens. */
	private static HeadUnit link(final String phone) throws Exception {
		return linked(new Callable<HeadUnit>() {
			public HeadUnit call() throws Exception {
				// HeadUnit.connect opens the TCP link to the given address on the service's port.
				return HeadUnit.connect(phone, 1223);
			}
		});
	}

	/** A head unit that sends only what the test writes, linked once the service listens. */
	private static Socket raw() throws Exception {
		return linked(new Callable<Socket>() {
			public Socket call() throws Exception {
				return new Socket("127.0.0.1", 1223);
			}
		});
	}

	/** Connects once the service listens, then waits until the phone counts the link as up. */
	private static <T> T linked(Callable<T> connect) throws Exception {
		// Refused connects are retried 100 ms apart, and the exception is rethrown on try 51,
		// after about 5 s.
		for (int i = 0;; i++) {
			try {
				T unit = connect.call();
				// After connecting, waits up to 10 s for the link flag but returns the unit either
				// way, so the callers' later checks decide.
				for (int j = 0; j < 100 && !CommonData.getInstance().getWifiApUseFul(); j++)
					Harness.settle(100);
				return unit;
			} catch (java.net.ConnectException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	private void received(String message) {
		// Polls up to 5 s; the assert message lists everything the unit received, for diagnosis.
		for (int i = 0; i < 50 && !unit.received().contains(message); i++)
			Harness.settle(100);
		assertTrue(unit.received().toString(), unit.received().contains(message));
	}
}
