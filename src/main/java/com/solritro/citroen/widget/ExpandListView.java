package com.solritro.citroen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 带悬浮分组头的 ExpandableListView：列表顶部固定显示当前分组的头部，
 * 下一分组到达时把它推出去。
 * <p>The adapter says per row what the header does and fills it (ExpandHeaderAdapter); an adapter
 * that does not implement it gets no pinned header.
 */
public class ExpandListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface ExpandHeaderAdapter {
		int EXPAND_HEADER_GONE = 0;
		int EXPAND_HEADER_VISIBLE = 1;
		int EXPAND_HEADER_PUSHED_UP = 2;

		/**
		 * 头部状态，对应列表顶部一行（childPosition 为 -1 表示分组行）
		 * @return 2: 头部被推出, 0: 头部隐藏, 1: 头部显示
		 */
		int getExpandHeaderState(int groupPosition, int childPosition);

		/**
		 * 填充头部内容
		 * @param alpha 0..255, lower while the header is being pushed out
		 */
		void configureExpandHeader(View header, int groupPosition, int childPosition, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private ExpandHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public ExpandListView(Context context) {
		super(context);
		// The list listens to its own scroll to move the header. Setting another scroll listener
		// from outside replaces this one, and the header stops following.
		setOnScrollListener(this);
	}

	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public ExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	/**
	 * The view drawn pinned at the top; usually inflated from the group row's layout.
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView.getLayoutParams() == null) {
			mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// 去掉顶部渐变，否则会盖在头部上
		setFadingEdgeLength(0);
		// A new layout pass lets onMeasure and onLayout size and place the new header.
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Null for other adapters, and configureHeaderView then keeps the header hidden.
		mAdapter = adapter instanceof ExpandHeaderAdapter ? (ExpandHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured and laid out here by hand,
			// and drawn in dispatchDraw.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// The header is placed after every layout, so it is right before any scroll happens.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places and fills the header for the row at the top of the list. While pushed out, the header
	 * sits just above the bottom of the top row, e.g. a 40 px header over a row ending at 30 px is
	 * drawn from -10 px with alpha 191.
	 */
	private void configureHeaderView(int firstVisiblePosition) {
		if (mHeaderView == null || mAdapter == null || getCount() == 0) {
			mHeaderViewVisible = false;
			return;
		}
		// Converts the flat position into a group and a child. childPosition is -1 on a group row.
		long packed = getExpandableListPosition(firstVisiblePosition);
		int groupPosition = getPackedPositionGroup(packed);
		int childPosition = getPackedPositionChild(packed);
		// A top row that belongs to no group gives -1 here.
		if (groupPosition < 0) {
			mHeaderViewVisible = false;
			return;
		}
		switch (mAdapter.getExpandHeaderState(groupPosition, childPosition)) {
		case ExpandHeaderAdapter.EXPAND_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case ExpandHeaderAdapter.EXPAND_HEADER_VISIBLE:
			mAdapter.configureExpandHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
			// The header is moved back only if it was pushed, which avoids a layout on every
			// scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case ExpandHeaderAdapter.EXPAND_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			// The header is pushed only once the top row's bottom rises above the header's height.
			// Until then it stays at 0, fully opaque.
			if (firstView != null && firstView.getBottom() < mHeaderViewHeight) {
				y = firstView.getBottom() - mHeaderViewHeight;
				// Integer math: alpha falls linearly from 255 to 0 as the row's bottom goes from
				// the header height to 0.
				alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
			mAdapter.configureExpandHeader(mHeaderView, groupPosition, childPosition, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// The header is drawn after the rows, so it lies over them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
