/*
 * An adapter for an expandable list of route plans. Each group row is labelled "方案N" and has an up
 * or down arrow; each child row has a bus or walk icon chosen by its "type" value. Views are
 * prepared here and then passed to SimpleExpandableListAdapter, which binds the mapped fields. As
 * the RouteExpandListView header adapter, it reports a header state for each position and fills
 * the header from the group's "g" and "distance" values. A per-group click status is stored and
 * defaults to 0.
 */
package com.solritro.citroen.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.widget.RouteExpandListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteExpandListAdapter extends SimpleExpandableListAdapter implements RouteExpandListView.ExpandHeaderAdapter{
	
	private Context context;
	private RouteExpandListView listView;
	/**
	 * Maps a group position to a click status; a position with no entry reads as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public RouteExpandListAdapter(Context context, RouteExpandListView listView,
			List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
			String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		// The single group layout is used for both expanded and collapsed groups.
		super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        this.context = context;
        this.listView = listView;
	}
	
	public void refresh() {
		super.notifyDataSetChanged();
	}

	// 2: 头部被推出, 0: 头部隐藏, 1: 头部显示
	@Override
	public int getExpandHeaderState(int groupPosition, int childPosition) {
		// For a group with 3 children, child 2 returns 2, child 0 or 1 returns 1, and -1 returns 0
		// when the group is collapsed or 1 when it is expanded. The last-child test comes first,
		// so in a group with no children -1 returns 2 whatever the expansion state.
		final int childCount = this.getChildrenCount(groupPosition);
		if (childPosition == childCount - 1){
			return 2;
		}else if(childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureExpandHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// The cast assumes the group maps hold strings under "g" and "distance".
		Map<String, String> groupData = (Map<String, String>) this.getGroup(groupPosition);
		TextView tv_title = (TextView) header.findViewById(R.id.tv_title);
		tv_title.setText(groupData.get("g"));
		TextView tv_content = (TextView) header.findViewById(R.id.tv_content);
		tv_content.setText(groupData.get("distance"));//内容显示距离
		TextView tv_no = (TextView) header.findViewById(R.id.tv_no);
		// The label is 1-based: group position 0 shows "方案1".
		tv_no.setText("方案"+ (groupPosition+1));
	}
	
	public void setGroupClickStatus(int groupPosition, int status) {
		this.groupStatusMap.put(groupPosition, status);
	}

	public int getGroupClickStatus(int groupPosition) {
		if (this.groupStatusMap.containsKey(groupPosition)) {
			return this.groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, and otherwise list_row_bus_scheme is inflated. The
		// superclass then binds groupFrom to groupTo on this same view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row_bus_scheme, null);
        }
		ImageView iv = (ImageView) convertView.findViewById(R.id.img_expand);
		TextView tv_no = (TextView) convertView.findViewById(R.id.tv_no);
		tv_no.setText("方案"+ (groupPosition+1));
		if (isExpanded) {
            iv.setImageResource(R.drawable.icon_expand_up);
        } else {
            iv.setImageResource(R.drawable.icon_expand_down);
        }
		return super.getGroupView(groupPosition, isExpanded, convertView,
				parent);
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Recycled views that are not RelativeLayout instances are replaced by a freshly inflated
		// child layout.
		if (convertView == null || !(convertView instanceof RelativeLayout)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_bus_child, null);
        }
		Map<String, String> data = (Map<String, String>) this.getChild(groupPosition, childPosition);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_type);
		// Only the string "1" selects the bus icon; any other value, including a missing one,
		// shows the walk icon.
		if ("1".equals(data.get("type"))) {
			iv.setImageResource(R.drawable.icon_bus);
		} else {
			iv.setImageResource(R.drawable.icon_walk);
		}
		return super.getChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);
	}

}
