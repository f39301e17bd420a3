package com.solritro.citroen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solritro.citroen.R;

import java.util.List;

/**
 * 违章查询选择省份的表格：每格一个省份简称。
 * The list is the caller's own (WZPopupWindow fills it and calls notifyDataSetChanged()).
 */
public class GridAdapterProvince extends BaseAdapter {

	/**
	 * One cell's text; getView shows it exactly as it stands.
	 */
	public static class Item {
		public String text;
	}

	private final LayoutInflater inflater;
	protected List<Item> items;
	private final int layout;
	private final int textId;

	public GridAdapterProvince(Context context, List<Item> items) {
		this(context, items, R.layout.list_item_province, R.id.tv_province);
	}

	/** A grid of the given cell layout, whose text view textId shows each item. */
	protected GridAdapterProvince(Context context, List<Item> items, int layout, int textId) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.layout = layout;
		this.textId = textId;
	}

	@Override
	public int getCount() {
		// The list is read on every call, so changes to it show once notifyDataSetChanged() is
		// called.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id follows the list order, not the item.
		return position;
	}

	/**
	 * The cell holds rl_province (rl_city), whose selected state and text colour WZPopupWindow
	 * sets on a click.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is and only its text is reset, so any state set on the
		// cell itself carries over from its last position.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(textId);
		text.setText(items.get(position).text);
		return convertView;
	}
}
