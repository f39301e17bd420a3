/*
 * Backs a list view of reviews. It keeps its own ArrayList of Review, and getView fills a recycled
 * or newly inflated review_item row with the nickname, average price, star rating, body and
 * formatted time. addItem appends one review and refresh replaces the whole list; both call
 * notifyDataSetChanged so the list redraws.
 */
package com.solritro.citroen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.model.Review;
import com.solritro.citroen.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ReviewListAdapter extends BaseAdapter {
	/** 评论数据array */
	private ArrayList<Review> array_data = null;
	/** 布局加载器 */
	private final LayoutInflater mInflater;

	/**
	 * 构造函数
	 * @param context
	 */
	public ReviewListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		array_data = new ArrayList<Review>();
	}
	
	public void addItem(Review reviewItem){
		array_data.add(reviewItem);
		notifyDataSetChanged();
	}
	
	public void refresh(List<Review> listInfo){
		// Copies the given list, so later changes to the caller's list do not reach the adapter; a
		// null list throws here.
		array_data = new ArrayList<Review>(listInfo);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return array_data.size();
	}

	@Override
	public Object getItem(int position) {
		return array_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID can point to a different review after refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is, and every field below is set again on each call.
		if (v == null) {
            v = mInflater.inflate(R.layout.review_item, null);
        }
        Review item = array_data.get(position);
        TextView tv_name = (TextView)v.findViewById(R.id.txt_username);
        TextView tv_price = (TextView)v.findViewById(R.id.text2_value);
        RatingBar bar  = (RatingBar)v.findViewById(R.id.rate_score);
        TextView tv_content = (TextView)v.findViewById(R.id.txt_content);
        TextView tv_time = (TextView)v.findViewById(R.id.txt_timestamp);
        
        tv_name.setText(item.getUserNickName());
        tv_price.setText("人均:￥"+item.getAvgPrice());
        // A price of zero or less hides the line; other rows must set VISIBLE again because a
        // recycled row may have been hidden.
        if(item.getAvgPrice() <=0){
            tv_price.setVisibility(View.GONE);
        }else{
        	tv_price.setVisibility(View.VISIBLE);
        }
        //评分除以10换算为RatingBar星级
        float star = item.getStar()/10.0f;
        bar.setRating(star);
        tv_content.setText(item.getReviewBody());
        tv_time.setText(DateUtil.format(item.getTime()));
		return v;
	}

}
