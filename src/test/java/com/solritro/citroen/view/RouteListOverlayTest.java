/*
 * Exercises two view pieces under Robolectric: the expandable route-scheme list with a pinned
 * header, and the two map overlays that draw a route. The list test builds two groups of two steps
 * each. It checks the group and child views the adapter inflates and the header state codes before
 * and after expanding, then lays the list out and reads the pinned header. The overlay test
 * projects three GeoPoints through the MapView and compares every drawn path point and paint with
 * those pixels. Legacy graphics mode lets the canvas and path shadows record drawn paths and their
 * points.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.solritro.citroen.R;
import com.solritro.citroen.widget.RouteExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RouteListOverlayTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void routeSchemesListWithPinnedHeader() {
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		// Group g's distance is (g+3)+".2公里", so group 0 shows 3.2公里 and group 1 shows 4.2公里; the
		// pinned header check at the end relies on group 0's value.
		for (int g = 0; g < 2; g++) {
			groups.add(map("g", "1路 → 2路", "distance", (g + 3) + ".2公里"));
			List<Map<String, String>> steps = new ArrayList<Map<String, String>>();
			steps.add(map("content", "步行200米", "type", "0"));
			steps.add(map("content", "乘坐1路", "type", "1"));
			children.add(steps);
		}
		RouteExpandListView list = new RouteExpandListView(context);
		// Group rows bind the keys "g" and "distance" to tv_title and tv_content, and child rows
		// bind only "content". The assertions below expect tv_no and the type icons to be filled
		// by the adapter from the position and the "type" value.
		RouteExpandListAdapter adapter = new RouteExpandListAdapter(context, list, groups, R.layout.list_row_bus_scheme,
				new String[] { "g", "distance" }, new int[] { R.id.tv_title, R.id.tv_content }, children,
				R.layout.layout_bus_child, new String[] { "content" }, new int[] { R.id.tv_content });
		list.setAdapter(adapter);
		View header = LayoutInflater.from(context).inflate(R.layout.list_row_bus_scheme, null);
		list.setHeaderView(header);

		// Group position 1 is expected to read "方案2", one more than the position.
		View group = adapter.getGroupView(1, false, null, list);
		assertEquals("方案2", text(group, R.id.tv_no));
		assertEquals(R.drawable.icon_expand_down, icon(group, R.id.img_expand));
		// Step type "0" is expected to give the walk icon and "1" the bus icon; child 1 is
		// requested as the last child.
		assertEquals(R.drawable.icon_walk, icon(adapter.getChildView(0, 0, false, null, list), R.id.iv_type));
		assertEquals(R.drawable.icon_bus, icon(adapter.getChildView(0, 1, true, null, list), R.id.iv_type));
		// State 0 while group 0 is collapsed; after expandGroup, 1 for the group row itself (child
		// -1) and 2 for child 1, the last of its two steps.
		assertEquals(0, adapter.getExpandHeaderState(0, -1));
		list.expandGroup(0);
		assertEquals(1, adapter.getExpandHeaderState(0, -1));
		assertEquals(2, adapter.getExpandHeaderState(0, 1));

		// laid out with group 0 open, its header is pinned
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// The header is checked only after measure and layout; the assertions expect it to be
		// bound to group 0, the open group at the top.
		list.layout(0, 0, 480, 800);
		assertEquals("方案1", text(header, R.id.tv_no));
		assertEquals("3.2公里", text(header, R.id.tv_content));
	}

	@Test
	public void overlaysDrawTheRouteAndItsPointsWhereTheMapProjectsThem() {
		MapView map = new MapView(context);
		map.layout(0, 0, 400, 400);
		GeoPoint[] points = { new GeoPoint(39909230, 116397428), new GeoPoint(39950000, 116450000), new GeoPoint(39900000, 116500000) };
		Point[] pixels = new Point[3];
		// Expected pixels come from the MapView's own projection, so the checks hold whatever zoom
		// and centre the map starts with.
		for (int i = 0; i < 3; i++)
			pixels[i] = map.getProjection().toPixels(points[i], null);
		int pathColor = context.getResources().getColor(R.color.path_color);

		Canvas canvas = new Canvas();
		new RouteOverlay(points).draw(canvas, map, false);
		ShadowCanvas drawn = shadowOf(canvas);
		// RouteOverlay is expected to draw exactly one path: a moveTo to the first point, then a
		// lineTo for each later point, stroked in path_color.
		assertEquals(1, drawn.getPathPaintHistoryCount());
		List<ShadowPath.Point> line = shadowOf(drawn.getDrawnPath(0)).getPoints();
		assertEquals(3, line.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 0 ? ShadowPath.Point.Type.MOVE_TO : ShadowPath.Point.Type.LINE_TO, line.get(i).getType());
			// The 0.5 px tolerance absorbs rounding between the integer Point and the float path
			// coordinates.
			assertEquals(pixels[i].x, line.get(i).getX(), 0.5f);
			assertEquals(pixels[i].y, line.get(i).getY(), 0.5f);
		}
		assertPaint(drawn.getDrawnPathPaint(0), pathColor, Paint.Style.STROKE);

		canvas = new Canvas();
		new SectionOverlay(points).draw(canvas, map, false);
		drawn = shadowOf(canvas);
		// SectionOverlay is expected to draw two paths, in order: a white filled one, then the
		// route stroked in path_color.
		assertEquals(2, drawn.getPathPaintHistoryCount());
		assertPaint(drawn.getDrawnPathPaint(0), 0xFFFFFFFF, Paint.Style.FILL);
		assertPaint(drawn.getDrawnPathPaint(1), pathColor, Paint.Style.STROKE);
		// a circle of radius 5 on each point: the second is the northernmost, the third the south-easternmost
		RectF bounds = new RectF();
		drawn.getDrawnPath(0).computeBounds(bounds, true);
		// With circles of radius 5, the left edge is the first point's x minus 5, the top the
		// second point's y minus 5, and the right and bottom edges the third point's x and y plus
		// 5.
		assertEquals(new RectF(pixels[0].x - 5, pixels[1].y - 5, pixels[2].x + 5, pixels[2].y + 5), bounds);
	}

	private static void assertPaint(Paint paint, int color, Paint.Style style) {
		assertEquals(color, paint.getColor());
		assertEquals(style, paint.getStyle());
	}

	/**
	 * Takes alternating keys and values; an odd count would throw ArrayIndexOutOfBoundsException
	 * when reading the value for the last key.
	 */
	private static Map<String, String> map(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int icon(View view, int id) {
		// Returns the resource id that Robolectric's drawable shadow records for the ImageView's
		// drawable; this is how icons are compared with R.drawable ids.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
