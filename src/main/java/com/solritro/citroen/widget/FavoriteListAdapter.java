/*
 * Supplies rows for a list of SPoiInfo entries, each with a title, an optional snippet, a marker
 * icon, the distance from the current location and a send button that reports the row position to
 * the listener given at construction. The adapter owns its list: refresh copies the given list,
 * addPoiInfo appends, and both notify the view so that getView runs again. Two flags shape the
 * marker. showListMarker chooses between numbered icons and a plain icon with a drawn number, and
 * showMarker, once cleared by hiddenMarker, hides the marker image.
 */
package com.solritro.citroen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {

	/**
	 * Row data in display order; getView uses its position as a direct index, so row 0 is shown
	 * with poi_markers[0].
	 */
	private ArrayList<SPoiInfo> array_favorite_poi = null;
	/**
	 * Cleared by hiddenMarker; no method sets it back to true.
	 */
	private boolean showMarker=true;
	/**
	 * Set by setShowMarker; it chooses between the ten icons in poi_markers and the plain icon
	 * with an overlaid number.
	 */
	private boolean showListMarker=true;
	private Context mContext = null;

	public void hiddenMarker() {
		showMarker = false;
	}

	// define the icons to display on the poi marker
	private int[] poi_markers = { 
			R.drawable.mark_list_1, 
			R.drawable.mark_list_2,
			R.drawable.mark_list_3, 
			R.drawable.mark_list_4, 
			R.drawable.mark_list_5, 
			R.drawable.mark_list_6, 
			R.drawable.mark_list_7, 
			R.drawable.mark_list_8, 
			R.drawable.mark_list_9, 
			R.drawable.mark_list_10 };

	

	private OnItemButtonClickListener onItemButtonClickListener = null;

	public interface OnItemButtonClickListener {
		void onItemNavigationClick(int position);
	}

	private final LayoutInflater inflater;

	public FavoriteListAdapter(Context context,
			OnItemButtonClickListener itemButtonListener) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		onItemButtonClickListener = itemButtonListener;
		// Starts empty, so getCount returns 0 before any data arrives.
		array_favorite_poi = new ArrayList<SPoiInfo>();
	}

	public void addPoiInfo(SPoiInfo pois) {
		array_favorite_poi.add(pois);
		notifyDataSetChanged();
	}

	public void refresh(List<SPoiInfo> poiInfo) {
		// Copies the list, so later changes to the caller's list do not reach the adapter until
		// refresh is called again; a null list throws here.
		array_favorite_poi = new ArrayList<SPoiInfo>(poiInfo);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array_favorite_poi.size();
	}

	/**
	 * true picks the numbered icons from poi_markers for the first ten rows, false uses mark_list
	 * with the row number drawn over it as text.
	 */
	public void setShowMarker(boolean show) {
		this.showListMarker = show;
	}
	
	@Override
	public Object getItem(int position) {
		return array_favorite_poi.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is refreshed or appended in
		// the middle.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; the title, address and distance are set on
		// every call because a recycled row still carries the previous row's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_poi_item, null);
		}
		SPoiInfo poiInfo = array_favorite_poi.get(position);
		TextView poi_title = (TextView) convertView
				.findViewById(R.id.txt_poi_title);
		poi_title.setText(poiInfo.GetAMapPoiInfo().getTitle());

		TextView poi_address = (TextView) convertView
				.findViewById(R.id.txt_poi_address);
		poi_address.setText(poiInfo.GetAMapPoiInfo().getSnippet());
		// The address line is shown only when the trimmed snippet has at least two characters; a
		// null, empty or one-character snippet hides it.
		if (poiInfo.GetAMapPoiInfo().getSnippet() != null
				&& poiInfo.GetAMapPoiInfo().getSnippet().trim().length() > 1) {
			poi_address.setVisibility(View.VISIBLE);
		} else {
			poi_address.setVisibility(View.GONE);
		}

		// display the icon
		// poi_markers holds only ten icons, so rows from index 10 on take mark_list with their
		// number drawn over it.
		if(showListMarker && position < 10){
			// Row 0 takes poi_markers[0] and row 9 takes poi_markers[9]; the overlay text is
			// hidden on this branch.
			Drawable poi_icon = mContext.getResources().getDrawable(
					poi_markers[position]);
			ImageView poi_marker = (ImageView) convertView
					.findViewById(R.id.img_marker);
			TextView text=(TextView) convertView
					.findViewById(R.id.img_txt);
			text.setVisibility(View.GONE);
			poi_marker.setImageDrawable(poi_icon);
		}
		else {
			// Used when numbered icons are turned off, or for row 10 and later; the drawn number
			// is position + 1, so row 10 reads 11.
			Drawable poi_icon = mContext.getResources().getDrawable(
					R.drawable.mark_list);
			ImageView poi_marker = (ImageView) convertView.findViewById(R.id.img_marker);
			TextView text = (TextView) convertView.findViewById(R.id.img_txt);
			poi_marker.setImageDrawable(poi_icon);
			text.setText(String.valueOf(position + 1));
			text.setVisibility(View.VISIBLE);
		}
		// Runs after either branch, so hiding wins over the icon that was just set.
		if(!showMarker){
			ImageView poi_marker = (ImageView) convertView
					.findViewById(R.id.img_marker);
			poi_marker.setVisibility(View.GONE);
		}
		// display the distance
		TextView listDistance = (TextView) convertView
				.findViewById(R.id.txt_distance);
		// The distance view is looked up by id and may be absent from the layout, in which case
		// this step is skipped.
		if (listDistance != null) {
			try {
				// The text is the poi_detail_dis string followed by the distance between the
				// current location held in CommonData and this poi, with both taken as Baidu
				// coordinates.
				SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(
						CommonUtils.getStringByResId(R.string.poi_detail_dis)
								+ CommonUtils
										.stringDistanceBetween(CommonData
												.getInstance().getLocalLoc()
												.GetBaiduLatLng(), poiInfo
												.getSlatlng().GetBaiduLatLng()));
				// Colours the characters from index 3 up to two before the end red; for a
				// 10-character text that covers indexes 3 to 7. A text shorter than 5 characters
				// puts the end before the start, which setSpan rejects with an exception that is
				// caught below.
				mSpannableStringBuilder.setSpan(new ForegroundColorSpan(
						Color.RED), 3, mSpannableStringBuilder.length() - 2,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				listDistance.setText(mSpannableStringBuilder);
				listDistance.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				listDistance.setVisibility(View.GONE);
			}
		}
		// add the click event to button item
		RelativeLayout rightBtn = (RelativeLayout) convertView
				.findViewById(R.id.layout_poi_send);
		// A new listener is set on each call, so a recycled row reports its current position and
		// not the one it was first built for.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemButtonClickListener != null) {
					onItemButtonClickListener
							.onItemNavigationClick(position);
				}
			}
		});
		return convertView;
	}

}
