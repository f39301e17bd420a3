/*
 * Shows a list of query results from WZResult. Each list_item_wz_record row shows the time, fine,
 * penalty points, reason and address of one result. The adapter uses the caller's list directly
 * rather than a copy, so the list must not be null, and changes the caller makes show after
 * refresh or notifyDataSetChanged.
 */
package com.solritro.citroen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.model.WZResult;

import java.util.ArrayList;

//主要用于显示引导查询结果的列表Adapter
public class WZResultGuideListAdapter extends BaseAdapter {
	/** 违章结果array */
	private ArrayList<WZResult> al_WZResult = null;
	/** 布局加载器 */
	private final LayoutInflater inflater;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public WZResultGuideListAdapter(Context context, ArrayList<WZResult> al_WZResult_current) {
		inflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, not a copy.
		al_WZResult = al_WZResult_current;
	}

	/**
	 * 刷新Adapter列表数据
	 * 
	 * @param al_WZResult_current
	 */
	public void refresh(ArrayList<WZResult> al_WZResult_current) {
		// Swaps in the new list reference and redraws.
		al_WZResult = al_WZResult_current;
		notifyDataSetChanged();
	}

	/**
	 * 得到信息数据列表大小
	 */
	public int getCount() {
		// Throws if the list is null, so the constructor and refresh need a non-null list.
		return al_WZResult.size();
	}

	/**
	 * 得到指定的信息数据
	 */
	public Object getItem(int position) {
		return al_WZResult.get(position);
	}

	/**
	 * 得到指定项目的ID
	 */
	public long getItemId(int position) {
		// The position doubles as the ID.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.list_item_wz_record, null);
		}
		
		TextView tv_WZTime = (TextView) v.findViewById(R.id.tv_WZTime);
		TextView tv_WZFine = (TextView) v.findViewById(R.id.tv_WZFine);
		TextView tv_WZPenaltyPoint = (TextView) v.findViewById(R.id.tv_WZPenaltyPoint);
		TextView tv_WZReason = (TextView) v.findViewById(R.id.tv_WZReason);
		TextView tv_WZAddress = (TextView) v.findViewById(R.id.tv_WZAddress);
		
		// The list is not empty whenever the list view asks for a row, so the fields are always
		// filled then.
		if(al_WZResult.size()>0){
			tv_WZTime.setText(al_WZResult.get(position).time);								//违章时间
			// A fine of 200 shows as "200元|" and 6 points as "6分", so the two read as one line.
			tv_WZFine.setText(al_WZResult.get(position).fine + "元|");						//违章罚款
			tv_WZPenaltyPoint.setText(al_WZResult.get(position).penaltyPoint + "分");		//违章扣分
			tv_WZReason.setText(al_WZResult.get(position).reason);							//违章描述
			tv_WZAddress.setText(al_WZResult.get(position).address);						//违章地点
		}
		return v;
	}
}
