/*
 * Runs the phone's Bluetooth link to the head unit end to end: pairing from MineActivity through
 * the device search, remembering the unit, disconnecting, sending a destination and the map
 * centre, and receiving the head unit's serial and destination. setUp makes CarUnit bonded and the
 * adapter enabled. Each test connects through NaviAsstApp's shared BluetoothService and waits in
 * connected(). It then reads what the phone wrote with received(), or writes as the head unit
 * through the socket's input feeder.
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
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.view.HomeActivity;
import com.solritro.citroen.view.InsertFindBTDeviceActivity;
import com.solritro.citroen.view.MineActivity;
import com.solritro.citroen.view.PoiDetailActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Bluetooth link to the head unit on Robolectric's Bluetooth shadows; the socket's streams are the head unit. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

	private static final String ADDRESS = "00:11:22:33:44:55";

	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothDevice unit;

	@Before
	public void setUp() {
		Harness.server();
		UserData.getInstance().getCar_type_info().connectWay = 2;
		// lastDevice is static, so it is cleared to keep one test's chosen unit out of the next
		// test's list.
		InsertFindBTDeviceActivity.lastDevice.clear();
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
		unit = adapter.getRemoteDevice(ADDRESS);
		shadowOf(unit).setName("CarUnit");
		shadowOf(unit).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(unit));
		shadowOf(adapter).setEnabled(true);
	}

	@Test
	public void mineListsTheUnitsConnectsTheChosenOneAndRemembersIt() {
		// a paired headset is listed; the head unit, not paired yet, is found by the scan
		BluetoothDevice headset = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(headset).setName("Headset");
		shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
		// Here the unit is not paired, so only the scan can list it, next to the paired headset.
		shadowOf(unit).setBondState(BluetoothDevice.BOND_NONE);
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// btn_avn opens the device search while no unit is linked; in the disconnect test the same
		// button disconnects instead.
		mine.findViewById(R.id.btn_avn).performClick();
		Activity find = Harness.next(mine);
		assertTrue(find instanceof InsertFindBTDeviceActivity);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, unit));
		// Found first, then discovery finished; the list must then hold the header, both names and
		// the unit's address.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Harness.idle(100);
		assertTrue(Harness.texts(find).containsAll(java.util.Arrays.asList("已找到以下设备", "Headset", "CarUnit", ADDRESS)));
		// Position 1 is taken as the unit, since the name and address checked after connecting are
		// CarUnit's.
		shadowOf((ListView) find.findViewById(R.id.new_devices)).performItemClick(1);
		assertTrue(find.isFinishing());
		connected();
		// The chosen address is kept in preferences under BLUETOOTH_LAST_CONNECT.
		assertEquals(ADDRESS, NaviAsstApp.mPref.getString("BLUETOOTH_LAST_CONNECT", null));
		assertEquals("CarUnit", CommonData.getInstance().getConnectedDeviceName());
		// next time the chosen unit is listed first
		ListView list = (ListView) Robolectric.buildActivity(InsertFindBTDeviceActivity.class).setup().get().findViewById(R.id.new_devices);
		// A new search lists two entries, the remembered unit first, even though only the headset
		// is paired.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().contains(ADDRESS));
	}

	@Test
	public void withNoUnitAroundTheListSaysNoneWasFound() {
		// With no paired device and none found, the list's text must report that nothing was
		// found.
		shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
		Activity find = Robolectric.buildActivity(InsertFindBTDeviceActivity.class).setup().get();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Harness.idle(100);
		assertEquals("没有找到设备", ((TextView) find.findViewById(R.id.Text1)).getText().toString());
	}

	@Test
	public void mineShowsTheLinkedUnitAndDisconnectsIt() {
		NaviAsstApp.getShareBTService().connect(unit);
		connected();
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// A linked unit shows on MineActivity as paired, by name.
		assertTrue(Harness.texts(mine).contains("已配对 CarUnit"));
		mine.findViewById(R.id.btn_avn).performClick();
		Harness.idle(100);
		// Clicking now ends the link: the service goes back to STATE_NONE and the connect state
		// view is hidden.
		assertEquals(BluetoothService.STATE_NONE, NaviAsstApp.getShareBTService().getState());
		assertEquals(View.GONE, mine.findViewById(R.id.connect_state).getVisibility());
	}

	@Test
	public void aDestinationAndTheMapCentreReachTheHeadUnitInBothForms() throws Exception {
		NaviAsstApp.getShareBTService().connect(unit);
		connected();
		// Coordinates are in millionths of a degree, and there are two phone numbers; only the
		// first, before the semicolon, must be sent.
		CommonData.getInstance().setPoiinfo(new SPoiInfo("人民大道120号", "人民广场", "021-63276688;021-1", 31232925, 121475155));
		Robolectric.buildActivity(PoiDetailActivity.class).setup().get().findViewById(R.id.btn_action_go).performClick();
		String sent = received();
		// The short P message comes first, longitude then latitude, with 121475155 written as
		// 121.475155. Then come SK and an XML form carrying the same point, name, address, scale
		// 200 and EX_Go 1.
		assertTrue(sent, sent.startsWith("<kml><P>121.475155,31.232925,1</P></kml>SK<?xml"));
		for (String part : new String[] { "<coordinates>121.475155,31.232925,0</coordinates>", "<name>人民广场</name>",
				"<EX_address>人民大道120号</EX_address>", "<EX_Scale>200</EX_Scale>", "<EX_phoneNumber>021-63276688</EX_phoneNumber>", "<EX_Go>1</EX_Go>" })
			assertTrue(part, sent.contains(part));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Harness.idle(1000);
		// Drains what HomeActivity sent while starting, so the next read holds only the camera
		// move.
		received();
		((MapView) home.findViewById(R.id.mapView)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2349871, 121.4707123), 10));
		Harness.idle(1000);
		sent = received();
		// zoom 10 is 10000 m, scale 6 on the Bluetooth head unit
		assertTrue(sent, sent.startsWith("<kml><L>121.470712,31.234987,6</L></kml>SK<?xml"));
		// The XML form carries the point as whole millionths (121.4707123 cut to 121470712) and
		// the scale in metres.
		assertTrue(sent, sent.contains("<longitude>121470712</longitude>") && sent.contains("<latitude>31234987</latitude>")
				&& sent.contains("<EX_Scale>10000</EX_Scale>"));
	}

	@Test
	public void theHeadUnitsSerialIsKeptAndItsDestinationOffered() throws Exception {
		NaviAsstApp.getShareBTService().connect(unit);
		connected();
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// Bytes written here reach the phone as if read from the head unit.
		OutputStream headUnit = shadowOf(socket()).getInputStreamFeeder();
		// an empty destination is none: nothing is offered
		headUnit.write("<kml><D></D></kml>".getBytes("UTF-8"));
		headUnit.flush();
		Harness.settle(500);
		// Half a second later there is still no dialog, because the D element was empty.
		assertNull(ShadowDialog.getLatestDialog());
		headUnit.write("<kml><SN>NX300,SN0012345</SN></kml>".getBytes("UTF-8"));
		headUnit.write("<kml><D>121.475155,31.232925</D></kml>".getBytes("UTF-8"));
		headUnit.flush();
		Dialog dialog = null;
		// Polls up to 100 times at 100 ms for the dialog the destination raises.
		for (int i = 0; i < 100 && (dialog = ShadowDialog.getLatestDialog()) == null; i++)
			Harness.settle(100);
		assertEquals("收到目的地", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The comma between model and serial is stored as a semicolon.
		assertEquals("NX300;SN0012345", UserData.getInstance().getTmcInfo());
		assertEquals("121.475155,31.232925", CommonData.getInstance().getdest());
		dialog.findViewById(R.id.btn_left).performClick();
		// The dialog's left button must open HomeActivity.
		assertEquals(HomeActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unconnectedSendingOffersToPair() {
		CommonData.getInstance().setPoiinfo(new SPoiInfo("人民大道120号", "人民广场", null, 31232925, 121475155));
		Activity detail = Robolectric.buildActivity(PoiDetailActivity.class).setup().get();
		detail.findViewById(R.id.btn_action_go).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("未连接导航仪", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.btn_left).performClick();
		ShadowActivity.IntentForResult pair = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(InsertFindBTDeviceActivity.class.getName(), pair.intent.getComponent().getClassName());
		// Without a link, the dialog's left button must start the device search for a result with
		// request code 6.
		assertEquals(6, pair.requestCode);
	}

	private static void connected() {
		// Waits about 10 s at most; the assert after it fails the test if the link is still not
		// up.
		for (int i = 0; i < 100 && NaviAsstApp.getShareBTService().getState() != BluetoothService.STATE_CONNECTED; i++)
			Harness.settle(100);
		assertEquals(BluetoothService.STATE_CONNECTED, NaviAsstApp.getShareBTService().getState());
	}

	/** The one socket that Robolectric's devices hand out. */
	private BluetoothSocket socket() throws Exception {
		return unit.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	/** What the phone has written to the head unit since the last call. */
	private String received() throws Exception {
		InputStream in = shadowOf(socket()).getOutputStreamSink();
		byte[] bytes = new byte[in.available()];
		int n = in.read(bytes, 0, bytes.length);
		// read returns -1 at end of stream, so max keeps the length at 0 and an empty read gives
		// an empty string.
		return new String(bytes, 0, Math.max(n, 0), "UTF-8");
	}
}
