/*
 * Exercises text and voice search, search history, nearby and category search, and the paged
 * results screen with its map, and supplies the static helpers that PoiDetailTest imports. The
 * helpers chain: home sets a last-known GPS fix or leaves it out and builds HomeActivity, search
 * types a keyword into the search bar it opens, and open asserts which activity the previous
 * screen started and builds it with that intent. rows, page and tap then read or drive a screen.
 * sent drains Robolectric's queue of started services, so each call returns only what was written
 * since the last call, and reset clears the UserData and CommonData singletons and
 * MySearch.mListener. Most steps are followed by Harness.idle or Harness.settle before their
 * result is read.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.iflytek.speech.RecognizerResult;
import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.MySearch;
import com.solritro.citroen.widget.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Text and voice search with history, nearby and category search, the results screen. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {

	@Before
	public void setUp() throws Exception {
		Harness.server();
		// reset runs first, so the following setters reach the instances that this test's screens
		// use.
		reset();
		UserData.getInstance().getCar_type_info().connectWay = 1;
		CommonData.getInstance().setWifiApUseFul(true);
	}

	@Test
	public void textSearchShowsSuggestionsResultsAndHistory() {
		HomeActivity home = home(true);
		home.findViewById(R.id.edittext_poi_search).performClick();
		ActivityController<NewPoiSearchBar> bar = open(home, NewPoiSearchBar.class);
		EditText edit = (EditText) bar.get().findViewById(R.id.edittext_poi_search);
		edit.setText("火车");
		// The suggestions appear only after the settle, and "火车" is expected to give three of
		// them.
		Harness.settle(300);
		ListView suggestions = (ListView) bar.get().findViewById(R.id.list_poi_search_suggestion);
		assertEquals(3, suggestions.getAdapter().getCount());
		assertTrue(Harness.texts(bar.get()).containsAll(Arrays.asList("上海站", "上海虹桥站", "火车票代售点(西藏中路)")));
		// leaving the box and coming back keeps its search and clear buttons
		edit.getOnFocusChangeListener().onFocusChange(edit, false);
		edit.getOnFocusChangeListener().onFocusChange(edit, true);
		assertEquals(View.VISIBLE, bar.get().findViewById(R.id.btn_search).getVisibility());
		assertEquals(View.VISIBLE, bar.get().findViewById(R.id.btn_clear_text).getVisibility());
		// The keyboard's search action opens the results screen just as the search button does.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Harness.idle(100);
		SearchResultActivity results = open(bar.get(), SearchResultActivity.class).get();
		assertEquals(Arrays.asList("上海站", "上海虹桥站", "火车票代售点(西藏中路)"), rows(results));
		// Pausing and resuming the bar reloads its history, which now starts with the searched
		// word right after the 返回 and 语音 buttons.
		bar.pause().resume();
		Harness.idle(100);
		assertEquals(Arrays.asList("返回", "语音", "火车", "清空历史搜索记录"), Harness.texts(bar.get()).subList(0, 4));
	}

	@Test
	public void voiceSearchSearchesTheWordsWithoutPunctuation() {
		HomeActivity home = home(true);
		home.findViewById(R.id.btn_voice_search).performClick();
		ActivityController<NewPoiSearchBar> bar = open(home, NewPoiSearchBar.class);
		Dialog voice = ShadowDialog.getLatestDialog();
		((EditText) voice.findViewById(android.R.id.edit)).setText("上海，站。");
		// button1 is the dialog's positive button, which hands the typed words over.
		voice.findViewById(android.R.id.button1).performClick();
		Harness.idle(100);
		assertEquals("上海站", open(bar.get(), SearchResultActivity.class).get().getIntent().getStringExtra("keyword"));
	}

	/** Words the recogniser hands over in batches are searched together, also when its last batch is empty. */
	@Test
	public void voiceWordsInBatchesAreSearchedAtAnEmptyLastBatch() {
		HomeActivity home = home(true);
		home.findViewById(R.id.btn_voice_search).performClick();
		NewPoiSearchBar bar = open(home, NewPoiSearchBar.class).get();
		// The first batch is not marked as last, so its words wait; the empty batch marked last is
		// what starts the search.
		bar.onResults(new ArrayList<RecognizerResult>(Arrays.asList(new RecognizerResult("上海"), new RecognizerResult("站"))), false);
		bar.onResults(new ArrayList<RecognizerResult>(), true);
		Harness.idle(100);
		assertEquals("上海站", open(bar, SearchResultActivity.class).get().getIntent().getStringExtra("keyword"));
	}

	@Test
	public void emptyKeywordAndNoFixOnlyShowTheirToasts() {
		// No fix is set, so typing alone should raise toast_gps_no_fixed.
		home(false);
		NewPoiSearchBar bar = Robolectric.buildActivity(NewPoiSearchBar.class).setup().get();
		EditText edit = (EditText) bar.findViewById(R.id.edittext_poi_search);
		edit.setText("火车");
		assertEquals(bar.getString(R.string.toast_gps_no_fixed), ShadowToast.getTextOfLatestToast());
		edit.setText("");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Harness.idle(100);
		assertEquals(bar.getString(R.string.search_empty_keyword), ShadowToast.getTextOfLatestToast());
		// Neither toast may be followed by a started activity.
		assertNull(shadowOf(bar).getNextStartedActivity());
	}

	@Test
	public void historyRowRemovesOneAndTheLastRowClearsAll() throws Exception {
		// 银行 is added twice, yet the list shows it only once and ahead of 酒店.
		UserData.getInstance().addToHistory("银行");
		UserData.getInstance().addToHistory("酒店");
		UserData.getInstance().addToHistory("银行");
		ActivityController<NewPoiSearchBar> bar = Robolectric.buildActivity(NewPoiSearchBar.class).setup();
		Harness.idle(100);
		ListView history = (ListView) bar.get().findViewById(R.id.list_poi_search_history);
		assertEquals(Arrays.asList("返回", "语音", "银行", "酒店", "清空历史搜索记录"), Harness.texts(bar.get()));
		// Child 1 is 酒店; the first context-menu item removes only that row.
		history.showContextMenuForChild(history.getChildAt(1));
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		Harness.idle(100);
		assertEquals(Arrays.asList("返回", "语音", "银行", "清空历史搜索记录"), Harness.texts(bar.get()));
		// After the removal, position 1 is the clear-all row.
		shadowOf(history).performItemClick(1);
		bar.pause();
		// Reading the singletons again after reset shows that the clear was saved, not only shown.
		reset();
		assertEquals(0, UserData.getInstance().getGsonHistory().size());
		bar.resume();
		Harness.idle(100);
		// Resuming reloads the history from the saved state, which is empty.
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void nearbyCategoriesSearchAroundTheCentreAndAreRecent() {
		HomeActivity home = home(true);
		home.findViewById(R.id.btn_nearby).performClick();
		ActivityController<NearbyPoiSearchBar> nearby = open(home, NearbyPoiSearchBar.class);
		tap(nearby.get(), R.id.view_pager, "加油站");
		Harness.idle(100);
		assertEquals(Arrays.asList("中国石油加油站(中山北路站)", "中国石化加油站(延安西路站)"), rows(open(nearby.get(), SearchResultActivity.class).get()));
		// The pause and resume refresh the recent-category buttons, so the first one now reads
		// 加油站.
		nearby.pause().resume();
		TextView recent = (TextView) nearby.get().findViewById(R.id.btn_zuijin_1);
		assertEquals("加油站", recent.getText().toString());
		nearby.get().findViewById(R.id.btn_train_station).performClick();
		Harness.idle(100);
		assertEquals(Arrays.asList("上海站", "上海虹桥站"), rows(open(nearby.get(), SearchResultActivity.class).get()));
	}

	@Test
	public void moreOpensTheCategoryListWhoseCategoriesSearchAround() {
		HomeActivity home = home(true);
		home.findViewById(R.id.btn_nearby).performClick();
		NearbyPoiSearchBar nearby = open(home, NearbyPoiSearchBar.class).get();
		tap(nearby, R.id.view_pager, "更多");
		PoiCategoryActivity category = open(nearby, PoiCategoryActivity.class).get();
		assertTrue(nearby.isFinishing());
		ExpandableListView list = (ExpandableListView) category.findViewById(R.id.list_poi_category);
		// Flat positions depend on which groups are expanded, so group 5 is opened before its
		// first child's position is computed.
		list.expandGroup(5);
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(5, 0));
		list.performItemClick(null, position, 0);
		Harness.idle(100);
		assertEquals(Arrays.asList("中国工商银行(南京东路支行)", "中国银行(上海市分行)"), rows(open(category, SearchResultActivity.class).get()));
	}

	@Test
	public void resultsListAndMapSelectAndSend() {
		SearchResultActivity results = search("火车").get();
		ListView list = (ListView) results.findViewById(R.id.list_search_result);
		list.getChildAt(0).findViewById(R.id.layout_poi_send).performClick();
		// The first row is 上海站, whose longitude starts with 121.4557.
		assertTrue(sent().contains("<P>121.4557"));
		Harness.idle(20);
		// Kept so the second send can be shown to replace this notice.
		Dialog sentNotice = ShadowDialog.getLatestDialog();
		results.findViewById(R.id.btn_navibar_right).performClick();
		Harness.idle(600);
		AMap map = ((MapView) results.findViewById(R.id.mapView)).getMap();
		// The three results plus two other markers are on the map.
		assertEquals(3 + 2, map.getMarkers().size());
		assertTrue(Harness.texts(results).contains("上海站"));
		// Marker 1 belongs to the second result, whose name then shows in the popup.
		map.clickMarker(map.getMarkers().get(1));
		Harness.idle(100);
		assertTrue(Harness.texts(results).contains("上海虹桥站"));
		results.findViewById(R.id.ImageButtonRight).performClick();
		assertTrue(sent().contains("<P>121.3202"));
		Harness.idle(20);
		// the notice of the second send takes the place of the first
		assertTrue(sentNotice.isShowing() == false && ShadowDialog.getLatestDialog().isShowing());
		shadowOf(list).performItemClick(2);
		assertEquals(PoiDetailActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
		// The clicked row's POI is stored in CommonData for the detail screen.
		assertEquals("火车票代售点(西藏中路)", CommonData.getInstance().getPoiinfo().getName());
	}

	@Test
	public void pagesAreFetchedOnceAndCachedPagesComeBackAsTheyWere() {
		// "路" yields pages of 10, 10 and 2 rows, as the checks below show.
		ActivityController<SearchResultActivity> results = search("路");
		List<String> page1 = rows(results.get());
		assertEquals(10, page1.size());
		// back from a detail screen, the next page still comes to this screen
		shadowOf((ListView) results.get().findViewById(R.id.list_search_result)).performItemClick(0);
		ActivityController<PoiDetailActivity> detail = open(results.get(), PoiDetailActivity.class);
		// The detail is destroyed while results are paused, so the next page arrives only after
		// the results screen resumes.
		results.pause();
		detail.pause().stop().destroy();
		results.resume();
		List<String> page2 = page(results, R.id.btn_page_down);
		assertEquals(10, page2.size());
		SPoiInfo first = (SPoiInfo) ((ListView) results.get().findViewById(R.id.list_search_result)).getAdapter().getItem(0);
		// The first POI of page 2 keeps its latitude within 1E-5, so coordinates survive the
		// fetch.
		assertEquals(31.221806, first.getSlatlng().GetAMapLatLng().latitude, 1E-5);
		// Up shows page 1, down shows page 2, down again fetches the short third page, and up
		// restores page 2 unchanged.
		assertEquals(page1, page(results, R.id.btn_page_up));
		assertEquals(page2, page(results, R.id.btn_page_down));
		assertEquals(2, page(results, R.id.btn_page_down).size());
		assertEquals(page2, page(results, R.id.btn_page_up));
		// a row of the page on show opens even when the last page fetched is shorter
		shadowOf((ListView) results.get().findViewById(R.id.list_search_result)).performItemClick(5);
		assertEquals(page2.get(5), CommonData.getInstance().getPoiinfo().getName());
	}

	/** A next page cancelled before it comes leaves the page on show, and the next tap fetches that page again. */
	@Test
	public void aCancelledNextPageIsFetchedAtTheNextTap() {
		ActivityController<SearchResultActivity> results = search("路");
		List<String> page1 = rows(results.get());
		results.get().findViewById(R.id.btn_page_down).performClick();
		// The dialog's cancel listener is called directly, with a null dialog.
		shadowOf(ProgressDialogUtils.getCurrentDialog()).getOnCancelListener().onCancel(null);
		Harness.idle(400);
		assertEquals(page1, rows(results.get()));
		// The next tap fetches page 2 afresh, with its full 10 rows.
		assertEquals(10, page(results, R.id.btn_page_down).size());
	}

	/** Pages that come while their dialog is on screen, as on a phone: each next page moves on, and the map shows the page on show. */
	@Test
	public void aPageComingUnderItsDialogMovesOnAndTheMapShowsThatPage() {
		// "区" yields pages of 10, 10 and 6 rows.
		ActivityController<SearchResultActivity> results = search("区");
		assertEquals(10, rows(results.get()).size());
		assertEquals(10, pageUnderDialog(results).size());
		List<String> page3 = pageUnderDialog(results);
		assertEquals(6, page3.size());
		results.get().findViewById(R.id.btn_navibar_right).performClick();
		Harness.idle(600);
		AMap map = ((MapView) results.get().findViewById(R.id.mapView)).getMap();
		List<String> titles = new ArrayList<String>();
		Marker fourth = null;
		for (Marker marker : map.getMarkers())
			if (marker.getTitle() != null) {
				titles.add(marker.getTitle());
				fourth = marker.getTitle().equals(page3.get(3)) ? marker : fourth;
			}
		assertEquals(page3, titles);
		map.clickMarker(fourth);
		Harness.idle(100);
		// Clicking the popup of the fourth marker selects that POI, as with a list row.
		results.get().findViewById(R.id.LinearLayoutPopup).performClick();
		assertEquals(page3.get(3), CommonData.getInstance().getPoiinfo().getName());
	}

	private static List<String> pageUnderDialog(ActivityController<SearchResultActivity> results) {
		results.get().findViewById(R.id.btn_page_down).performClick();
		// The dialog is shown before the idle, so the page arrives while it is on screen.
		ProgressDialogUtils.getCurrentDialog().show();
		Harness.idle(400);
		return rows(results.get());
	}

	/** Taps the labelled item of the category grids of the pager, moving to its page first. */
	static void tap(Activity activity, int pager, String label) {
		ViewPager pages = (ViewPager) activity.findViewById(pager);
		for (int p = 0; p < pages.getAdapter().getCount(); p++) {
			// The idle after each page change lets the pager lay out that page's grid before it is
			// searched.
			pages.setCurrentItem(p);
			Harness.idle(100);
			for (int c = 0; c < pages.getChildCount(); c++) {
				GridView grid = (GridView) pages.getChildAt(c).findViewById(R.id.gridview);
				for (int i = 0; i < grid.getAdapter().getCount(); i++)
					if (label.equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"))) {
						shadowOf(grid).performItemClick(i);
						return;
					}
			}
		}
		// No page held the label, and the label names the failure.
		throw new AssertionError(label);
	}

	private static List<String> page(ActivityController<SearchResultActivity> results, int button) {
		results.get().findViewById(button).performClick();
		// Each page change is given 400 ms before the rows are read.
		Harness.idle(400);
		return rows(results.get());
	}

	/** The results screen of the keyword typed into the search box of Home. */
	static ActivityController<SearchResultActivity> search(String keyword) {
		HomeActivity home = home(true);
		home.findViewById(R.id.edittext_poi_search).performClick();
		NewPoiSearchBar bar = open(home, NewPoiSearchBar.class).get();
		((EditText) bar.findViewById(R.id.edittext_poi_search)).setText(keyword);
		// The search button is used here, not the keyboard action.
		bar.findViewById(R.id.btn_search).performClick();
		Harness.idle(100);
		return open(bar, SearchResultActivity.class);
	}

	/** Home, with a fix at People's Square in Shanghai or none. */
	static HomeActivity home(boolean fix) {
		if (fix) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(31.2349);
			location.setLongitude(121.4707);
			// The fix is stamped with the current time.
			location.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Harness.idle(100);
		return home;
	}

	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the previous screen started some other activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so its extras, such as the keyword, reach the new
		// activity.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		Harness.idle(400);
		return controller;
	}

	/** The POI names of the rows of a results or favourites list. */
	static List<String> rows(Activity activity) {
		// Favourites use list_favorite and every other screen uses list_search_result.
		ListView list = (ListView) activity.findViewById(activity instanceof FavoriteActivity ? R.id.list_favorite : R.id.list_search_result);
		List<String> names = new ArrayList<String>();
		// Footers come after the data rows in the adapter count, so subtracting them leaves only
		// the POI rows.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			names.add(((SPoiInfo) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** What the app handed to the Wi-Fi link since the last call, run together. */
	static String sent() {
		StringBuilder sent = new StringBuilder();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (intent.getStringExtra("WIFI_WRITE") != null)
				sent.append(intent.getStringExtra("WIFI_WRITE"));
		return sent.toString();
	}

	/** A new run of the app's state: the saved state read again, nothing shared kept. */
	static void reset() throws Exception {
		for (Class<?> type : new Class<?>[] { UserData.class, CommonData.class }) {
			// Each class has to hold its singleton in a static field called instance, which is set
			// to null.
			java.lang.reflect.Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The search listener is static too, so it is cleared as well.
		MySearch.mListener = null;
	}
}
