/*
 * Unit checks for standalone widgets and adapters: the car-model and POI-category lists, the
 * review row with its stars, date and hidden price, the table cell's toggle callback, the wheel's
 * drag, change, scroll and click events, and the content dialog's height. Only the dialog test
 * needs an activity; the others use the application context. A shared events list collects what
 * listeners report, so a test can compare the exact order.
 */
package com.solritro.citroen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.model.Review;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SpareWidgetsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new test instance for each test, so events starts empty every time.
	 */
	private final List<String> events = new ArrayList<String>();

	@Test
	public void carModelRowsFollowTheGivenList() {
		CarModelGuideListAdapter adapter = new CarModelGuideListAdapter(context);
		ArrayList<CarTypeInfo> list = new ArrayList<CarTypeInfo>();
		list.add(new CarTypeInfo());
		list.get(0).carType = "轿车 A 型";
		adapter.refresh(list);
		list.add(new CarTypeInfo());
		// The count of 2 includes the element added after refresh, so the test expects the adapter
		// to read the same list object it was given.
		assertEquals(2, adapter.getCount());
		assertEquals("轿车 A 型", text(adapter.getView(0, null, null), R.id.tv_title));
	}

	@Test
	public void poiCategoryRowsShowIconAndTitleOnly() {
		PoiCategoryAdapter adapter = new PoiCategoryAdapter(context, new int[] { R.drawable.ic_category_food, R.drawable.ic_category_more },
				new int[] { R.string.search_nearby, R.string.search_more });
		View row = adapter.getView(1, null, null);
		assertEquals(2, adapter.getCount());
		assertEquals("更多", text(row, R.id.txt_poi_title));
		assertEquals(View.GONE, row.findViewById(R.id.txt_poi_address).getVisibility());
		assertEquals(R.drawable.ic_category_more, shadowOf(((ImageView) row.findViewById(R.id.img_marker)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reviewRowsShowScoreAsStarsAndHideNoPrice() {
		Calendar lastYear = Calendar.getInstance();
		lastYear.set(2014, Calendar.MARCH, 5, 18, 30);
		ReviewListAdapter adapter = new ReviewListAdapter(context);
		// Price 80 and score 45; the expected 4.5 stars is the score divided by ten.
		adapter.refresh(Arrays.asList(new Review("阿明", 80, 45, "好吃", lastYear.getTime())));
		adapter.addItem(new Review("小李", 0, 30, "一般", new Date()));
		View row = adapter.getView(0, null, null);
		assertEquals("阿明", text(row, R.id.txt_username));
		assertEquals("人均:￥80", text(row, R.id.text2_value));
		assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.rate_score)).getRating(), 0.01f);
		// A review from an earlier year is expected as yyyy-MM-dd HH:mm.
		assertEquals("2014-03-05 18:30", text(row, R.id.txt_timestamp));
		// Row 1 reuses row 0's view, so the hidden price row shows the bind clears what row 0 left
		// when the price is 0.
		row = adapter.getView(1, row, null);
		assertEquals(View.GONE, row.findViewById(R.id.text2_value).getVisibility());
		// A review dated now shows a 5-character timestamp, shorter than the full form above.
		assertEquals(5, text(row, R.id.txt_timestamp).length());
	}

	@Test
	public void tableCellShowsTitleAndReportsItsToggle() {
		UITableViewCell cell = new UITableViewCell(context, R.drawable.ic_history, R.string.layer_traffic, null);
		assertEquals("实时路况", cell.getTitleView().getText().toString());
		View toggle = cell.findViewById(R.id.toggle_btn);
		assertEquals(View.GONE, toggle.getVisibility());
		cell.setCheckBoxEnable(true, new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				events.add(button.getTag() + " " + checked);
			}
		}, 7);
		// The tag 7 given with the listener comes back on the button, and turning the toggle on
		// fires the listener exactly once with true.
		cell.setToggleButtonState(true);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertEquals(Arrays.asList("7 true"), events);
		// A null title hides the title view.
		assertEquals(View.GONE, new UITableViewCell(context, R.drawable.ic_history, null, null).getTitleView().getVisibility());
	}

	@Test
	public void wheelDragsItemByItemAndReportsTaps() {
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(new WheelAdapter() {
			public int getItemsCount() {
				return 10;
			}

			public String getItem(int index) {
				return "第" + index + "项";
			}

			public int getMaximumLength() {
				return 4;
			}
		});
		Recorder recorder = new Recorder();
		wheel.addChangingListener(recorder);
		wheel.addScrollingListener(recorder);
		wheel.addClickingListener(recorder);
		// Measured with unspecified specs, the wheel picks its own size; the row maths below
		// treats one fifth of its height as one row.
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		float item = wheel.getHeight() / 5f;
		float middle = wheel.getHeight() / 2f;
		// two and a bit items up: the third item comes to the middle
		touch(wheel, MotionEvent.ACTION_DOWN, middle);
		touch(wheel, MotionEvent.ACTION_MOVE, middle - item);
		touch(wheel, MotionEvent.ACTION_MOVE, middle - 2.3f * item);
		touch(wheel, MotionEvent.ACTION_UP, middle - 2.3f * item);
		assertEquals(2, wheel.getCurrentItem());
		// a tap on the row below the middle
		touch(wheel, MotionEvent.ACTION_DOWN, middle + item);
		touch(wheel, MotionEvent.ACTION_UP, middle + item);
		// 10 is past the last index (9) of the ten items, and the expected events show it adds no
		// change event.
		wheel.setCurrentItem(10);
		// Scroll start and end wrap only the drag; the tap adds just its click.
		assertEquals(Arrays.asList("start", "0>1", "1>2", "end", "click 3"), events);
	}

	/** A content dialog is as tall as its content laid out at the dialog's width needs (a picture that keeps its shape), not as if measured at no width. */
	@Test
	public void viewDialogIsSizedToItsContentAtTheDialogWidth() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LinearLayout content = new LinearLayout(activity);
		ImageView picture = new ImageView(activity);
		// With adjustViewBounds, the 400×200 bitmap's height follows the width the picture gets
		// (half of it), so a measure at no width would give height 0.
		picture.setAdjustViewBounds(true);
		picture.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		content.addView(picture);
		DialogUtils.showViewDialog(activity, "提示", content);
		ShadowLooper.idleMainLooper();
		assertTrue(picture.getHeight() > 0);
		// The dialog's content area must match the picture's height to within 4 px.
		assertEquals(picture.getHeight(), ShadowDialog.getLatestDialog().findViewById(R.id.contentView).getHeight(), 4);
	}

	/**
	 * Records each wheel callback as a string in events: "old>new" for a change, "start" and "end"
	 * for scrolling, "click i" for a tap.
	 */
	private class Recorder implements OnWheelChangedListener, OnWheelScrollListener, OnWheelClickedListener {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			events.add(oldValue + ">" + newValue);
		}

		public void onScrollingStarted(WheelView wheel) {
			events.add("start");
		}

		public void onScrollingFinished(WheelView wheel) {
			events.add("end");
		}

		public void onItemClicked(WheelView wheel, int itemIndex) {
			events.add("click " + itemIndex);
		}
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and x is the view's centre, so only y decides
		// which row is hit.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
