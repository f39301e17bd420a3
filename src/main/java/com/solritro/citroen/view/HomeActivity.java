/*
 * Shows the main map screen: it hosts an AMap MapView, follows the device position through a Baidu
 * LocationClient, and sends taps on the tab bar, search box and zoom buttons to other screens. A
 * long press on the map, or a launch URI, builds a POI item that is reverse-geocoded and shown in
 * a popup marker, from which it can be sent to navigation or opened in detail. When CommonData
 * holds a destination on resume, a walking route from the current location is requested and drawn
 * as an overlay. Camera moves are debounced through one shared Handler, which reports the map
 * centre and zoom 300 ms after the last change. The long_click_item field is shared state read by
 * the popup, the reverse-geocode callback and the popup broadcast receiver.
 */
package com.solritro.citroen.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.mapapi.core.GeoPoint;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.solritro.citroen.R;
import com.solritro.citroen.api.FunctionUtils;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.model.UserFeedbackInfo;
import com.solritro.citroen.service.TMCService;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.DialogUtils;
import com.solritro.citroen.widget.MapPopupMarker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//首页activity，主要Tab页，负责切换选择
public class HomeActivity extends BaseMapActivity implements RouteSearch.OnRouteSearchListener, OnGetPoiSearchResultListener,
		GeocodeSearch.OnGeocodeSearchListener {
	public static final int POISEARCH = 1000;
	public static final int ERROR = 1001;
	public static final int CHANGE_POI_FOCUS = 901;
	public static final int CHANGE_LOCATION = 902;
	public static final int SHOW_POI_DETAIL = 903;
	public static final int FIRST_LOCATION = 1002;
	public static final int GEOCODER_RESULT = 3000;

	private Button btn_zoom_up, btn_zoom_down, btn_location, btn_stopoffline_navi;
	
	private ImageButton  btn_voice;

	/**
	 * Request code for opening MineActivity; a RESULT_OK reply refreshes the "mine" tab icon in
	 * onActivityResult.
	 */
	private final int HOME_REQUEST_CODE = 10;

	private EditText edit_search_input;
	private Button  btn_search;
	/**
	 * POI decoded from a launch URI in onLaunchFromNotication; it is also copied into
	 * long_click_item.
	 */
	private SPoiInfo shared_poi_item = null;
	/**
	 * The POI the popup marker acts on, set by a map long press or a launch URI, and given its
	 * address by onRegeocodeSearched.
	 */
	private SPoiInfo long_click_item = null;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first
	 * difference huge, so the first press only warns.
	 */
	private long lastExitTime = 0;

	// 地图当前中心
	private SLatLng centrePoint;
	private UiSettings mUiSettings;

	private ImageView ivMine;

	private MapPopupMarker mPopupMarker = null;
	public static Location mUnFixedLocation = null;

	// GPS开关状态
	public boolean mGPSOpen = false;
	/**
	 * Set on the first good location fix, so the camera jumps to the user only once and later
	 * fixes only move the marker.
	 */
	private boolean bFirstFix = false;

	/**
	 * Created in initLocation and stopped in onDestroy; it delivers fixes to myLocationListener.
	 */
	public LocationClient mLocationClient = null;
	public MyLocationListener myLocationListener = new MyLocationListener();
	/**
	 * Main-thread handler for the debounced lookatRunnable and delayed popups; onDestroy and
	 * onLaunchFromNotication clear every pending callback on it.
	 */
	private Handler handler = new Handler();

	private UserFeedbackInfo userFeedbackInfo;

	/* * Added for Geocoder Search
	 */
	private GeocodeSearch geocoderSearch;
	/**
	 * The marker moved to each new location fix by MyLocationListener.
	 */
	private Marker marker;
	private ProgressDialog progDialog = null;
	/**
	 * Route endpoints filled by goNavi before searchRouteResult is called; walkMode is passed as
	 * the mode of the WalkRouteQuery.
	 */
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	private int walkMode = 0;

	/**
	 * The route drawing currently on the map; it is replaced on each successful search and removed
	 * by the stop button.
	 */
	private WalkRouteOverlay walkRouteOverlay;
	private RouteSearch routeSearch;
	private WalkRouteResult walkRouteResult;
	// amap
	private MapView mapView;
	private AMap aMap;

	// 百度地图检索
	private PoiSearch mPoiSearch = null;

	// 注册Feedback更新广播
	public static final String ACTION_UPDATEFEEDBACK = "action.updateFeedback"; // 广播ID
	/**
	 * Registered on this activity in setupView and unregistered in onDestroy when set.
	 */
	FeedbackHaveNewReceiver mFeedbackHaveNewReceiver;

	/**
	 * Dispatches every button by view id; the three search entries set CommonData's voice and
	 * nearby flags before starting their screen, and setIsNearBy is true only in the nearby case.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = v.getId();
			Intent myIntent;
			switch (tag) {
			case R.id.btn_stopoffline_navi:
				// The stop button is made visible only after an overlay has been drawn, so
				// walkRouteOverlay is set whenever this runs.
				walkRouteOverlay.removeFromMap();
				btn_stopoffline_navi.setVisibility(View.GONE);
				break;
			case R.id.img_btn_zoom_down:
				aMap.moveCamera(CameraUpdateFactory.zoomOut());
				// The pending lookatRunnable is removed first, so a burst of zoom clicks ends in a
				// single centre update.
				handler.removeCallbacks(lookatRunnable);
				handler.postDelayed(lookatRunnable, 300);
				break;
			case R.id.img_btn_zoom_up:
				aMap.moveCamera(CameraUpdateFactory.zoomIn());
				handler.removeCallbacks(lookatRunnable);
				handler.postDelayed(lookatRunnable, 300);
				break;
			case R.id.btn_nearby:
				myIntent = new Intent(HomeActivity.this, NearbyPoiSearchBar.class);
				CommonData.getInstance(). setIsVoiceSearch(false);
				CommonData.getInstance().setIsNearBy(tag == R.id.btn_nearby);
				myIntent.putExtra("extra", myIntent.getExtras());
				// Passes this activity's own launch intent on, so the next screen can read what
				// started the home screen.
				myIntent.putExtra("intent", getIntent());
				startActivity(myIntent);
				break;
			case R.id.edittext_poi_search:
				myIntent = new Intent(HomeActivity.this, NewPoiSearchBar.class);
				CommonData.getInstance().setIsVoiceSearch(false);
				CommonData.getInstance().setIsNearBy(tag == R.id.btn_nearby);
				myIntent.putExtra("extra", myIntent.getExtras());
				myIntent.putExtra("intent", getIntent());
				startActivity(myIntent);
				break;
			case R.id.btn_voice_search:
				myIntent = new Intent(HomeActivity.this, NewPoiSearchBar.class);
				CommonData.getInstance().setIsVoiceSearch(true);
				CommonData.getInstance().setIsNearBy(tag == R.id.btn_nearby);
				myIntent.putExtra("extra", myIntent.getExtras());
				myIntent.putExtra("intent", getIntent());
				startActivity(myIntent);
				break;
			case R.id.btn_mine:
				myIntent = new Intent(HomeActivity.this, MineActivity.class);
				// Started for a result; the reply is handled in onActivityResult.
				startActivityForResult(myIntent, HOME_REQUEST_CODE);
				break;
			case R.id.btn_favorite:
				myIntent = new Intent(HomeActivity.this, FavoriteActivity.class);			
				myIntent.putExtra("intent", getIntent());
				startActivity(myIntent);
				break;
			case R.id.btn_service:
				myIntent = new Intent(HomeActivity.this, ServiceActivity.class);
				myIntent.putExtra("intent", getIntent());
				startActivity(myIntent);
				break;
			}
		}
	};

	/**
	 * Runs once the camera has settled: it refreshes the zoom buttons and sends the centre and the
	 * zoom, truncated to an int (16.7 becomes 16), to the NaviAsstApp API.
	 */
	private Runnable lookatRunnable = new Runnable() {
		@Override
		public void run() {
			if (mapView == null)
				return;
			setZoomBtnState((int) aMap.getCameraPosition().zoom);
			SLatLng mSLatLng = new SLatLng(
					aMap.getCameraPosition().target);
			NaviAsstApp.getAPI().setMapCenter(
					mSLatLng,
					(int) aMap.getCameraPosition().zoom);
		
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: mapView.onCreate must run before init calls getMap, init must create
		// aMap and geocoderSearch before setupView uses them, and setupView must create
		// mPopupMarker before onLaunchFromNotication posts a popup.
		super.onCreate(savedInstanceState);
		initSearchApi();
		setContentView(R.layout.view_home);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MapPopupMarker.POPUPMARKER_ACTION);
		// Registered on the application context, so onDestroy unregisters it through that same
		// context.
		getApplicationContext().registerReceiver(myReceiver, filter);
		setupView();
		onLaunchFromNotication(getIntent());
		
		openGPSSettings();
		getLocation();
		initLocation();
	}

	/**
	 * Plans a walking route from the current location to the destination string in CommonData,
	 * which is read as "a,b" and turned into LatLonPoint(b, a), i.e. longitude first; a string
	 * without a comma or with non-numbers throws.
	 */
	private void goNavi(){
		MobclickAgent.onEvent(this,"lichedaohang");   
		startPoint = CommonData.getInstance().getLocalLoc().GetAMapLatLonPoint();
		String[] strDt =CommonData.getInstance().getdest().split(",");
		endPoint = new LatLonPoint(Double.valueOf(strDt[1]), Double.valueOf(strDt[0]));
		searchRouteResult(startPoint, endPoint);
	}
	
	
	/**
	 * Requests a high-accuracy fix every 10 s with address and nearby-POI data, delivered to
	 * myLocationListener.
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());// 声明LocationClient类
		mLocationClient.registerLocationListener(myLocationListener);// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		// Results are Baidu coordinates; the listener wraps them in SLatLng and reads
		// GetAMapLatLng when placing them on the map.
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(true);// 是否需要位置描述信息
		option.setIsNeedLocationPoiList(true);// 是否需要周边POI信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles a new launch URI when the existing instance is brought back instead of a new one
		// being created.
		onLaunchFromNotication(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		LOG.d("HOME Activity onDestory");
		// Drops pending runnables first, so none touches the map after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		getApplicationContext().unregisterReceiver(myReceiver);
		if (mFeedbackHaveNewReceiver != null) {
			unregisterReceiver(mFeedbackHaveNewReceiver);
		}
		mLocationClient.stop();
		mapView.onDestroy();
		super.onDestroy();
	}

	private void init() {
		// The map is fetched only once; geocoderSearch is created on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setTrafficEnabled(false);

		}
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	private void setupView() {
		// 注册Feedback更新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATEFEEDBACK);
		mFeedbackHaveNewReceiver = new FeedbackHaveNewReceiver();
		this.registerReceiver(mFeedbackHaveNewReceiver, filter);

		// The built-in map controls are turned off because this screen supplies its own zoom and
		// location buttons.
		mUiSettings=aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		mPopupMarker = new MapPopupMarker(this, aMap);
		// onCameraChange updates the zoom buttons while moving; onCameraChangeFinish restarts the
		// 300 ms debounce, so only the final position is reported.
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				setZoomBtnState((int) aMap.getCameraPosition().zoom);
			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				handler.removeCallbacks(lookatRunnable);
				handler.postDelayed(lookatRunnable, 300);
			}
		});

		aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng local) {
				SLatLng sLatLng = new SLatLng(local);
				SPoiInfo item = new SPoiInfo(sLatLng);
				item.setName("地图选点");
				item.setAddress(getString(R.string.loading_address));
				RegeocodeQuery query = new RegeocodeQuery(
						sLatLng.GetAMapLatLonPoint(), 200, "autonavi");
				geocoderSearch.getFromLocationAsyn(query);
				item.setSlatlng(sLatLng);
				// The id is "LONG_CLICK" followed by a random double below 1000, for example
				// "LONG_CLICK512.34…".
				item.setId("LONG_CLICK" + String.valueOf(Math.random() * 1000));
				item.setePoiType(0);
				long_click_item = item;
			}
		});

		GeoPoint lastLocation = UserData.getInstance().getLastLocation()
				.GetAMapGeoPoint();
		if (lastLocation != null) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(UserData
					.getInstance().getLastLocation().GetAMapLatLng()));
		}
		final boolean mapTraffic = NaviAsstApp.mPref.getBoolean("SETTING_TRAFFIC", true),
				mapSatellite = NaviAsstApp.mPref.getBoolean(
						"SETTING_SATELLITE", false);
		aMap.setTrafficEnabled(mapTraffic);

		// A saved location with either coordinate equal to 0 is treated as none, and the camera
		// goes to a fixed fallback point at one below maximum zoom.
		if (UserData.getInstance().getLastLocation().GetAMapLatLng().latitude == 0
				|| UserData.getInstance().getLastLocation().GetAMapLatLng().longitude == 0) {
			LatLng mLatLng = new LatLng(39.915703, 116.403595);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng,
					aMap.getMaxZoomLevel() - 1));
		} else {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(UserData
					.getInstance().getLastLocation().GetAMapLatLng()));
		}

		btn_location = (Button) findViewById(R.id.btn_location);
		btn_zoom_up = (Button) findViewById(R.id.img_btn_zoom_up);
		btn_zoom_down = (Button) findViewById(R.id.img_btn_zoom_down);

		btn_stopoffline_navi = (Button) findViewById(R.id.btn_stopoffline_navi);
		btn_zoom_down.setOnClickListener(btnClickListener);
		btn_zoom_up.setOnClickListener(btnClickListener);
		btn_stopoffline_navi.setOnClickListener(btnClickListener);

		RelativeLayout btn_my_favorite = (RelativeLayout) findViewById(R.id.btn_favorite);
		btn_my_favorite.setOnClickListener(btnClickListener);

		RelativeLayout btn_nearby = (RelativeLayout) findViewById(R.id.btn_nearby);
		btn_nearby.setOnClickListener(btnClickListener);

		RelativeLayout btn_service = (RelativeLayout) findViewById(R.id.btn_service);
		btn_service.setOnClickListener(btnClickListener);

		// 设置home界面的"我的"图标
		ivMine = (ImageView) findViewById(R.id.img_tabbar_mine);

		userFeedbackInfo = UserData.getInstance().getUser_feedback_info();
		if (userFeedbackInfo != null) {
			if (userFeedbackInfo.isHaveNew) {
				ivMine.setImageResource(R.drawable.btn_icon_mine_have_new);
			} else {
				ivMine.setImageResource(R.drawable.btn_icon_mine);
			}
		}

		RelativeLayout btn_mine = (RelativeLayout) findViewById(R.id.btn_mine);
		btn_mine.setOnClickListener(btnClickListener);

		edit_search_input = (EditText) findViewById(R.id.edittext_poi_search);
		edit_search_input.setFocusable(false);
		edit_search_input.setFocusableInTouchMode(false);

		edit_search_input.setOnClickListener(btnClickListener);

		btn_voice = (ImageButton) findViewById(R.id.btn_voice_search);
		btn_voice.setOnClickListener(btnClickListener);

		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setVisibility(View.GONE);

		btn_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera target is stored in integer micro-degrees (degrees × 1E6, so
				// 39.9157031 becomes 39915703) before its distance to the current fix is measured.
				SLatLng sLatLng = new SLatLng((int) (aMap.getCameraPosition().target.latitude*1E6),(int)(aMap.getCameraPosition().target.longitude*1E6));
				// Under 10000 the camera animates to the saved location at the current zoom;
				// farther away it jumps there at one below maximum zoom.
				if (CommonUtils.distanceBetween( sLatLng.GetBaiduLatLng(), CommonData.getInstance().getLocalLoc().GetBaiduLatLng()) < 10000) {
					aMap.animateCamera(CameraUpdateFactory
							.changeLatLng(UserData.getInstance()
									.getLastLocation().GetAMapLatLng()));
				} else {
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(UserData
							.getInstance().getLastLocation().GetAMapLatLng(),
							aMap.getMaxZoomLevel() - 1));
				}

				// Waits 500 ms for the camera move, then restarts the 300 ms debounce, so the
				// centre is reported about 800 ms after the tap.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(lookatRunnable);
						handler.postDelayed(lookatRunnable, 300);
					}
				}, 500);
			}
		});

		// An animated marker is added first, then the field is reassigned to a flat static marker
		// at the last saved location; location fixes move only that second one.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_location));
		marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.icons(giflist).period(50));
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(UserData.getInstance().getLastLocation()
				.GetAMapLatLng());
		markerOption.draggable(false); // 设置Marker不可拖动
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.icon_location)));
		markerOption.setFlat(true);
		marker = aMap.addMarker(markerOption);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (resultCode) {
		case RESULT_OK:
			userFeedbackInfo = UserData.getInstance().getUser_feedback_info();
			if (userFeedbackInfo != null) {
				if (userFeedbackInfo.isHaveNew) {
					ivMine.setImageResource(R.drawable.btn_icon_mine_have_new);
				} else {
					ivMine.setImageResource(R.drawable.btn_icon_mine);
				}
			}
			break;
		}
	}

	/**
	 * Returns at once when the GPS provider is on; if that check throws, it falls through and
	 * shows the dialog, whose settings button opens the system location settings.
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		View.OnClickListener rightListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				HomeActivity.this.startActivityForResult(intent, 0);
				DialogUtils.dismissDialog();
			}
		};
		DialogUtils.showDialog(this, getString(R.string.dialog_title_open_gps),
				getString(R.string.dialog_content_open_gps),
				getString(R.string.app_setting),
				getString(R.string.app_skip), rightListener, null);
	}

	/**
	 * Only sets mGPSOpen to true.
	 */
	private void getLocation() {
		if (!mGPSOpen) {
			mGPSOpen = true;
		}

	}

	/**
	 * Reads a POI from the intent's data URI; a missing URI, a parse exception or a null result
	 * ends without effect.
	 */
	private void onLaunchFromNotication(Intent intent) {
		if (intent == null)
			return;
		Uri scheme_uri = intent.getData();
		if (scheme_uri == null)
			return;

		SPoiInfo noti_item = null;
		LOG.d("on Launch From Notification " + scheme_uri.toString());
		try {
			noti_item = CommonUtils.getPoiItemFromScheme(scheme_uri.toString());
		} catch (Exception e) {
			noti_item = null;
		}
		if (noti_item == null) {
			return;
		}
		shared_poi_item = noti_item;
		long_click_item = shared_poi_item;
		// Clearing all callbacks also cancels a pending lookatRunnable; the popup is posted 500 ms
		// later so the map has time to lay out.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				addPoiOverlay(long_click_item, 1);
			}
		}, 500);

		// A POI of type 1 is also sent to navigation straight away.
		if (shared_poi_item.getePoiType() == 1) {
			sendPoiToNavi(shared_poi_item, 1);
		}
	}

	/**
	 * Centres the camera on the POI at one below maximum zoom and shows the popup marker.
	 */
	private void addPoiOverlay(SPoiInfo poiItem, int focus) {
		if (mapView != null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(poiItem
					.getSlatlng().GetAMapLatLng(), aMap.getMaxZoomLevel() - 1));
			showPopupMarker(poiItem);
		}
	}

	public void initSearchApi() {
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

	}

	/**
	 * Only item 0 (traffic) is handled; its state is applied to the map and saved under
	 * SETTING_TRAFFIC, which onResume and setupView read back.
	 */
	@Override
	public void onMultiChoiceItems(int whichButton, boolean isChecked) {
		if (mapView == null) {
			return;
		}
		if (whichButton == 0) {
			aMap.setTrafficEnabled(isChecked);
			NaviAsstApp.mPref.edit().putBoolean("SETTING_TRAFFIC", isChecked)
					.commit();
		}
		mapView.postInvalidate();
	}

	@Override
	public void receiveExMode() {
		handler.removeCallbacks(lookatRunnable);
		handler.postDelayed(lookatRunnable, 300);
	}

	/**
	 * Compares the truncated zoom with the map's limits: with a minimum of 3, a zoom of 3.4
	 * becomes 3 and disables zoom-out; a value strictly between the limits enables both buttons.
	 */
	private void setZoomBtnState(int zoomLevel) {
		if (zoomLevel <= aMap.getMinZoomLevel()) {
			btn_zoom_down.setEnabled(false);
			btn_zoom_up.setEnabled(true);
		} else if (zoomLevel >= aMap.getMaxZoomLevel()) {
			btn_zoom_down.setEnabled(true);
			btn_zoom_up.setEnabled(false);
		} else {
			btn_zoom_down.setEnabled(true);
			btn_zoom_up.setEnabled(true);
		}
	}

	private void clearPopupMarker() {
		if (mPopupMarker != null) {
			mPopupMarker.clear();
		}
	}

	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Reuses one dialog instance and resets its style and message on every call.
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * Shows the progress dialog and starts an asynchronous walking route query;
	 * onWalkRouteSearched dismisses the dialog.
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
	}


	/**
	 * A popup broadcast whose "type" extra is 0, or missing, shows the popup again for
	 * long_click_item.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MapPopupMarker.POPUPMARKER_ACTION)) { 
				// 收到广播后获取广播中数据
				int signal = intent.getIntExtra("type", 0);
				if (signal == 0) {
					showPopupMarker(long_click_item);
				}
			}
		}
	};

	/**
	 * The marker and both click listeners act on long_click_item, so callers set that field before
	 * calling.
	 */
	private void showPopupMarker(SPoiInfo current_poi_item) {
		if (mPopupMarker == null) {
			return;
		}
		mPopupMarker.addMarkerToMap(long_click_item);

			mPopupMarker.setButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(HomeActivity.this,"destfromviewcontroller"); 
					onSendAction(long_click_item);
				}
			}, false);
			mPopupMarker.setOnNameClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail(long_click_item);
				}
			});
	}

	/**
	 * Only destination types 0 and 1 (or lower) are forwarded; higher types are ignored.
	 */
	public void sendPoiToNavi(SPoiInfo poiItem, int dest_type) {
		if (dest_type <= 1) {
			sendToNavi(poiItem, dest_type);
		}
	}

	public void onSendAction(SPoiInfo selectedPoi) {
		sendPoiToNavi(selectedPoi, 1);
	}

	/**
	 * Uses the camera target as the search centre and caches it in centrePoint; without a map it
	 * falls back to the current fix in CommonData.
	 */
	public SLatLng poiSearchCenter() {
		if (aMap != null) {
			centrePoint = new SLatLng(aMap.getCameraPosition().target);
			return centrePoint;
		}
		return CommonData.getInstance().getLocalLoc();
	}

	@Override
	protected void onPause() {
		// Saves user data before the map pauses, so the last location survives if the process is
		// killed.
		UserData.getInstance().saveToPreference();
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			boolean mapTraffic, mapSatellite;
			mapTraffic = NaviAsstApp.mPref.getBoolean("SETTING_TRAFFIC", true);
			mapSatellite = NaviAsstApp.mPref.getBoolean("SETTING_SATELLITE", false);
			aMap.setTrafficEnabled(mapTraffic);
		}
		mapView.onResume();
		// The destination is consumed once: clearing it after goNavi stops a later resume from
		// planning the same route again.
		if (CommonData.getInstance().getdest() != null) {
			goNavi();
			CommonData.getInstance().setdest(null);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 10000 ms exit; for example, a press 4000 ms after the warning
		// gives diff 4000, so the app cancels POI sync, stops the TMC timer and service and the
		// WiFi service, then finishes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {
				long diff_millseconds = System.currentTimeMillis() - lastExitTime;
				LOG.d("Exit Navi Asset " + diff_millseconds + " "
						+ System.currentTimeMillis() + " " + lastExitTime);
				if (diff_millseconds < 10000) {
					NaviAsstApp.app.cancelSyncPoi();
					TMCService.StopTimer();
					Intent it = new Intent(
							"com.solritro.citroen.service.TMCService")
							.setPackage("com.solritro.citroen");
					if (TMCActivity.isServiceRunning(NaviAsstApp.mContext,
							"com.solritro.citroen.service.TMCService")) {
						stopService(it);
					}
					FunctionUtils.sendMsg2WiFiService(
							getApplicationContext(), 4, null);
					FunctionUtils.stopWiFiService(NaviAsstApp.mContext);
					finish();
				} else {
					ToastUtil.showToast("再按一次退出", Toast.LENGTH_LONG);
					lastExitTime = System.currentTimeMillis();
				}
				return true;
			}
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDetail(SPoiInfo poiItem) {
		Intent myIntent = new Intent(HomeActivity.this, PoiDetailActivity.class);
		CommonData.getInstance(). setPoiinfo(poiItem);
		startActivity(myIntent);
	}

	/**
	 * Switches the "mine" tab icon to its "has new" image when a feedback-update broadcast
	 * arrives.
	 */
	class FeedbackHaveNewReceiver extends BroadcastReceiver {
		public final String TAG = "Feedback";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "收到广播1");
			String action = intent.getAction();
			if (action.equals(ACTION_UPDATEFEEDBACK)) {
				Log.e(TAG, "收到广播2");
				ivMine.setImageResource(R.drawable.btn_icon_mine_have_new);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

	}

	/**
	 * Only errorCode 0 is handled; other codes just close the dialog. The first path is drawn
	 * after any previous overlay is removed, the camera zooms to fit it, and the stop button is
	 * shown.
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		dissmissProgressDialog();
		if (errorCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
					walkRouteResult = result;
					WalkPath walkPath =walkRouteResult.getPaths().get(0);
					if(walkRouteOverlay!=null){
						walkRouteOverlay.removeFromMap();
					}
					walkRouteOverlay = new WalkRouteOverlay(
							HomeActivity.this, aMap, walkPath,
							walkRouteResult.getStartPos(),
							walkRouteResult.getTargetPos());

					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();
					btn_stopoffline_navi.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "算路失败，请重置算路信息！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Receives Baidu fixes every 10 s; a good fix updates CommonData and the saved location,
	 * centres the camera on the first fix only, and moves the location marker.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location == null || mapView == null) {
				return;
			}
			if(location != null ){
				Loc_flag  =true;
			}

			// Baidu location types of 162 and above, and 62, 63 and 67, are failures: the flag is
			// cleared and a toast is shown on every such callback, which can happen every 10 s.
			if (location.getLocType() >= 162 || location.getLocType() == 62
					|| location.getLocType() == 63 || location.getLocType() == 67){
				Loc_flag = false;
				ToastUtil.showToast("GPS定位失败", Toast.LENGTH_LONG);
			}
			else {
					CommonData.getInstance().setmBDLocation(location);
					SLatLng sLatLng = new SLatLng(location.getLatitude(),
							location.getLongitude());
					CommonData.getInstance().setLocalLoc(sLatLng);
					if (CommonData.getInstance().getLocalLoc() != null) {
						// Saving the fix lets setupView and the location button start from it on
						// the next launch.
						UserData.getInstance().saveLastLocation(sLatLng);
						CommonData.getInstance().setCentrePoint(sLatLng);
						if (!bFirstFix) {
							bFirstFix = true;
							if (location != null) {
								aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
										CommonData.getInstance().getLocalLoc().GetAMapLatLng(),
										aMap.getMaxZoomLevel() - 1));
							} 
						}
						marker.setPosition(CommonData.getInstance().getLocalLoc().GetAMapLatLng());
				    }
			   }
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Static flag shared across the app: true after each good fix, false after a failed one.
	 */
	public static boolean Loc_flag=false;

	
	@Override
	public void onGetPoiResult(PoiResult result) {

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	/**
	 * Puts the formatted address on long_click_item and shows it in the popup; rCode is not
	 * checked, only whether a result was returned.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		String addressName = "";
		if (result != null) {
			addressName=result.getRegeocodeAddress().getFormatAddress();
			long_click_item.setAddress(addressName);
			addPoiOverlay(long_click_item, 0);

		}

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

}
