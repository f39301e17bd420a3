package com.solritro.citroen.widget;

import android.content.Context;

import com.solritro.citroen.R;

import java.util.List;

/**
 * 违章查询选择城市的表格：每格一个城市代码字母。
 */
public class GridAdapterCity extends GridAdapterProvince {

	public GridAdapterCity(Context context, List<Item> items) {
		// Same grid as the province one, with the city cell layout and its own text view.
		super(context, items, R.layout.list_item_city, R.id.tv_city);
	}

	/**
	 * Takes the list as it is, without copying: WZPopupWindow passes the very list it already
	 * gave the constructor, after refilling it.
	 */
	public void setItems(List<Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
