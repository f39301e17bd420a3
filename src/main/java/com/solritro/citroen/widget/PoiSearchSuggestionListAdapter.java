/*
 * Shows Baidu suggestion entries as one line each, using only the key of each SuggestionInfo;
 * refresh swaps in the caller's list and redraws.
 */
package com.solritro.citroen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.solritro.citroen.R;

import java.util.ArrayList;

public class PoiSearchSuggestionListAdapter extends BaseAdapter{

	private ArrayList<SuggestionResult.SuggestionInfo> array_suggestion = null;
	private final LayoutInflater inflater;
	public PoiSearchSuggestionListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		array_suggestion = new ArrayList<SuggestionResult.SuggestionInfo>();
	}
	
	public void refresh(ArrayList<SuggestionResult.SuggestionInfo> suggestion) {
		// Keeps the caller's list itself, so a null list makes getCount throw.
		array_suggestion = suggestion;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return array_suggestion.size();
	}

	@Override
	public Object getItem(int position) {
		return array_suggestion.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_suggest_item, null);
		}
		
		TextView titleclear = (TextView) convertView
				.findViewById(R.id.txt_clear);
		
		TextView title = (TextView) convertView
				.findViewById(R.id.txt_suggest_title);
		
		TextView address = (TextView) convertView
				.findViewById(R.id.txt_suggest_address);
			
		// The clear label and the address view are hidden on every row, so only the title line
		// appears.
		titleclear.setVisibility(View.GONE);
		// The title is the key field; no other SuggestionInfo field is shown.
		title.setText(array_suggestion.get(position).key);
		address.setVisibility(View.GONE);
	
		return convertView;
	}

}
