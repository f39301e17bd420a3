package com.solritro.citroen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖向列出 adapter 的条目，中间一行为当前条目。
 * <p>Dragging moves the current item by one per item height and reports the scroll start and
 * end; a tap reports the item under it. Every change of the current item reaches the changing
 * listeners. The visible items are drawn as plain text, the current one highlighted.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5; // 可见条目数（奇数，当前条目居中）
	private static final int TEXT_SIZE = 18; // 单位：sp
	private static final int ITEM_PADDING = 10; // 每行上下留白。单位：dp
	private static final int ITEM_COLOR = Color.GRAY;
	private static final int CURRENT_ITEM_COLOR = Color.BLACK;

	private WheelAdapter adapter;
	private int currentItem = 0;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private Paint itemPaint;
	private Paint currentItemPaint;
	private int itemPadding;
	private int touchSlop;

	// 拖动状态
	private boolean isScrollingPerformed;
	private float downY;
	private float lastY;
	/**
	 * Held under one item height by doScroll during a drag; a positive value means dragged down.
	 */
	private float scrollingOffset; // dragged distance not yet turned into whole items. 单位：px

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(ITEM_COLOR);
		// A copy of itemPaint, so both share size and alignment and only the colour differs.
		currentItemPaint = new Paint(itemPaint);
		currentItemPaint.setColor(CURRENT_ITEM_COLOR);
		itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING,
				context.getResources().getDisplayMetrics());
		// Scaled to the screen density; a move shorter than this still counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * A new adapter starts at its first item; no change is reported for that.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		// The new adapter may have another maximum length, which onMeasure uses for the width.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indexes outside the adapter's range, or any index without an adapter, are ignored.
	 * Setting another item than the current one tells the changing listeners (old, new).
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, item);
		}
	}

	/**
	 * 行高：文字高度加上下留白
	 */
	private int getItemHeight() {
		Paint.FontMetricsInt fm = itemPaint.getFontMetricsInt();
		// Example: ascent -40, descent 10 and 15 px padding give 50 + 30 = 80 px per row.
		return fm.descent - fm.ascent + itemPadding * 2;
	}

	/**
	 * Wide enough for getMaximumLength() characters, tall enough for VISIBLE_ITEMS rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		// Every character is assumed to be as wide as "0": 4 characters at 10 px plus 2 × 10 px
		// padding give 60 px, plus the view's own padding.
		int width = (int) Math.ceil(itemPaint.measureText("0") * maxLength) + itemPadding * 2
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most spec from the parent override these sizes.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Row k of the visible rows (k = 0 in the middle) shows item currentItem + k, shifted by the
	 * drag not yet turned into items; rows outside the adapter stay empty.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		// The whole column moves with the drag; a positive offset moves it down.
		float centerY = getHeight() / 2f + scrollingOffset;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Puts the baseline so the glyphs are centred vertically on their row.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		int half = VISIBLE_ITEMS / 2;
		// One extra row on each side, so a row sliding in during a drag is already drawn.
		for (int k = -half - 1; k <= half + 1; k++) {
			int index = currentItem + k;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			canvas.drawText(text, centerX, centerY + k * itemHeight + baselineShift,
					k == 0 && scrollingOffset == 0 ? currentItemPaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when disabled or without an adapter, so they never pass to
		// views behind.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag starts only past the touch slop, so small jitter still ends as a tap at
			// ACTION_UP.
			if (!isScrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
				isScrollingPerformed = true;
				notifyScrollingListenersAboutStart();
			}
			if (isScrollingPerformed) {
				scrollingOffset += event.getY() - lastY;
				doScroll();
				invalidate();
			}
			// lastY follows every move, so the distance covered before the slop was crossed is
			// never added to the offset.
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (isScrollingPerformed) {
				finishScrolling();
			} else {
				// 点击：按点击位置算出所在条目
				int row = (int) Math.floor((event.getY() - getHeight() / 2f) / getItemHeight() + 0.5f);
				int item = currentItem + row;
				if (item >= 0 && item < adapter.getItemsCount()) {
					notifyClickListenersAboutClick(item);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel settles the wheel like a release but never reports a click.
			if (isScrollingPerformed) {
				finishScrolling();
			}
			break;
		}
		return true;
	}

	/**
	 * Dragging down by one item height shows the item before; dragging up the item after. At
	 * either end the wheel stops and the extra drag is dropped.
	 */
	private void doScroll() {
		int itemHeight = getItemHeight();
		// The cast truncates toward zero, so the offset left keeps the drag's sign. Example: -130
		// px with 50 px rows gives count -2, target currentItem + 2, and -30 px left.
		int count = (int) (scrollingOffset / itemHeight);
		if (count == 0) {
			return;
		}
		// Dragging down (positive offset) goes to earlier items, hence the minus.
		int target = currentItem - count;
		int last = adapter.getItemsCount() - 1;
		if (target < 0) {
			target = 0;
			// Past either end the offset is dropped, so dragging back moves at once from the end
			// item.
			scrollingOffset = 0;
		} else if (target > last) {
			target = last;
			scrollingOffset = 0;
		} else {
			scrollingOffset -= count * itemHeight;
		}
		// Each whole item crossed during the drag reaches the changing listeners right away, not
		// only at the end.
		setCurrentItem(target);
	}

	/**
	 * The part-item still dragged snaps to the nearest item, then the end is reported.
	 */
	private void finishScrolling() {
		int itemHeight = getItemHeight();
		// More than half an item snaps one further: 30 px down with 50 px rows moves to the item
		// before, while 20 px stays put.
		if (Math.abs(scrollingOffset) > itemHeight / 2f) {
			int target = currentItem - (scrollingOffset > 0 ? 1 : -1);
			if (target >= 0 && target < adapter.getItemsCount()) {
				setCurrentItem(target);
			}
		}
		// Cleared before the end is reported, so listeners see the wheel at rest.
		scrollingOffset = 0;
		isScrollingPerformed = false;
		invalidate();
		notifyScrollingListenersAboutEnd();
	}
}
