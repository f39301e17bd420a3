/*
 * Draws a route on the map as one stroked line. Each draw projects every stored GeoPoint to screen
 * pixels through the MapView's current projection, joins them into a single Path, and strokes it
 * with rounded corners in the path color.
 */
package com.solritro.citroen.view;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;

public class RouteOverlay extends Overlay {
	/**
	 * Kept as passed to the constructor. draw reads its length, so it must not be null; an empty
	 * array draws an empty path.
	 */
	private GeoPoint[] routePoints = null;

	public RouteOverlay(GeoPoint[] pts) {
		routePoints = pts;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		Paint routePaint = new Paint();
		PathEffect effect = new CornerPathEffect(6); // 拐角圆滑半径，数值越大越平滑
		routePaint.setPathEffect(effect);
		routePaint.setAntiAlias(true);
		routePaint.setSubpixelText(true);
		routePaint.setColor(NaviAsstApp.mContext.getResources().getColor(R.color.path_color)); // 路径颜色

		routePaint.setStrokeWidth(6); // 路径粗细
		routePaint.setStyle(Paint.Style.STROKE);

		Path routePath = new Path();
		for (int i = 0; i < routePoints.length; i++) {
			Point screenPnts = new Point();
			// Points are projected on every draw, so the line follows panning and zooming.
			mapView.getProjection().toPixels(routePoints[i], screenPnts);
			// The first point starts the path and each later point adds a straight segment, so
			// three points give two joined segments.
			if (i == 0) {
				routePath.moveTo(screenPnts.x, screenPnts.y); // 起点
			} else {
				routePath.lineTo(screenPnts.x, screenPnts.y); // 连接后续的路径
			}
		}
		canvas.drawPath(routePath, routePaint);
	}
}
