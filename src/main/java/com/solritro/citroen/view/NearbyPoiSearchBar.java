/*
 * Shows a nearby-search screen with three swipeable pages of category icons, a set of category and
 * recent-search buttons, and a voice-search path, all of which end in one keyword search. The
 * search runs around a chosen centre point or by name, driven by the shared MySearch object. While
 * the screen is resumed it is registered as the static MySearch listener, so MySearch can call
 * refresh() with results, which hands the search object to the result screen. Recent searches and
 * history are recorded in UserData on every search request and saved to preferences in onPause.
 * onResume rebuilds the recent-search buttons each time, so they reflect searches made on other
 * screens.
 */
package com.solritro.citroen.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.solritro.citroen.R;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.task.GenericTask;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.Flag;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.DialogUtils;
import com.solritro.citroen.widget.MySearch;
import com.solritro.citroen.widget.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * New搜索附近Poi界面
 */
public class NearbyPoiSearchBar extends BaseActivity implements
		RecognizerDialogListener, MySearch.Listener {

	private LayoutInflater mInflater;
	private ViewPagerAdapter mViewPagerAdapter;
	private LinearLayout layout_indicators;
	/**
	 * Five fixed slots for recent searches; onResume fills them from UserData and hides or blanks
	 * the unused ones.
	 */
	private final Button btn_recent[] = new Button[5];
	private Button btn_recent_title;
	private List<View> mListViews;
	private GridView gridview;
	private GridView gridview2;
	private GridView gridview3;
	private ViewPager view_pager;
	private View layout_view_page_category;
	private View layout_view_page_category2;
	private View layout_view_page_category3;
	private ImageButton btn_back;
	private ImageButton btn_right;
	private TextView txtTitleView;

	private ImageView ivIndicator;
	private ImageView[] ivIndicators;

	/**
	 * The search only starts when this task is null or not running, so it acts as a single-search
	 * guard in searchPoiWith.
	 */
	private GenericTask task_poi_search;
	private MySearch mysearch = null;
	private ArrayList<String> matches;
	/**
	 * Centre used for category searches; chosen once in onCreate and not updated when the screen
	 * is resumed.
	 */
	private SLatLng searchCenter = null;
	private Handler mHandler;
	/**
	 * Collects recognized text across callback batches until the last batch arrives, then is
	 * emptied.
	 */
	private StringBuilder voiceRecordMatches = new StringBuilder();

	/**
	 * One map reused for every analytics event; its "type" entry is overwritten with each category
	 * keyword.
	 */
	private Map<String, String> umen_search = new HashMap<String, String>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mysearch = new MySearch(this);
		// The shared centre point is used only if it exists and neither coordinate is 0; otherwise
		// the device's local location is the centre.
		if (CommonData.getInstance().getCentrePoint() != null
				&& CommonData.getInstance().getCentrePoint().GetSolritro()[0] != 0
				&& CommonData.getInstance().getCentrePoint().GetSolritro()[1] != 0)
			searchCenter = CommonData.getInstance().getCentrePoint();
		else
			searchCenter = CommonData.getInstance().getLocalLoc();

		mHandler = new Handler();
		// The layout must be set before setupView and the title lookup, because both find their
		// views in it.
		setContentView(R.layout.new_part_home_search);
		setupView();
		txtTitleView = ((TextView) findViewById(R.id.txt_navibar_title));
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_nearby));
	}

	/**
	 * Binds the shared click listener to every category button and the five recent buttons;
	 * btnClickListener tells them apart by view id.
	 */
	private void setsearch_button_click() {
		findViewById(R.id.btn_zhongcan).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_xiaochikuaican).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_chuancai).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_xican).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_huoguo).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_kfc).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_fast_hotel).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_star_hotel).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_young_hotel).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_common_hotel)
				.setOnClickListener(btnClickListener);
		findViewById(R.id.btn_rest_house).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_special_hotel).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_cinema).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_ktv).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_bar).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_coffee).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_internet).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_special_hotel2).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_beauty).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_bath).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_senic).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_bus).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_gas).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_train_ticket)
				.setOnClickListener(btnClickListener);
		findViewById(R.id.btn_bus_station).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_park).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_train_station)
				.setOnClickListener(btnClickListener);
		findViewById(R.id.btn_market).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_pharmacy).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_atm).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_bank).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_hospital).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_wc).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_famous_senic)
				.setOnClickListener(btnClickListener);
		findViewById(R.id.btn_special_food).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_guest_hotel).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_shopping).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_subway).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_air_station).setOnClickListener(
				btnClickListener);
		findViewById(R.id.btn_food).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_hotel).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_entertainment)
				.setOnClickListener(btnClickListener);
		findViewById(R.id.btn_traffic).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_life).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_special).setOnClickListener(btnClickListener);
		// The recent title and slots must be looked up here, before onResume reads them.
		btn_recent_title = (Button) findViewById(R.id.button_zuijinshiyong);
		btn_recent[0] = (Button)findViewById(R.id.btn_zuijin_1);
		btn_recent[1] = (Button)findViewById(R.id.btn_zuijin_2);
		btn_recent[2] = (Button)findViewById(R.id.btn_zuijin_3);
		btn_recent[3] = (Button)findViewById(R.id.btn_zuijin_4);
		btn_recent[4] = (Button)findViewById(R.id.btn_zuijin_5);
		for(int i = 0; i < 5; i++){
			btn_recent[i].setOnClickListener(btnClickListener);
		}
	}

	/**
	 * Builds the three pager pages from one category layout, adds one dot indicator per page,
	 * fills each page's grid from a string array and then wires the navigation and category
	 * buttons.
	 */
	public void setupView() {
		layout_indicators = (LinearLayout) findViewById(R.id.layout_indicators);
		mInflater = getLayoutInflater();
		view_pager = (ViewPager) findViewById(R.id.view_pager);

		// 搜索分类
		layout_view_page_category = mInflater.inflate(
				R.layout.layout_view_page_category, null);
		layout_view_page_category2 = mInflater.inflate(
				R.layout.layout_view_page_category, null);
		layout_view_page_category3 = mInflater.inflate(
				R.layout.layout_view_page_category, null);

		// 通过setAdapter将布局加入View中
		mListViews = new ArrayList<View>();
		mListViews.add(layout_view_page_category);
		mListViews.add(layout_view_page_category2);
		mListViews.add(layout_view_page_category3);

		// 创建ViewpagerAdapter
		mViewPagerAdapter = new ViewPagerAdapter();
		view_pager.setAdapter(mViewPagerAdapter);
		view_pager.setOnPageChangeListener(new PageChangeListener());

		// 初始化ViewPager指示器
		ivIndicators = new ImageView[mListViews.size()];
		for (int i = 0; i < mListViews.size(); i++) {
			ivIndicator = new ImageView(this);
			ivIndicator.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Horizontal padding of 5 is converted by CommonUtils.px2dip before use.
			ivIndicator.setPadding(CommonUtils.px2dip(this, 5), 0,
					CommonUtils.px2dip(this, 5), 0);
			ivIndicators[i] = ivIndicator;
			if (i == 0) {
				ivIndicators[i].setImageResource(R.drawable.page_indicator_focused);
			} else {
				ivIndicators[i].setImageResource(R.drawable.page_indicator_normal);
			}
			layout_indicators.addView(ivIndicators[i]);
		}

		gridview = (GridView) layout_view_page_category
				.findViewById(R.id.gridview);
		gridview2 = (GridView) layout_view_page_category2
				.findViewById(R.id.gridview);
		gridview3 = (GridView) layout_view_page_category3
				.findViewById(R.id.gridview);

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> lstImageItem2 = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> lstImageItem3 = new ArrayList<HashMap<String, Object>>();

		// Items are split by position: indices 0 to 5 go to page one, 6 to 11 to page two, and the
		// rest to page three. For example, 14 entries give 6, 6 and 2 items.
		int count = 0;
		String[] gridViewData = getResources().getStringArray(
				R.array.search_fast_citroen);
		for (String item : gridViewData) {
			if (count < 6) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Each entry has the form "text,drawableName"; the name is resolved to a drawable
				// id at runtime, and Android returns 0 when no such drawable exists.
				String[] dataItem = item.split(",");
				map.put("ItemText", dataItem[0]);
				map.put("ItemImage", getResources().getIdentifier(
						"drawable/" + dataItem[1], null, getPackageName()));
				lstImageItem.add(map);
			} else if (count < 12) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String[] dataItem = item.split(",");
				map.put("ItemText", dataItem[0]);
				map.put("ItemImage", getResources().getIdentifier(
						"drawable/" + dataItem[1], null, getPackageName()));
				lstImageItem2.add(map);
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String[] dataItem = item.split(",");
				map.put("ItemText", dataItem[0]);
				map.put("ItemImage", getResources().getIdentifier(
						"drawable/" + dataItem[1], null, getPackageName()));
				lstImageItem3.add(map);
			}
			count++;
		}

		// Each adapter maps "ItemImage" to the icon view and "ItemText" to the label view;
		// ItemClickListener later reads "ItemText" back as the keyword.
		final SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.layout_category_grid_items, new String[] {
						"ItemImage", "ItemText" }, new int[] { R.id.iv_icon,
						R.id.tv_text });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());

		final SimpleAdapter saImageItems2 = new SimpleAdapter(this,
				lstImageItem2, R.layout.layout_category_grid_items,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.iv_icon, R.id.tv_text });
		gridview2.setAdapter(saImageItems2);
		gridview2.setOnItemClickListener(new ItemClickListener());

		final SimpleAdapter saImageItems3 = new SimpleAdapter(this,
				lstImageItem3, R.layout.layout_category_grid_items,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.iv_icon, R.id.tv_text });
		gridview3.setAdapter(saImageItems3);
		gridview3.setOnItemClickListener(new ItemClickListener());

		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(btnClickListener);

		btn_right = (ImageButton) findViewById(R.id.btn_navibar_right_icon);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(btnClickListener);
		
		setsearch_button_click();
	}

	/**
	 * Maps each clicked view id to a search keyword. Five group buttons use fixed keywords, and
	 * the other category and recent buttons use their own label text. Back closes the screen, and
	 * the right icon opens the keyword search screen.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = v.getId();
			switch (tag) {

			case R.id.btn_food:
				searchPoiWithCategory("美食");
				break;
			case R.id.btn_zhongcan:
			case R.id.btn_xiaochikuaican:
			case R.id.btn_chuancai:
			case R.id.btn_xican:
			case R.id.btn_huoguo:
			case R.id.btn_kfc: {
				// The button is looked up again by its id in the activity, so the label text
				// currently shown becomes the keyword.
				String keyword = ((Button) findViewById(tag)).getText()
						.toString();
				searchPoiWithCategory(keyword);
				break;
			}
			case R.id.btn_hotel:
				searchPoiWithCategory("酒店");
				break;
			case R.id.btn_fast_hotel:
			case R.id.btn_young_hotel:
			case R.id.btn_rest_house:
			case R.id.btn_star_hotel:
			case R.id.btn_common_hotel:
			case R.id.btn_special_hotel:
			case R.id.btn_senic:
			case R.id.btn_cinema:
			case R.id.btn_bar:
			case R.id.btn_internet:
			case R.id.btn_beauty:
			case R.id.btn_ktv:
			case R.id.btn_coffee:
			case R.id.btn_special_hotel2:
			case R.id.btn_bath:
			case R.id.btn_bus:
			case R.id.btn_train_ticket:
			case R.id.btn_park:
			case R.id.btn_gas:
			case R.id.btn_bus_station:
			case R.id.btn_train_station:

			case R.id.btn_market:
			case R.id.btn_atm:
			case R.id.btn_hospital:
			case R.id.btn_pharmacy:
			case R.id.btn_bank:
			case R.id.btn_wc:
			case R.id.btn_famous_senic:
			case R.id.btn_guest_hotel:
			case R.id.btn_subway:
			case R.id.btn_special_food:
			case R.id.btn_shopping:
			case R.id.btn_air_station:
			case R.id.btn_zuijin_1:
			case R.id.btn_zuijin_2:
			case R.id.btn_zuijin_3:
			case R.id.btn_zuijin_4:
			case R.id.btn_zuijin_5: {
				// The recent slots are included here, so tapping one repeats that search as a
				// category search. A blank disabled slot cannot be clicked, because onResume
				// disables it.
				String keyword = ((Button) findViewById(tag)).getText()
						.toString();
				searchPoiWithCategory(keyword);
				break;
			}
			case R.id.btn_entertainment:
				searchPoiWithCategory("休闲娱乐");
				break;
			case R.id.btn_traffic:
				searchPoiWithCategory("交通设施");
				break;
			case R.id.btn_life:
				searchPoiWithCategory("生活服务");
				break;
			case R.id.btn_special:
				searchPoiWithCategory("汽车服务");
				break;
			case R.id.btn_navibar_left: {
				finish();
				break;
			}
			case R.id.btn_navibar_right_icon: {
				Intent intent = new Intent(NearbyPoiSearchBar.this,
						NewPoiSearchBar.class);
				// Tells the next screen it was opened in nearby mode, from this nearby screen.
				CommonData.getInstance().setIsNearBy(true);
				startActivity(intent);
				break;
			}
			}
		}
	};

	/**
	 * Handles results returned from the platform speech recognizer. Nothing happens when the match
	 * list is null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for this request code is handled; the best match is searched,
		// and an empty match list asks the user to speak again.
		if (requestCode == Flag.VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null) {
				if (matches.size() > 0)
					searchPoiWith(matches.get(0), false, true);
				else
					showSayAgainDialog();
			}
		}
		// The superclass is called for every request code, including the voice code handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ends of recognition sessions need no action, because results are handled in onResults.
	 */
	@Override
	public void onEnd(SpeechError speechError) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Batches are appended in arrival order, so a phrase split over several callbacks is
		// searched as one string.
		for (RecognizerResult recognizerResult : results) {
			voiceRecordMatches.append(recognizerResult.text);
		}
		// The last batch, even an empty one, searches the text of all batches, then the buffer is
		// emptied for the next voice search.
		if (isLast) {
			if (voiceRecordMatches.length() > 0) {
				// The listed punctuation marks are stripped so that they do not become part of the
				// search keyword.
				searchPoiWith(
						voiceRecordMatches.toString().replaceAll("。|，|、", ""),
						false, true);
			}
			voiceRecordMatches.setLength(0);
		}
	}

	/**
	 * Tells the user that no speech was recognized. The positive button only dismisses the dialog,
	 * and the user must start voice input again themselves.
	 */
	private void showSayAgainDialog() {
		DialogUtils.showDialog(this,
				getString(R.string.dialog_title_notice),
				getString(R.string.dialog_title_voice_no_result),
				getString(R.string.app_say_again),
				getString(R.string.app_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog();
					}
				}, null);
	}

	/**
	 * Plain name search, not by category and not from voice.
	 */
	public boolean searchPoiWith(String keyword) {
		return searchPoiWith(keyword, false, false);
	}

	/**
	 * Last keyword passed to a started search; it is not set when a search is refused.
	 */
	private String searchKeyword = null;

	/**
	 * 按分类关键字搜索
	 * 
	 * @param keyword
	 */
	public boolean searchPoiWithCategory(String keyword) {
		// The keyword is stored in CommonData and logged with the analytics event before the
		// search starts, so both record the request even if a search is already running.
		umen_search.put("type", keyword);
		CommonData.getInstance().setKeyword(keyword);
		MobclickAgent.onEvent(this, "clickNearbyview", umen_search);
		return searchPoiWith(keyword, true, false);
	}

	/**
	 * 初始化搜索内容
	 */
	private boolean searchPoiWith(String keyword, boolean bCategory,
			boolean bVoiceSearch) {

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Recent searches and history are updated before the running-task check, so a refused
		// request still appears in both.
		UserData.getInstance().addRecentSearch(keyword);
		UserData.getInstance().addToHistory(keyword);
		if (task_poi_search == null
				|| task_poi_search.getStatus() != AsyncTask.Status.RUNNING) {
			// 设置取消标志位
			mysearch.setbSearchCanceled(false);
			// 显示Progress Dialog
			ProgressDialogUtils.showProgressDialog(this,
					getString(R.string.searching),
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mysearch.setbSearchCanceled(true);
						}
					});

			// A name search runs for non-category requests, a null keyword, or any of four fixed
			// keywords even when they come from a category. Every other category keyword searches
			// around searchCenter with the radius 100000.
			if (!bCategory
					|| keyword == null
					|| (keyword.compareTo("雪铁龙") == 0 || keyword
							.compareTo("火车票代售点") == 0)
					|| keyword.compareTo("长途汽车站") == 0
					|| keyword.compareTo("火车站") == 0)
				mysearch.searchKeyWord(keyword);// 按名字搜索
			else
				mysearch.searchArround(searchCenter, keyword, 100000);
			// After this the progress dialog stays up until the search ends or the user cancels.
			// Cancelling sets the flag that was cleared just above, so a cancel from an earlier
			// search does not affect this one.
			searchKeyword = keyword;
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		// Persists the recent searches and history added by searchPoiWith before the screen leaves
		// the foreground.
		UserData.getInstance().saveToPreference();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MySearch holds a single static listener, so the screen resumed most recently gets the
		// refresh callbacks.
		MySearch.mListener = this;
		// Recent slots are rebuilt on each resume. With no entries the title and all slots are
		// hidden; otherwise every slot is first hidden, then one slot per entry is filled and
		// shown.
		ArrayList<String> strArr = UserData.getInstance().getRecentSearch();
		if (strArr.size() == 0) {
			btn_recent_title.setVisibility(View.GONE);

			for (int i = 0; i < 5; i++) {

				btn_recent[i].setVisibility(View.GONE);
			}
		} else {
			// The code also indexes btn_recent by the size of the list, so it assumes at most five
			// recent entries.
			for (int i = 0; i < 5; i++) {
				btn_recent[i].setVisibility(View.GONE);
			}
			btn_recent_title.setVisibility(View.VISIBLE);
			for (int i = 0; i < strArr.size(); i++) {
				btn_recent[i].setText(strArr.get(i));
				btn_recent[i].setEnabled(true);
				btn_recent[i].setVisibility(View.VISIBLE);
			}
			// With one entry a blank disabled second slot is also shown. With three or four
			// entries the remaining slots are shown blank and disabled. With two or five entries
			// only the filled slots are visible.
			if (strArr.size() == 1) {
				btn_recent[1].setVisibility(View.VISIBLE);
				btn_recent[1].setText("");
				btn_recent[1].setEnabled(false);
				for (int i = 2; i < 5; i++) {
					btn_recent[i].setVisibility(View.GONE);
				}
			} else if (strArr.size() > 2) {
				for (int i = strArr.size(); i < 5; i++) {
					btn_recent[i].setVisibility(View.VISIBLE);
					btn_recent[i].setText("");
					btn_recent[i].setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		LOG.d("PoiSearchBar on Destory ");
		ProgressDialogUtils.cancelProgressDialog();
		// The static listener is cleared only if it still points here, so a screen resumed later
		// keeps its registration.
		if (MySearch.mListener == this) MySearch.mListener = null;
		super.onDestroy();
	}

	/**
	 * MySearch.Listener callback: it resets the title, passes the search object through UserData
	 * and opens the result screen, which reads the results from that object.
	 */
	@Override
	public void refresh() {

		txtTitleView = ((TextView) findViewById(R.id.txt_navibar_title));
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_nearby));
		Intent intent = new Intent(this, SearchResultActivity.class);
		UserData.getInstance().setMySearchObject(mysearch);
		startActivity(intent);
	}

	@Override
	public void refreshSuggestion(SuggestionResult res) {
	}

	/**
	 * Keeps the dot indicators in step with the page being shown.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// The selected page's dot is set to focused on every pass, and every other dot is set
			// to normal, so exactly one dot is focused.
			for (int i = 0; i < ivIndicators.length; i++) {
				ivIndicators[position]
						.setImageResource(R.drawable.page_indicator_focused);
				if (position != i) {
					ivIndicators[i]
							.setImageResource(R.drawable.page_indicator_normal);
				}
			}
		}
	}

	/**
	 * Turns a tapped grid item into a search, except the "more" item, which opens the category
	 * screen instead.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 获取当前选中条目中的数据项
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			// The label text stored by setupView under "ItemText" is used as the keyword.
			String keyword = (String) item.get("ItemText");

			// For "more", the keyword is stored and PoiCategoryActivity is opened, then this
			// screen finishes, so going back skips it.
			if (getResources().getString(R.string.search_more).equals(keyword)) {

				// 更多跳转
				Intent intent = new Intent(NearbyPoiSearchBar.this,
						PoiCategoryActivity.class);
				CommonData.getInstance().setKeyword(keyword);
				startActivity(intent);

				finish();
			} else {
				// Any label that contains the search_toyota string is reduced to exactly that
				// string before searching.
				if (keyword.contains(getResources().getString(
						R.string.search_toyota))) {
					keyword = getResources().getString(R.string.search_toyota);
				}
				searchPoiWithCategory(keyword);
			}
		}
	}

	/**
	 * 定义适配器ViewPagerAdapter
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		// 获取要滑动的控件的数量
		@Override
		public int getCount() {

			// Always three pages, as built in setupView.
			return mListViews.size();
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(View collection, int position, Object view) {

			((ViewPager) collection).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		// 初试化position位置的界面
		@Override
		public Object instantiateItem(View collection, int position) {

			((ViewPager) collection).addView(mListViews.get(position), 0);
			// The page view itself is returned as the key, which is why isViewFromObject compares
			// by identity.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A view matches only the object returned by instantiateItem for its page.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
