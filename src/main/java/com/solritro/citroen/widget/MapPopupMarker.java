/*
 * Drives marker display on one AMap: it adds markers from SPoiInfo data, serves as the map's info
 * window adapter and turns marker clicks into broadcasts with action POPUPMARKER_ACTION. Both
 * addMarkerToMap variants register this object as the info window adapter and click listener
 * before adding, and they reuse one MarkerOptions, so each call overwrites its fields. Only the
 * single-argument variant keeps its marker in selectedMarker, replacing the previous one, and
 * onMarkerClick compares clicks against it. render fills the popup views and stores them in
 * fields, which the listener setters then use.
 */
package com.solritro.citroen.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.solritro.citroen.R;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;

/**
 * Wraps one AMap and acts as its info window adapter and marker click listener, keeping a single
 * selected marker and broadcasting marker clicks.
 */
public class MapPopupMarker implements AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter {

	public static final int POPUPMARKER_ACTION_HOME = 0;
	public static final int POPUPMARKER_ACTION_RESULT = 1;
	/**
	 * Action of every broadcast sent from onMarkerClick; receivers read the int extra "type" and,
	 * for type 1, the extra "id" holding the marker id.
	 */
	public static final String POPUPMARKER_ACTION = "com.solritro.citroen.popupmarker_action";

	private Context mContext = null;
	
	private LayoutInflater mInflater = null;
	private AMap aMap;
	private RelativeLayout mPopupMarkerContainer = null;
	private SPoiInfo mPoiInfo = null;
	private ImageButton mLeftButton = null;
	private ImageButton mRightButton = null;
	private TextView mTitleText = null;
	private TextView mAddressText = null;
	private RelativeLayout mAddressLayout = null;
	private Integer mPoiIndex = 0;
	/**
	 * The one marker placed by addMarkerToMap(SPoiInfo); null until then.
	 */
	private Marker selectedMarker = null;
	/**
	 * Shared builder for both addMarkerToMap variants; it is created once, so values from one call
	 * stay set until the next call overwrites them.
	 */
	private MarkerOptions markerOption;
	/**
	 * Leaves every field null, including mContext, aMap and markerOption, so methods that use them
	 * need the two-argument constructor.
	 */
	public MapPopupMarker(Context context, AttributeSet attrs) {
	}

	public MapPopupMarker(Context context, AMap aMap) {
		mContext = context;
		this.aMap = aMap;
		markerOption=new MarkerOptions();
	}

	/**
	 * Both info window hooks inflate a fresh popup_marker layout and fill it through render, so
	 * the view fields always belong to the latest window built.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout infoWindow = (RelativeLayout) mInflater.inflate(
				R.layout.popup_marker, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * Returns the same full layout as getInfoContents; a non-null view here is used as the whole
	 * window.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout infoWindow = (RelativeLayout) mInflater.inflate(
				R.layout.popup_marker, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// On the same marker a second time, an open window is closed; otherwise a type 0 broadcast
		// is sent. With no selected marker the comparison is false and the else branch runs.
		if (marker.equals(selectedMarker)) {
			if (selectedMarker.isInfoWindowShown()) {
				selectedMarker.hideInfoWindow();
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", 0);
				intent.setAction(POPUPMARKER_ACTION);
				mContext.sendBroadcast(intent);
			}
		} else {
			// Any other marker sends type 1 with its id, including markers from the iconId
			// variant, which are never stored in selectedMarker.
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("id", marker.getId());
			intent.setAction(POPUPMARKER_ACTION);
			mContext.sendBroadcast(intent);
		}
		// Returning false leaves the click unconsumed, so the map's own click handling still runs.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	public void clear(){
		// Only the selected marker is destroyed, and the field keeps its reference.
		if(selectedMarker !=null){
			selectedMarker.destroy();
		}
	}
	
	public void render(Marker marker, View view) {
		// Keeps the views of the window being built in fields so that setButtonClickListener and
		// setOnNameClickListener can reach them; before any render they are null.
		mRightButton = (ImageButton) view.findViewById(R.id.ImageButtonRight);
		mTitleText = (TextView) view.findViewById(R.id.PoiName);
		mAddressText = (TextView) view.findViewById(R.id.PoiAddress);
		mAddressLayout = (RelativeLayout) view
				.findViewById(R.id.LinearLayoutPopup);

		// A null title or snippet is shown as empty text.
		String title = marker.getTitle();
		if (title != null) {
			mTitleText.setText(title);
		} else {
			mTitleText.setText("");
		}
		String address = marker.getSnippet();
		if (address != null) {
			mAddressText.setText(address);
		} else {
			mAddressText.setText("");
		}

	}

	/**
	 * iconId is a drawable resource id; markers added here are not tracked and
	 * clear() does not remove them.
	 */
	public Marker addMarkerToMap(SPoiInfo amappoiinfo, int iconId) {
		// Stores the poi and registers this object again on each call, so the map uses it even if
		// another adapter was set in between.
		mPoiInfo = amappoiinfo;
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		
        markerOption.position(amappoiinfo.GetAMapPoiInfoFromAPI());
        markerOption.title(amappoiinfo.GetAMapPoiInfo().getTitle());
        markerOption.snippet(amappoiinfo.GetAMapPoiInfo().getSnippet());
        markerOption.perspective(true);//这个的作用是开启近大远小的功效
        markerOption.draggable(false);//表示不可以拖动
        markerOption.setFlat(false);//表示是否是扁平的
        // The icon bitmap is decoded from the iconId resource on every call.
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(),iconId)));
        		
		return aMap.addMarker(markerOption);// 在Map上添加marker
	}
	
	public void addMarkerToMap(SPoiInfo amappoiinfo) {
		mPoiInfo = amappoiinfo;
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		
		SLatLng place=amappoiinfo.getSlatlng();
		// A poi without coordinates adds nothing and keeps the current selected marker.
		if(place!=null){
			markerOption.position(place.GetAMapLatLng());
	        markerOption.title(amappoiinfo.getName());
	        markerOption.snippet(amappoiinfo.getAddress());
	        markerOption.perspective(true);
	        markerOption.draggable(false);
	        markerOption.setFlat(false);
	        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.mark_map)));
	        // The old selected marker is destroyed before the new one is added, so at most one
	        // marker from this method is on the map at a time.
	        if (selectedMarker !=null) {
	        	selectedMarker.destroy();
			}
	       
	        selectedMarker= aMap.addMarker(markerOption);
	        // The info window is opened at once, without waiting for a click.
	        selectedMarker.showInfoWindow();
		}
		
	}

	/**
	 * Sets the click listener of the left or the right popup button.
	 */
	public void setButtonClickListener(View.OnClickListener listener,
			boolean bLeftButton) {
		// A null button is skipped silently, so a listener set before render has filled the fields
		// has no effect.
		if (bLeftButton) {
			if (mLeftButton != null) {
				mLeftButton.setOnClickListener(listener);
			}
		} else {
			if (mRightButton != null) {
				mRightButton.setOnClickListener(listener);
			}
		}
	}

	/**
	 * Sets the click listener of the name and address area.
	 */
	public void setOnNameClickListener(View.OnClickListener listener) {
		// mAddressLayout is set only by render, so this needs an info window to have been built
		// first.
		mAddressLayout.setOnClickListener(listener);
	}

}
