/*
 * Marks each route point with a small dot. draw projects every GeoPoint to current screen pixels
 * and adds a radius-5 circle per point to one Path. It then paints that path twice, filled white
 * and then outlined in the path color, so each point shows as a white disc with a colored ring.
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

/**
 * 标志路径中的点overlay
 */
public class SectionOverlay extends Overlay {
	private GeoPoint[] routePoints = null;

	public SectionOverlay(GeoPoint[] pts) {
		routePoints = pts;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		int radius = 5;
		Paint routePaint = new Paint();
		PathEffect effect = new CornerPathEffect(6); // 拐角圆滑半径，数值越大越平滑
		routePaint.setPathEffect(effect);
		routePaint.setAntiAlias(true);
		routePaint.setColor(NaviAsstApp.mContext.getResources().getColor(R.color.white));
		
		// Stroke width matters only for the second, STROKE pass.
		routePaint.setStrokeWidth(2); // 路径粗细
		routePaint.setStyle(Paint.Style.FILL);
		Path routePath = new Path();
		for (int i = 0; i < routePoints.length; i++) {
			Point screenPnts = new Point();
			mapView.getProjection().toPixels(routePoints[i], screenPnts);
			
			routePath.addCircle(screenPnts.x, screenPnts.y, radius, Path.Direction.CCW);
		}
		canvas.drawPath(routePath, routePaint);
		
		// The same Paint and Path are reused. Switching color and style after the first drawPath
		// puts the outline on top of the fill, so this order must stay.
		routePaint.setColor(NaviAsstApp.mContext.getResources().getColor(R.color.path_color));
		routePaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(routePath, routePaint);
	}
}
