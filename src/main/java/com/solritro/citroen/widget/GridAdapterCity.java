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
 * 违章查询选择城市的表格：每格一个城市代码字母。
 */
public class GridAdapterCity extends BaseAdapter {

	public static class Item {
		public String text;
	}

	private final LayoutInflater inflater;
	private List<Item> items;

	public GridAdapterCity(Context context, List<Item> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * Takes the list as it is, without copying: WZPopupWindow passes the very list it already
	 * gave the constructor, after refilling it.
	 */
	public void setItems(List<Item> items) {
		this.items = items;
		notifyDataSetChanged();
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
	 * The cell holds rl_city, whose selected state and tv_city's colour WZPopupWindow sets on a
	 * click.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_city, parent, false);
		}
		TextView tv_city = (TextView) convertView.findViewById(R.id.tv_city);
		tv_city.setText(items.get(position).text);
		return convertView;
	}
}
