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

	public static class Item {
		public String text;
	}

	private final LayoutInflater inflater;
	private List<Item> items;

	public GridAdapterProvince(Context context, List<Item> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The cell holds rl_province, whose selected state and tv_province's colour WZPopupWindow sets
	 * on a click.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_province, parent, false);
		}
		TextView tv_province = (TextView) convertView.findViewById(R.id.tv_province);
		tv_province.setText(items.get(position).text);
		return convertView;
	}
}
