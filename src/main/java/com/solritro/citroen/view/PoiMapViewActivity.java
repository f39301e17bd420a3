/*
 * Shows one point of interest, read from the shared CommonData instance, on an AMap map view, with
 * the camera placed on it two levels below the maximum zoom. The zoom buttons and the location
 * button share one click listener. The map's camera callbacks keep the zoom buttons' enabled state
 * in step with the camera. They also reset a 300 ms timer, so the POI position and the current
 * whole-number zoom go to NaviAsstApp.getAPI().setMapCenter only after the camera stops moving.
 * 500 ms after the map loads, the popup marker and the location markers are added; the popup's
 * button sends the POI with send type 1. All delayed work is posted on one Handler, which
 * onDestroy empties before the MapView is destroyed.
 */
package com.solritro.citroen.view;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.MapPopupMarker;

import java.util.ArrayList;

/**
 * 显示Poi的地图
 * 
 */
public class PoiMapViewActivity extends BaseMapActivity {

	private ImageButton btn_back;
	private Button btn_location;
	private Button btn_zoom_down;
	private Button btn_zoom_up;
	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	private UiSettings mUiSettings;
	private TextView txtTitleView;

	// 地图的Popup Marker
	private MapPopupMarker mPopupMarker = null;

	/**
	 * Read once in onCreate and used by the camera move, the popup marker, the centre update and
	 * the send, so it must be non-null when onCreate runs.
	 */
	private SPoiInfo current_poi_item = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. Every
	 * delayed task goes through it, so onDestroy can cancel them all with a single call.
	 */
	private Handler handler = new Handler();
	private boolean bMapMoved = false;
	private Point lastClickPoint = null;
	final private float xtolerance = 10;
	final private float ytolerance = 10;
	private int nmarkHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_poi_map);
		// Must run after setContentView because it looks views up in that layout. It also binds
		// the zoom buttons before any camera callback can call setZoomBtnState on them.
		setupNavigationBar();

		current_poi_item = CommonData.getInstance().getPoiinfo();

		mapView = (MapView) findViewById(R.id.mapView);
		// Passes the saved state to the MapView before the map object is requested. The later
		// resume, pause and destroy calls mirror the activity lifecycle the same way.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// Fills aMap, which the UI settings and camera move below dereference.
		init();

		// The built-in zoom and location controls are turned off because this activity's own
		// buttons do those jobs. Rotation and the compass are disabled too.
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);

		// The move is immediate, with no animation. For example, if the maximum zoom level is 19,
		// the POI is shown at zoom 17.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current_poi_item
				.GetAMapPoiInfoFromAPI(), aMap.getMaxZoomLevel() - 2));

		// Created now but put on the map only in addPoiOverlay, once the map has loaded.
		mPopupMarker = new MapPopupMarker(this, aMap);

		// Schedules a first centre update even if the camera never moves.
		setLookAt();

		// 设置地图移动、地图缩放的监听
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				handler.removeCallbacks(lookatRunnable);// 当移动地图时先清除掉之前在执行的handler中的代码段
				handler.postDelayed(lookatRunnable, 300);// 延时再获取，防止用户还没停下就调方法显得频繁而缓慢
			}

			@Override
			public void onCameraChange(CameraPosition position) {
				// The zoom is cut to an int, so 3.7 becomes 3 and the zoom-out button is disabled.
				setZoomBtnState((int)aMap.getCameraPosition().zoom);
			}
		});

		// 设置地图加载完毕的监听
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// Markers are added 500 ms after the load callback, not inside it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						addPoiOverlay();
					}
				}, 500);
			}
		});
	}

	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	private void setupNavigationBar() {
		this.btn_back = (ImageButton) this.findViewById(R.id.btn_navibar_left);
		this.btn_back.setVisibility(View.VISIBLE);
		this.btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This right-hand button gets the detail label, but its click only closes the activity
		// through popupToRootView.
		Button btnCloseSearch = (Button) this
				.findViewById(R.id.btn_navibar_right);
		btnCloseSearch.setVisibility(View.VISIBLE);
		btnCloseSearch.setText(CommonUtils
				.getStringByResId(R.string.navibar_btn_detail));
		btnCloseSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupToRootView();
			}
		});

		this.txtTitleView = (TextView) this.findViewById(R.id.txt_navibar_title);
		this.txtTitleView.setText(CommonUtils
				.getStringByResId(R.string.title_poi_detail));

		btn_zoom_up = (Button) this.findViewById(R.id.img_btn_zoom_up);
		btn_zoom_down = (Button) this.findViewById(R.id.img_btn_zoom_down);
		btn_zoom_down.setOnClickListener(btnClickListener);
		btn_zoom_up.setOnClickListener(btnClickListener);

		btn_location = (Button) this.findViewById(R.id.btn_location);
		btn_location.setOnClickListener(btnClickListener);
	}

	/**
	 * The limits are 3 and 20. At 3 or below only zoom-in stays enabled, at 20 or above only
	 * zoom-out does, and at any level in between, such as 12, both are enabled.
	 */
	private void setZoomBtnState(int zoomLevel) {
		if (zoomLevel <= 3) {
			btn_zoom_down.setEnabled(false);
			btn_zoom_up.setEnabled(true);
		} else if (zoomLevel >= 20) {
			btn_zoom_down.setEnabled(true);
			btn_zoom_up.setEnabled(false);
		} else {
			btn_zoom_down.setEnabled(true);
			btn_zoom_up.setEnabled(true);
		}
	}
	
	public void popupToRootView() {
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_location:
				// changeLatLng moves only the target, so the camera glides to CommonData's local
				// location and keeps the current zoom.
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(CommonData
						.getInstance().getLocalLoc().GetAMapLatLng()));
				break;
			case R.id.img_btn_zoom_up:
				// The zoom step is applied at once, but the button state is read back 300 ms later
				// instead of straight away.
				aMap.moveCamera(CameraUpdateFactory.zoomIn());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setZoomBtnState((int) aMap.getCameraPosition().zoom);
					}
				}, 300);
				break;
			case R.id.img_btn_zoom_down:
				aMap.moveCamera(CameraUpdateFactory.zoomOut());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setZoomBtnState((int) aMap.getCameraPosition().zoom);
					}
				}, 300);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends the POI's own coordinate, not the camera target, together with the truncated zoom. Any
	 * exception from the call is printed and swallowed, and nothing is sent once mapView is null.
	 */
	private Runnable lookatRunnable = new Runnable() {
		@Override
		public void run() {
			if (mapView != null) {
				try {
					NaviAsstApp.getAPI().setMapCenter(
							current_poi_item.getSlatlng(),
							(int) aMap.getCameraPosition().zoom);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public void setLookAt() {
		// Removing the task before posting merges calls made within 300 ms into a single run.
		handler.removeCallbacks(lookatRunnable);
		handler.postDelayed(lookatRunnable, 300);
	}
	
	public SLatLng poiSearchCenter() {
		// Returns the local location until aMap has been set, and the POI's coordinate after that.
		return this.aMap == null ? CommonData.getInstance().getLocalLoc()
				: this.current_poi_item.getSlatlng();
	}
	
	/**
	 * 添加用于显示的标签
	 * */
	private void addPoiOverlay() {
		// 设置poi图标点击事件
		showPopupMarker();

		// 添加标签
		final ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		// A one-frame icon list, anchored at its centre, with a 50 ms frame period.
		giflist.add(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_location));
		marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(
				giflist).period(50));

		// 添加车标
		MarkerOptions markerOption = new MarkerOptions();
		// The second marker sits at the user's last stored location, flat and not draggable; its
		// reference replaces the first one in marker.
		markerOption.position(UserData.getInstance().getLastLocation()
				.GetAMapLatLng());
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(this.getResources(),
						R.drawable.icon_location)));
		markerOption.setFlat(true);
		marker = aMap.addMarker(markerOption);
	}

	/**
	 * 发送到导航仪
	 * */
	public void sendPoiToNavi(int sendType) {
		// Send types of 1 or below are passed to the inherited sendToNavi; larger values are
		// ignored.
		if (sendType <= 1) {
			sendToNavi(current_poi_item, sendType);
		}
	}
	
	public void onSendAction() {
		sendPoiToNavi(1);
	}
	
	/**
	 * 显示地图上POI的弹出窗口
	 **/
	private void showPopupMarker() {
		if (this.mPopupMarker != null) {
			// Puts the POI popup on the map; its button triggers onSendAction, which is send type
			// 1.
			mPopupMarker.addMarkerToMap(this.current_poi_item);
			mPopupMarker.setButtonClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSendAction();
				}
			}, false);
		}
	}

	/**
	 * 清空地图上POI的弹出窗口
	 **/
	private void clearPopupMarker() {
		if (this.mPopupMarker != null) {
			this.mPopupMarker = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending overlay, zoom and centre updates are dropped, so none runs on a destroyed map.
		handler.removeCallbacksAndMessages(null);
		if (mapView != null) {
			// The map view is destroyed before super.onDestroy, once the handler has been emptied.
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (mapView != null) {
			// Resume is forwarded to the map before super.onResume, and in the same way pause is
			// forwarded before super.onPause.
			mapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}
	
}
