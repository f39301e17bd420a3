/*
 * Backs a list of shared points of interest. Each row shows the title, the address, a marker icon
 * numbered by position, the distance from the current location with its number in red, and an
 * unread mark. The adapter keeps its own ArrayList, which addPoiInfo appends to and refresh
 * replaces, each followed by notifyDataSetChanged. A tap on a row's right-hand button is passed,
 * with the row position, to the OnItemButtonClickListener given to the constructor.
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
import com.solritro.citroen.model.PoiShareItem;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SharePoiListAdapter extends BaseAdapter {
	/** 分享点array */
	private ArrayList<PoiShareItem> array_share_poi = null;
	/** 布局加载器 */
	private final LayoutInflater inflater;

	private SLatLng slatlng;

	private boolean showMarker = true;

	private Context mContext = null;

	private int[] poi_markers = new int[] { R.drawable.mark_list_1,
			R.drawable.mark_list_2, R.drawable.mark_list_3,
			R.drawable.mark_list_4, R.drawable.mark_list_5,
			R.drawable.mark_list_6, R.drawable.mark_list_7,
			R.drawable.mark_list_8, R.drawable.mark_list_9,
			R.drawable.mark_list_10 };

	private OnItemButtonClickListener onItemButtonClickListener = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public SharePoiListAdapter(Context context,
			OnItemButtonClickListener onItemButtonClickListener) {
		inflater = LayoutInflater.from(context);
		array_share_poi = new ArrayList<PoiShareItem>();
		mContext = context;
		this.onItemButtonClickListener = onItemButtonClickListener;
	}

	/**
	 * 增加坐标要素到，信息列表中。
	 * 
	 * @param pois
	 */
	public void addPoiInfo(PoiShareItem pois) {
		array_share_poi.add(pois);
		notifyDataSetChanged();
	}

	/**
	 * 刷新Adapter列表数据
	 * 
	 * @param listInfo
	 */
	public void refresh(List<PoiShareItem> listInfo) {
		// Copies the given list, so later changes to the caller's list do not reach the adapter; a
		// null list throws here.
		array_share_poi = new ArrayList<PoiShareItem>(listInfo);
		notifyDataSetChanged();
	}

	/**
	 * 得到信息数据列表大小
	 */
	public int getCount() {
		return array_share_poi.size();
	}

	public void hiddenMarker() {
		showMarker = false;
	}

	/**
	 * 得到指定的信息数据
	 */
	public Object getItem(int position) {
		return array_share_poi.get(position);
	}

	/**
	 * 得到指定项目的ID
	 */
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs are not stable across refresh.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A recycled row is reused, so every view state below is set again on each bind.
			v = inflater.inflate(R.layout.list_row_poi_item, null);
		}

		PoiShareItem item = array_share_poi.get(position);

		TextView poi_title = (TextView) v.findViewById(R.id.txt_poi_title);
		poi_title.setText(item.getTitle());

		TextView poi_desc = (TextView) v.findViewById(R.id.txt_poi_address);
		// Made visible on every bind because the row may be recycled.
		poi_desc.setText(item.poi_item.getAddress());
		poi_desc.setVisibility(View.VISIBLE);

		// 设置图标
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.mark_list);

		// Every row uses the same mark_list icon with its number drawn in the text over it,
		// counting from 1: position 0 shows "1" and position 9 shows "10".
		ImageView ic = (ImageView) v.findViewById(R.id.img_marker);
		TextView text = (TextView) v.findViewById(R.id.img_txt);
		ic.setImageDrawable(drawable);
		text.setText(String.valueOf(position + 1));

		// 添加距离计算信息
		TextView distance = (TextView) v.findViewById(R.id.txt_distance);
		// Rows whose layout has no txt_distance view skip the distance.
		if (distance != null) {
			try {
				// The text is a string resource prefix followed by the distance string CommonUtils
				// computes from the current location to the item, both taken as Baidu coordinates.
				SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(
						CommonUtils.getStringByResId(R.string.poi_detail_dis)
								+ CommonUtils.stringDistanceBetween(CommonData
										.getInstance().getLocalLoc()
										.GetBaiduLatLng(), item.poi_item
										.getSlatlng().GetBaiduLatLng()));
				// The red span starts at index 3 and stops 2 characters before the end, so it
				// assumes a 3-character prefix and a 2-character unit suffix; a shorter text makes
				// setSpan throw, and the catch hides the distance.
				mSpannableStringBuilder.setSpan(new ForegroundColorSpan(
						Color.RED), 3, mSpannableStringBuilder.length() - 2,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				distance.setText(mSpannableStringBuilder);
				// Set VISIBLE on success because a recycled row may have been hidden by the catch
				// below.
				distance.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the lookup, the distance computation or the span hides the
				// distance instead of breaking the row.
				distance.setVisibility(View.GONE);
			}
		}

		// 添加右侧按钮触发动作
		RelativeLayout rightBtn = (RelativeLayout) v
				.findViewById(R.id.layout_poi_send);
		// A recycled row gets a new listener each time getView runs.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured when the row is bound; with no listener the tap is
				// ignored.
				if(onItemButtonClickListener != null)
					onItemButtonClickListener.onItemNavigationClick(position);
			}
		});
		
		//未读状态
        ImageView unread = (ImageView)v.findViewById(R.id.img_unread);  
        // The unread mark is optional in the layout; it shows when the item is not read and hides
        // when it is.
        if (unread != null){
        	unread.setVisibility(item.isReaded() ? View.GONE : View.VISIBLE);
        }

		return v;
	}

	/**
	 * Implemented by the owner of the list to act on a row's right-hand button by its position.
	 */
	public static interface OnItemButtonClickListener {
		/***
		 * 点击列表项右侧按钮
		 */
		public void onItemNavigationClick(int position);
	}
}
