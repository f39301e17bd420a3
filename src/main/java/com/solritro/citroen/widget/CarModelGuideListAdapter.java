package com.solritro.citroen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.model.CarTypeInfo;

import java.util.ArrayList;

/**
 * Adapter for a list of car types; each row shows only the carType text of its CarTypeInfo.
 */
public class CarModelGuideListAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list so getCount() works before refresh(); refresh(null) would make
	 * getCount() throw.
	 */
	private ArrayList<CarTypeInfo> array_car_model = null;
	private final LayoutInflater inflater;

	/** Constructor */
	public CarModelGuideListAdapter(Context context) {
		// Get the layout inflater
		inflater = LayoutInflater.from(context);
		array_car_model = new ArrayList<CarTypeInfo>();
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list reach the
	 * adapter without another refresh call.
	 */
	public void refresh(ArrayList<CarTypeInfo> list) {
		array_car_model = list;
		notifyDataSetChanged();
	}

	@Override
	/** Here you can get the count of the list */
	public int getCount() {
		// The row count the ListView asks for; getView() is only called for positions below this.
		return array_car_model.size();
	}

	@Override
	public Object getItem(int position) {
		return array_car_model.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id no longer points at the same car type once
		// refresh() reorders the list.
		return position;
	}

	@Override
	/** Create a view for the current position in the list view. */
	public View getView(int position, View convertView, ViewGroup parent) {
		// If convertView is not null, it can be reused for the new view.
		if (convertView == null) {
			// Inflate the custom list view item
			convertView = inflater.inflate(R.layout.list_row_guide_car_model_item, null);
		}

		// Looked up on every call, even for recycled rows; the row layout must contain a TextView
		// with id tv_title or this cast fails.
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		// Guards against an empty list, though getView() is not normally called when getCount()
		// returns 0.
		if (array_car_model.size() > 0) {
			tv_title.setText(array_car_model.get(position).carType);
		}

		return convertView;
	}

}
