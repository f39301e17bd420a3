package com.solritro.citroen.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 路线方案列表：分组头悬浮的 ExpandListView，分组为方案，子项为其步骤（RouteExpandListAdapter）。
 * Its ExpandHeaderAdapter is the one it inherits from ExpandListView.
 */
public class RouteExpandListView extends ExpandListView {

	/**
	 * Each constructor only forwards to ExpandListView, so the view can be built from code or
	 * inflated from a layout.
	 */
	public RouteExpandListView(Context context) {
		super(context);
	}

	public RouteExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RouteExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
