// Stands in for AMap's map SDK AMap (not served), the map behind a MapView, without drawing: it
// keeps the camera (centre and zoom, the zoom kept between getMinZoomLevel and getMaxZoomLevel),
// the markers and lines added to it, and the traffic switch. As a map does, it calls the camera
// listener (onCameraChange, then onCameraChangeFinish) on the main thread after each camera move,
// the loaded listener once its MapView is on screen, and draws a marker's info window with the
// InfoWindowAdapter into the MapView, one window at a time.
// Not in the SDK, for tests: longClick and clickMarker deliver a user's long press on the map and
// tap on a marker as the map would; getMarkers and getPolylines list what the map holds.
// showInfoWindow(Marker), hideInfoWindow(Marker), removeMarker and removePolyline are the plumbing
// that Marker and Polyline call; addPolyline is the route overlay's.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		/** true when the click is handled; false lets the map centre on the marker. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		/** The whole info window; null to use getInfoContents. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 20f;

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	// The map opens on Beijing at a city-wide zoom until the app moves it.
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private boolean trafficEnabled;
	private int markerCount;
	private boolean loaded;
	private boolean destroyed;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMapLoadedListener onMapLoadedListener;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindowView;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		changeCamera(update);
	}

	/** The stand-in does not animate: the camera is where it goes at once. */
	public void animateCamera(CameraUpdate update) {
		changeCamera(update);
	}

	private void changeCamera(CameraUpdate update) {
		CameraPosition next = update.apply(camera);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		camera = new CameraPosition(next.target, zoom);
		final CameraPosition position = camera;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || onCameraChangeListener == null)
					return;
				onCameraChangeListener.onCameraChange(position);
				onCameraChangeListener.onCameraChangeFinish(position);
			}
		});
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	/** The stand-in has no location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		markerCount++;
		Marker marker = new Marker(this, "Marker" + markerCount, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** Called by Marker.showInfoWindow: closes any other window and draws this one. */
	public void showInfoWindow(Marker marker) {
		if (infoWindowMarker != null && infoWindowMarker != marker)
			infoWindowMarker.hideInfoWindow();
		removeInfoWindowView();
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null)
				view = infoWindowAdapter.getInfoContents(marker);
		}
		infoWindowMarker = marker;
		infoWindowView = view;
		// With no adapter, or with both adapter views null, no window is drawn here; AMap's map
		// would draw its own default window with the title and snippet.
		if (view != null)
			mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** Called by Marker.hideInfoWindow. */
	public void hideInfoWindow(Marker marker) {
		if (infoWindowMarker == marker) {
			removeInfoWindowView();
			infoWindowMarker = null;
		}
	}

	private void removeInfoWindowView() {
		if (infoWindowView != null) {
			mapView.removeView(infoWindowView);
			infoWindowView = null;
		}
	}

	/** Called by Marker.destroy. */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/** Called by Polyline.remove. */
	public void removePolyline(Polyline polyline) {
		polylines.remove(polyline);
	}

	/** For tests: the user's long press on the map at point. */
	public void longClick(LatLng point) {
		if (onMapLongClickListener != null)
			onMapLongClickListener.onMapLongClick(point);
	}

	/** For tests: the user's tap on marker; unless the listener handles it, the map centres on it. */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker))
			return;
		if (marker.getPosition() != null)
			animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
	}

	/** For tests: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** For tests: the lines on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/** The MapView is on screen: the map reports it has loaded, once. */
	void load() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loaded || destroyed)
					return;
				loaded = true;
				if (onMapLoadedListener != null)
					onMapLoadedListener.onMapLoaded();
			}
		});
	}

	void destroy() {
		destroyed = true;
	}
}
