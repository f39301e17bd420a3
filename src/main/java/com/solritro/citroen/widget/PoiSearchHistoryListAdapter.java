/*
 * Shows search history items, each with its keyword and an icon looked up by drawable name. Rows
 * whose keyword equals one fixed text show it in the separate txt_clear view with no icon instead.
 * refreshHistory replaces the list and redraws.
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
import com.solritro.citroen.model.SearchHistoryItem;

import java.util.ArrayList;

public class PoiSearchHistoryListAdapter extends BaseAdapter{

	
	/**
	 * Held by reference after refreshHistory, so the caller's later changes show only after
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<SearchHistoryItem> array_history = null;
	private final LayoutInflater inflater;
	
	public PoiSearchHistoryListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		array_history = new ArrayList<SearchHistoryItem>();
	}
	
	public void refreshHistory(ArrayList<SearchHistoryItem> history) {
		// Stores the caller's list itself; passing null makes getCount throw.
		array_history = history;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return array_history.size();
	}

	@Override
	public Object getItem(int position) {
		return array_history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_history_item, null);
		}
		
		TextView titleClear = (TextView) convertView
				.findViewById(R.id.txt_clear);
		
		TextView title = (TextView) convertView
				.findViewById(R.id.txt_history_title);
		
		ImageView image=(ImageView)convertView.findViewById(R.id.history_image);
		
	
		// getCount limits positions to the list size, so this check holds on every call for a
		// valid position.
		if(array_history.size()>0){
			// A row matching this fixed text shows it in txt_clear, blanks the title and clears
			// the image with resource 0; a null keyword throws here.
			if(array_history.get(position).getKeyword().equals("\u6e05\u7a7a\u5386\u53f2\u641c\u7d22\u8bb0\u5f55")){
				titleClear.setText(array_history.get(position).getKeyword());
				title.setText("");
				image.setImageResource(0);
			}else{
				// Other rows blank txt_clear, since a recycled row may have been the special one.
				titleClear.setText("");
				title.setText(array_history.get(position).getKeyword());
				// Looks up the drawable by the item's image name in this app's package; an unknown
				// name yields 0, which leaves no image.
				image.setImageResource(inflater.getContext().getResources()
						    .getIdentifier("drawable/" + array_history.get(position).getImagename(), null, 
						    		inflater.getContext().getPackageName()));
				
			}
		}
		
		return convertView;
	}


	 
	
	
}
