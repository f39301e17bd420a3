/*
 * Drives the POI detail, its map, panorama and share screens, and the favourites list through
 * Robolectric, reaching each screen as a user would: a keyword is searched from Home with
 * PoiSearchTest.search, the first result row is clicked, and PoiSearchTest.open builds whichever
 * activity the previous screen started. Favourites are seeded straight into UserData with poi, and
 * the assertions read toasts, started intents, list adapters, the UserData and CommonData
 * singletons and, through PoiSearchTest.sent, what reached the Wi-Fi link.
 */
package com.solritro.citroen.view;

import static com.solritro.citroen.view.PoiSearchTest.open;
import static com.solritro.citroen.view.PoiSearchTest.rows;
import static com.solritro.citroen.view.PoiSearchTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.api.SearchAPI;
import com.solritro.citroen.model.PoiShareItem;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The POI detail with its map, panorama and share, and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailTest {

	@Before
	public void setUp() throws Exception {
		Harness.server();
		// reset must run before the two setters below, because it discards the singleton instances
		// that those setters write to.
		PoiSearchTest.reset();
		// Written only after reset, so both values land on the instances that the screens opened
		// in each test read.
		UserData.getInstance().getCar_type_info().connectWay = 1;
		CommonData.getInstance().setWifiApUseFul(true);
	}

	@Test
	public void detailShowsTheDistanceCallsAndSearchesAroundThePoi() {
		PoiDetailActivity detail = detail("和平饭店");
		assertTrue(Harness.texts(detail).toString(), Harness.texts(detail).containsAll(Arrays.asList("和平饭店", "地址：黄浦区南京东路20号", "电话：021-61386888", "距离：1.62 千米")));
		detail.findViewById(R.id.btn_action_call).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel://021-61386888", call.getDataString());
		// The category grid on the detail screen searches around this POI; the results screen is
		// opened only after the idle lets the search answer.
		PoiSearchTest.tap(detail, R.id.view_pager1, "加油站");
		Harness.idle(100);
		assertEquals(Arrays.asList("中国石油加油站(中山北路站)", "中国石化加油站(延安西路站)"), rows(open(detail, SearchResultActivity.class).get()));
		// "更多" starts the nearby search bar and finishes the detail, and both are asserted below.
		PoiSearchTest.tap(detail, R.id.view_pager1, "更多");
		assertEquals(NearbyPoiSearchBar.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void favouriteIsKeptUnderItsKeyRemovedAgainAndLimited() {
		// The same results screen is kept so that detail(results) can click its first row twice
		// and give a second detail screen, which reads the stored favourite.
		SearchResultActivity results = PoiSearchTest.search("和平饭店").get();
		PoiDetailActivity detail = detail(results);
		// Captured from the first detail screen, which keeps its own label after the second screen
		// removes the favourite.
		TextView label = (TextView) detail.findViewById(R.id.txt_sav);
		detail.findViewById(R.id.btn_save_to_fav).performClick();
		assertEquals(detail.getString(R.string.toast_add_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(1, UserData.getInstance().getMyFavorite().length());
		PoiDetailActivity again = detail(results);
		assertEquals("取消收藏", ((TextView) again.findViewById(R.id.txt_sav)).getText().toString());
		again.findViewById(R.id.btn_save_to_fav).performClick();
		assertEquals("添加到收藏夹", ((TextView) again.findViewById(R.id.txt_sav)).getText().toString());
		assertEquals(0, UserData.getInstance().getMyFavorite().length());
		// Each entry gets its own name and latitude; afterwards the list holds 99, the count at
		// which the add is refused.
		for (int i = 0; i < 99; i++)
			UserData.getInstance().addToMyFavrite(poi("收藏" + i, 31230000 + i, 121470000));
		// The stale first screen would still show its earlier label, so the add text is put back;
		// the click then tries an add, which must fail with 收藏夹已满 and leave the count at 99.
		label.setText("添加到收藏夹");
		detail.findViewById(R.id.btn_save_to_fav).performClick();
		assertEquals("收藏夹已满", ShadowToast.getTextOfLatestToast());
		assertEquals(99, UserData.getInstance().getMyFavorite().length());
	}

	@Test
	public void poiMapPanoramaAndShare() throws Exception {
		PoiDetailActivity detail = detail("和平饭店");
		// Opening the POI map is already expected to write an <L> record with the POI's longitude,
		// as checked next.
		detail.findViewById(R.id.btn_navibar_right).performClick();
		PoiMapViewActivity poiMap = open(detail, PoiMapViewActivity.class).get();
		assertTrue(sent().contains("<L>121.4899"));
		AMap map = ((MapView) poiMap.findViewById(R.id.mapView)).getMap();
		float zoom = map.getCameraPosition().zoom;
		poiMap.findViewById(R.id.img_btn_zoom_down).performClick();
		// One tap of zoom-down lowers the camera zoom by exactly one level.
		assertEquals(zoom - 1, map.getCameraPosition().zoom, 0.01);
		poiMap.findViewById(R.id.btn_location).performClick();
		// The recentre is given a second of idle time before the camera target is compared with
		// CommonData's local location.
		Harness.idle(1000);
		assertEquals(CommonData.getInstance().getLocalLoc().GetAMapLatLng().latitude, map.getCameraPosition().target.latitude, 1E-6);
		poiMap.findViewById(R.id.ImageButtonRight).performClick();
		assertTrue(sent().contains("<P>121.4899"));

		// The refused key fails the detail's panorama load, which hides 街景; its screen still opens.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_panorama).getVisibility());
		// performClick dispatches even on an INVISIBLE view, and that is how the panorama screen
		// is reached here.
		detail.findViewById(R.id.btn_panorama).performClick();
		PanoramaActivity panorama = open(detail, PanoramaActivity.class).get();
		assertEquals("和平饭店", ((TextView) panorama.findViewById(R.id.txt_navibar_title)).getText().toString());
		assertTrue(panorama.findViewById(R.id.panorama).isShown());
		assertEquals("全景授权失败: 300", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.btn_action_share).performClick();
		// The share choices live in the latest PopupWindow that Robolectric recorded for the
		// application.
		View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String before = UMServiceFactory.getLastShareContent();
		share.findViewById(R.id.btn_sms).performClick();
		// The comparison is by reference, so the loop ends as soon as a new content object appears
		// and gives up after 100 waits of 50 ms each.
		for (int i = 0; i < 100 && UMServiceFactory.getLastShareContent() == before; i++)
			Harness.settle(50);
		String text = UMServiceFactory.getLastShareContent();
		assertTrue(text, text.startsWith("名称：和平饭店   地址：黄浦区南京东路20号    电话：021-61386888"));
		// With its %d removed, the quoted URL_SHARE_WEB becomes a literal prefix, and (\\d+)
		// captures the number that filled the placeholder in the shared text.
		Matcher link = Pattern.compile(Pattern.quote(SearchAPI.URL_SHARE_WEB.replace("%d", "")) + "(\\d+)").matcher(text);
		assertTrue(text, link.find());
		// The captured number is used as pid to fetch the POI, and the "\\A" delimiter reads the
		// whole response as one token, so the check confirms that the shared link leads back to
		// the same title.
		InputStream in = new URL(SearchAPI.URL_GET_POI + "&pid=" + link.group(1)).openStream();
		assertEquals("和平饭店", new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("title"));
	}

	@Test
	public void favouritesOpenSendAndRemove() {
		// Inserted in this order, and the list is expected to show them in the same order.
		UserData.getInstance().addToMyFavrite(poi("和平饭店", 31240520, 121489929));
		UserData.getInstance().addToMyFavrite(poi("上海站", 31249601, 121455704));
		HomeActivity home = PoiSearchTest.home(true);
		home.findViewById(R.id.btn_favorite).performClick();
		FavoriteActivity favorites = open(home, FavoriteActivity.class).get();
		assertEquals(Arrays.asList("和平饭店", "上海站"), rows(favorites));
		ListView list = (ListView) favorites.findViewById(R.id.list_favorite);
		// Clicking a favourite row opens its detail, which already offers 取消收藏 because the POI is
		// stored.
		shadowOf(list).performItemClick(0);
		PoiDetailActivity detail = open(favorites, PoiDetailActivity.class).get();
		assertEquals("取消收藏", ((TextView) detail.findViewById(R.id.txt_sav)).getText().toString());
		// The second row is 上海站, and its stored longitude 121455704 begins 121.4557, the value the
		// <P> record must carry.
		list.getChildAt(1).findViewById(R.id.layout_poi_send).performClick();
		assertTrue(sent().contains("<P>121.4557"));
		// Each pass long-presses the first row and picks the dialog's first item, so the count
		// falls from 2 to 1 and then to 0.
		for (int left = 1; left >= 0; left--) {
			list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
			shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
			assertEquals(left, rows(favorites).size());
		}
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.layout_empty_favorite_bg).getVisibility());
	}

	/** Scrolled to the end, a favourite past the tenth shows its own number, not a recycled row's icon. */
	@Test
	public void favouritesPastTheTenthShowTheirNumber() {
		// Twelve entries, so that rows past the tenth exist to scroll to.
		for (int i = 1; i <= 12; i++)
			UserData.getInstance().addToMyFavrite(poi("收藏" + i, 31230000 + i, 121470000));
		HomeActivity home = PoiSearchTest.home(true);
		home.findViewById(R.id.btn_favorite).performClick();
		ListView list = (ListView) open(home, FavoriteActivity.class).get().findViewById(R.id.list_favorite);
		list.setSelection(11);
		Harness.idle(100);
		// Only visible rows are children, so position 11 is offset by the first visible position;
		// with 4 visible first, it is child 7.
		View row = list.getChildAt(11 - list.getFirstVisiblePosition());
		assertEquals("收藏12", ((TextView) row.findViewById(R.id.txt_poi_title)).getText().toString());
		assertTrue(row.findViewById(R.id.img_txt).isShown());
		assertEquals("12", ((TextView) row.findViewById(R.id.img_txt)).getText().toString());
		assertEquals(R.drawable.mark_list, shadowOf(((ImageView) row.findViewById(R.id.img_marker)).getDrawable()).getCreatedFromResId());
	}

	/** The favourites' second page: the POIs shared from their detail screens, newest first; a row's send reaches the head unit. */
	@Test
	public void sharedPoisAreListedNewestFirstAndSent() {
		// Each keyword's detail is shared by SMS, which is what puts the POI on the favourites'
		// second page.
		for (String keyword : new String[] { "和平饭店", "上海站" }) {
			detail(keyword).findViewById(R.id.btn_action_share).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sms).performClick();
		}
		HomeActivity home = PoiSearchTest.home(true);
		home.findViewById(R.id.btn_favorite).performClick();
		FavoriteActivity favorites = open(home, FavoriteActivity.class).get();
		ListView list = (ListView) favorites.findViewById(R.id.list_share);
		// The share tab has to be chosen before list_share is on show.
		favorites.findViewById(R.id.btn_share).performClick();
		Harness.idle(100);
		assertTrue(list.isShown());
		assertEquals(2, list.getAdapter().getCount());
		// 上海站 was shared last, so it heads the list.
		assertEquals("上海站", ((PoiShareItem) list.getAdapter().getItem(0)).getTitle());
		assertEquals("和平饭店", ((PoiShareItem) list.getAdapter().getItem(1)).getTitle());
		// Row numbers start at 1, so the second row shows "2".
		assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.img_txt)).getText().toString());
		assertEquals("距离：1.62 千米", ((TextView) list.getChildAt(1).findViewById(R.id.txt_distance)).getText().toString());
		// This drains earlier writes, so the check below sees only this row's send.
		sent();
		list.getChildAt(0).findViewById(R.id.layout_poi_send).performClick();
		assertTrue(sent().contains("<P>121.4557"));
	}

	/** The detail of the first result of the keyword searched from Home. */
	private static PoiDetailActivity detail(String keyword) {
		// Each call goes through a new Home, search bar and results screen.
		return detail(PoiSearchTest.search(keyword).get());
	}

	/**
	 * Clicks the first row and builds the detail activity that the click started.
	 */
	private static PoiDetailActivity detail(SearchResultActivity results) {
		shadowOf((ListView) results.findViewById(R.id.list_search_result)).performItemClick(0);
		return open(results, PoiDetailActivity.class).get();
	}

	/**
	 * The address is derived from the name, for example 收藏1 becomes 收藏1地址, and the latitude and
	 * longitude integers go unchanged into SLatLng.
	 */
	private static SPoiInfo poi(String name, int lat, int lon) {
		SPoiInfo poi = new SPoiInfo();
		poi.setName(name);
		poi.setAddress(name + "地址");
		poi.setSlatlng(new SLatLng(lat, lon));
		return poi;
	}
}
