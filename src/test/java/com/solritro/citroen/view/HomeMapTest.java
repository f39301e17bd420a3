/*
 * Runs the Home map screen under Robolectric with a linked Wi-Fi head unit, checking the location
 * fix, camera, zoom buttons, long press popup, tabs, traffic layer, Back handling and the opening
 * of a shared POI link. fix() sets the platform's last GPS fix before Home is built. sent() drains
 * the services started since its last call and returns the WIFI_WRITE strings handed to the link,
 * and point() reads coordinates out of those strings. Each sent() call consumes what it returns,
 * so tests also call it to discard earlier messages before the step they check.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.api.SearchAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home: location fix, map centre, zoom, locate me, long press and popup, tabs, layers, Back, shared link. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

	// People's Square in Shanghai, a POI of the data file (GCJ-02); the platform fixes are given near it (WGS-84).
	private static final LatLng SQUARE = new LatLng(31.232925, 121.475155);

	@Before
	public void setUp() {
		Harness.server();
		// a Wi-Fi head unit, linked
		UserData.getInstance().getCar_type_info().connectWay = 1;
		CommonData.getInstance().setWifiApUseFul(true);
	}

	@Test
	public void fixCentresTheMapAndTheRestingCentreGoesToTheCar() {
		// The fix is WGS-84, while Home holds it as an AMap LatLng; the two differ, so only 0.01
		// degrees of agreement with the raw value is required.
		fix(31.2349, 121.4707);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		AMap map = map(home);
		LatLng here = UserData.getInstance().getLastLocation().GetAMapLatLng();
		assertNear(31.2349, 121.4707, here, 0.01);
		// The camera target and the marker at index 1 both sit on the converted point, within
		// 1e-6.
		assertNear(here.latitude, here.longitude, map.getCameraPosition().target, 1e-6);
		assertNear(here.latitude, here.longitude, map.getMarkers().get(1).getPosition(), 1e-6);
		// No centre goes out at once; only after idling 300 does exactly one L message with the
		// converted point appear, within 1e-5.
		assertTrue(sent().isEmpty());
		Harness.idle(300);
		List<String> sent = sent();
		assertEquals(1, sent.size());
		assertNear(here.latitude, here.longitude, point(sent.get(0), "L"), 1e-5);

		// a burst of zoom clicks sends one centre; the buttons stop at the map's limits
		for (int i = 0; i < 3; i++)
			home.findViewById(R.id.img_btn_zoom_down).performClick();
		// Three clicks inside one wait give a single message, not three.
		Harness.idle(300);
		assertEquals(1, sent().size());
		// Each loop clicks until its button turns disabled, idling after every click; the zoom
		// then equals the map's maximum, and after the second loop its minimum, exactly.
		while (home.findViewById(R.id.img_btn_zoom_up).isEnabled()) {
			home.findViewById(R.id.img_btn_zoom_up).performClick();
			Harness.idle(0);
		}
		assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0);
		while (home.findViewById(R.id.img_btn_zoom_down).isEnabled()) {
			home.findViewById(R.id.img_btn_zoom_down).performClick();
			Harness.idle(0);
		}
		assertEquals(map.getMinZoomLevel(), map.getCameraPosition().zoom, 0);

		// locate me, after the user has moved the map away
		map.moveCamera(CameraUpdateFactory.changeLatLng(SQUARE));
		// Locate me brings the camera back from SQUARE to the fix.
		home.findViewById(R.id.btn_location).performClick();
		Harness.idle(0);
		assertNear(here.latitude, here.longitude, map.getCameraPosition().target, 1e-6);

		// nothing is sent once the screen is gone
		Harness.idle(1000);
		// Idles long enough for any pending send, then drains it, so the final check sees only
		// what follows the destroy.
		sent();
		home.findViewById(R.id.img_btn_zoom_up).performClick();
		// The zoom click would lead to a send, but the screen is destroyed first, and idling
		// afterwards shows that none went out.
		controller.pause().stop().destroy();
		Harness.idle(1000);
		assertTrue(sent().isEmpty());
		// nor are later fixes taken
		fix(31.2515, 121.4513);
		// A new platform fix after the destroy leaves the stored last location unchanged, even
		// after 20000 of idling.
		Harness.idle(20000);
		assertNear(here.latitude, here.longitude, UserData.getInstance().getLastLocation().GetAMapLatLng(), 1e-6);
	}

	@Test
	public void withoutFixOrGpsTheFailureIsToldAndTheSettingsOffered() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off and no last fix, Home toasts the failure and offers a dialog whose left
		// button opens the system location settings.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("GPS定位失败", ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.dialog_title_open_gps), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.btn_left).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void longPressShowsTheAddressAndThePopupOpensTheDetailOrSendsToTheCar() {
		fix(31.2349, 121.4707);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The long press is at SQUARE in GCJ-02, and the popup inside the map view shows the
		// generic name and the address for that point.
		map(home).longClick(SQUARE);
		Harness.idle(0);
		assertEquals("地图选点", popupText(home, R.id.PoiName));
		assertEquals("上海市黄浦区人民大道120号", popupText(home, R.id.PoiAddress));

		home.findViewById(R.id.LinearLayoutPopup).performClick();
		// Tapping the popup opens the POI detail and leaves the POI in CommonData; sent() then
		// discards earlier messages.
		assertEquals(PoiDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("上海市黄浦区人民大道120号", CommonData.getInstance().getPoiinfo().getAddress());
		sent();
		// The right button sends exactly one P message, carrying SQUARE without conversion, within
		// 1e-5.
		home.findViewById(R.id.ImageButtonRight).performClick();
		List<String> sent = sent();
		assertEquals(1, sent.size());
		assertNear(SQUARE.latitude, SQUARE.longitude, point(sent.get(0), "P"), 1e-5);
	}

	@Test
	public void tabsOpenTheirScreensAndMineShowsANewReply() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// tabs and screens pair by index; the voice flag in CommonData must be true after the
		// voice tab only, and false after every other tab, text search included.
		int[] tabs = { R.id.edittext_poi_search, R.id.btn_voice_search, R.id.btn_nearby, R.id.btn_favorite, R.id.btn_service, R.id.btn_mine };
		Class<?>[] screens = { NewPoiSearchBar.class, NewPoiSearchBar.class, NearbyPoiSearchBar.class, FavoriteActivity.class,
				ServiceActivity.class, MineActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertEquals(tabs[i] == R.id.btn_voice_search, CommonData.getInstance().isVoiceSearch());
		}
		// The feedback-update broadcast swaps the Mine tab icon for its new-reply drawable once
		// the looper runs.
		home.sendBroadcast(new Intent(HomeActivity.ACTION_UPDATEFEEDBACK));
		Harness.idle(0);
		ImageView mine = (ImageView) home.findViewById(R.id.img_tabbar_mine);
		assertEquals(R.drawable.btn_icon_mine_have_new, shadowOf(mine.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void trafficLayerChoiceIsAppliedSavedAndUsedAtTheNextStart() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// Traffic is on at the first start; the layer item is found by its title in a RoboMenu
		// that onCreateOptionsMenu fills.
		assertTrue(map(home).isTrafficEnabled());
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		MenuItem layer = null;
		for (int i = 0; i < menu.size(); i++)
			if (home.getString(R.string.menu_layer).equals(menu.getItem(i).getTitle().toString()))
				layer = menu.getItem(i);
		home.onOptionsItemSelected(layer);
		Harness.idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the layer dialog turns traffic off on the map and in SETTING_TRAFFIC; the read
		// defaults to true, so only a stored false passes.
		shadowOf(dialog).clickOnItem(0);
		assertFalse(map(home).isTrafficEnabled());
		assertFalse(NaviAsstApp.mPref.getBoolean("SETTING_TRAFFIC", true));
		controller.pause().stop().destroy();

		// A new Home, built after the first is destroyed, reads the saved choice and starts with
		// traffic off.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertFalse(map(again).isTrafficEnabled());
	}

	@Test
	public void backTwiceWithinTenSecondsStopsTheLinkAndLeaves() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Two Back presses with no time between them: the first only toasts, and the second
		// finishes Home and stops WifiRemoteService.
		back(home);
		assertFalse(home.isFinishing());
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		back(home);
		assertTrue(home.isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals("com.solritro.citroen.service.WifiRemoteService", stopped.getComponent().getClassName());
	}

	@Test
	public void aSharedPoiLinkOpensHomeWithThePoi() throws Exception {
		// the POI is shared from its detail screen, as the long press gives it
		fix(31.2349, 121.4707);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		map(home).longClick(SQUARE);
		Harness.idle(0);
		home.findViewById(R.id.LinearLayoutPopup).performClick();
		Activity detail = Harness.next(home);
		// The last share content is remembered, so the loop can wait for a different value after
		// the weixin tap, for up to 100 rounds of settle(50).
		String before = UMServiceFactory.getLastShareContent();
		detail.findViewById(R.id.btn_action_share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_weixin).performClick();
		String shared = before;
		for (int i = 0; i < 100 && (shared == null || shared.equals(before)); i++) {
			Harness.settle(50);
			shared = UMServiceFactory.getLastShareContent();
		}
		// the one who receives it opens the page of the shared text's link, then the page's link
		Matcher link = Pattern.compile(Pattern.quote(SearchAPI.URL_SHARE_WEB.replace("%d", "")) + "\\d+").matcher(shared);
		// The share URL template, with its "%d" removed and quoted as a literal, is followed by
		// the digits of the id; find() must locate that link in the shared text.
		assertTrue(shared, link.find());
		// The page is read whole, because the \A delimiter makes next() return everything.
		InputStream in = new URL(link.group()).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("上海市黄浦区人民大道120号"));
		Matcher href = Pattern.compile("href=\"(citroenasst:[^\"]+)\"").matcher(page);
		assertTrue(page, href.find());
		// The page's link is HTML-escaped, so &amp; becomes & before it is parsed as a
		// citroenasst: URI, and the package manager must resolve that VIEW intent to HomeActivity.
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(href.group(1).replace("&amp;", "&")));
		assertEquals(HomeActivity.class.getName(),
				home.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		// A Home built from that intent shows the same popup and, after idling 500, is centred on
		// SQUARE.
		HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
		Harness.idle(500);
		assertEquals("地图选点", popupText(opened, R.id.PoiName));
		assertEquals("上海市黄浦区人民大道120号", popupText(opened, R.id.PoiAddress));
		assertNear(SQUARE.latitude, SQUARE.longitude, map(opened).getCameraPosition().target, 1e-5);
	}

	/** The platform's last known GPS fix (WGS-84). */
	private static void fix(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix carries the current time, and GPS is enabled alongside it.
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static AMap map(Activity home) {
		return ((MapView) home.findViewById(R.id.mapView)).getMap();
	}

	private static String popupText(Activity home, int id) {
		// The popup's views are looked up under the map view, where the popup lives.
		return ((TextView) home.findViewById(R.id.mapView).findViewById(id)).getText().toString();
	}

	private static void back(Activity home) {
		// Only the down event is sent; the Back test shows that Home acts on it alone.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** What the app handed to the Wi-Fi link service since the last call. */
	private static List<String> sent() {
		List<String> sent = new ArrayList<String>();
		Intent intent;
		// Started services are drained one by one, and intents without a WIFI_WRITE extra are
		// dropped.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (intent.getStringExtra("WIFI_WRITE") != null)
				sent.add(intent.getStringExtra("WIFI_WRITE"));
		return sent;
	}

	/** The lon,lat of a <tag>lon,lat,...</tag> message, as a LatLng. */
	private static LatLng point(String message, String tag) {
		// The pattern captures lon and then lat, and LatLng takes lat first, so the groups swap:
		// "<L>121.47,31.23,..." gives LatLng(31.23, 121.47).
		Matcher m = Pattern.compile("<" + tag + ">([-\\d.]+),([-\\d.]+)").matcher(message);
		assertTrue(message, m.find());
		return new LatLng(Double.parseDouble(m.group(2)), Double.parseDouble(m.group(1)));
	}

	private static void assertNear(double lat, double lng, LatLng actual, double delta) {
		// A null point fails here with an assertion rather than with a NullPointerException below.
		assertNotNull(actual);
		assertEquals(lat, actual.latitude, delta);
		assertEquals(lng, actual.longitude, delta);
	}
}
