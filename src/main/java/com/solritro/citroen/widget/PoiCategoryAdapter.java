/*
 * Shows a fixed list of categories from two parallel arrays of resource ids, with one title and
 * one icon per row, in the same row layout as the POI lists but with the address line hidden.
 */
package com.solritro.citroen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritro.citroen.R;

public class PoiCategoryAdapter extends BaseAdapter {

	private Context mContext = null;

	private int[] poi_icons = null;
	/**
	 * The row count follows this array, so icons must have at least as many entries or getView
	 * throws.
	 */
	private int[] poi_titles = null;
	private final LayoutInflater inflater;

	public PoiCategoryAdapter(Context context, int[] icons, int[] titles) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		poi_icons = icons;
		poi_titles = titles;
	}

	@Override
	public int getCount() {
		return poi_titles.length;
	}

	@Override
	public Object getItem(int index) {
		return poi_titles[index];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_poi_item, null);
		}

		// title
		TextView poi_title = (TextView) convertView
				.findViewById(R.id.txt_poi_title);
		TextView poi_address = (TextView) convertView
				.findViewById(R.id.txt_poi_address);
		// Hidden on every row, since only the title and the icon are filled.
		poi_address.setVisibility(View.GONE);

		ImageView poi_marker = (ImageView) convertView
				.findViewById(R.id.img_marker);
		
		poi_title.setText(poi_titles[position]);
		// Titles and icons are matched by index, so the two arrays must be in the same order.
		poi_marker.setImageResource(poi_icons[position]);

		return convertView;
	}

}
