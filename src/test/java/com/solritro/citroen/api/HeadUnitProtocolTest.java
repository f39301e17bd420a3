/*
 * Checks two head unit rules through NaviAsstApp's API. First, setMapCenter turns the map level
 * into the scale of the link in use: Wi-Fi sends it in a started service's WIFI_WRITE extra,
 * Bluetooth through the connected socket. Second, ParseTMCBuffer leaves the stored serial alone
 * for any message that is not a kml SN pair. The link is chosen by connectWay in UserData's car
 * type info, 1 for Wi-Fi and 2 for Bluetooth.
 */
package com.solritro.citroen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.solritro.citroen.Harness;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.service.BluetoothService;
import com.solritro.citroen.utils.UserData;

import java.io.InputStream;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the head unit messages: the map scale of each link, and the serial numbers the head unit's messages may not hold. */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitProtocolTest {

	/**
	 * Latitude then longitude in millionths of a degree. The messages carry them as longitude,
	 * latitude in degrees, so 31234987 becomes 31.234987.
	 */
	private static final SLatLng CENTRE = new SLatLng(31234987, 121470712);

	@Test
	public void theMapCentreCarriesTheScaleOfEachLinksTable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserData.getInstance().getCar_type_info().connectWay = 1;
		// Wi-Fi: map levels 3-20 in metres, 10-50 m is 1 up to 20 km and more is 9
		int[][] wifi = { { 2, 9 }, { 3, 9 }, { 10, 8 }, { 12, 6 }, { 15, 3 }, { 17, 1 }, { 19, 1 } };
		for (int[] row : wifi) {
			NaviAsstApp.getAPI().setMapCenter(CENTRE, row[0]);
			Intent sent = shadowOf(app).getNextStartedService();
			// Other services may be started as well, so intents are skipped until one carries
			// WIFI_WRITE.
			while (sent.getStringExtra("WIFI_WRITE") == null)
				sent = shadowOf(app).getNextStartedService();
			assertEquals("level " + row[0], "<kml><L>121.470712,31.234987," + row[1] + "</L></kml>", sent.getStringExtra("WIFI_WRITE"));
		}
		// Bluetooth: map levels 3-17 in metres, 50 m and less is 0 up to 500 km and more is 9
		UserData.getInstance().getCar_type_info().connectWay = 2;
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice unit = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		NaviAsstApp.getShareBTService().connect(unit);
		// Polls up to 100 times at 100 ms for the connection before anything is sent.
		for (int i = 0; i < 100 && NaviAsstApp.getShareBTService().getState() != BluetoothService.STATE_CONNECTED; i++)
			Harness.settle(100);
		// This is the head unit's side: the socket's output sink is where the phone's writes
		// arrive.
		InputStream headUnit = shadowOf(unit.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		int[][] bluetooth = { { 2, 1000000, 9 }, { 4, 500000, 9 }, { 8, 30000, 7 }, { 10, 10000, 6 }, { 14, 500, 3 }, { 16, 100, 1 },
				{ 17, 50, 0 }, { 19, 50, 0 } };
		for (int[] row : bluetooth) {
			assertTrue(NaviAsstApp.getAPI().setMapCenter(CENTRE, row[0]));
			// Only the bytes available now are read, so each row checks just what its own
			// setMapCenter wrote; for example, level 8 must give EX_Scale 30000 and scale 7.
			byte[] bytes = new byte[headUnit.available()];
			String sent = new String(bytes, 0, headUnit.read(bytes), "UTF-8");
			assertTrue(sent, sent.startsWith("<kml><L>121.470712,31.234987," + row[2] + "</L></kml>SK"));
			assertTrue(sent, sent.contains("<EX_Scale>" + row[1] + "</EX_Scale>"));
		}
	}

	@Test
	public void aSerialNumberOtherThanModelAndSerialIsIgnored() {
		NaviProtcolAPI api = NaviAsstApp.getAPI();
		UserData.getInstance().setTmcInfo("NX300;SN0012345");
		// Only a comma pair inside kml SN is taken, as BluetoothLinkTest's accepted message shows.
		// One value, three values, an empty element, another root and an unclosed element must
		// each leave NX300;SN0012345 as it was.
		String[] ignored = { "<kml><SN>NX300</SN></kml>", "<kml><SN>NX300,SN1,X</SN></kml>", "<kml><SN/></kml>",
				"<other><SN>A,B</SN></other>", "<kml><SN>A,B</kml>" };
		for (String message : ignored) {
			api.ParseTMCBuffer(message);
			assertEquals(message, "NX300;SN0012345", UserData.getInstance().getTmcInfo());
		}
	}
}
