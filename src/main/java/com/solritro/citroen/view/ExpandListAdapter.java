package com.solritro.citroen.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.widget.ExpandListView;

import java.util.List;
import java.util.Map;

/**
 * 分类列表的适配器：分组行与悬浮头部都显示分类名（"g"）和图标（"drawable"，图片资源名）。
 * Group maps come from CategoryPoiGroup; the group layout holds groupto and groupIcon.
 */
public class ExpandListAdapter extends SimpleExpandableListAdapter implements ExpandListView.ExpandHeaderAdapter {

	private Context context;
	private ExpandListView listView;

	public ExpandListAdapter(Context context, ExpandListView listView,
			List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
			String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
		this.context = context;
		this.listView = listView;
	}

	// 2: 头部被推出, 0: 头部隐藏, 1: 头部显示
	@Override
	public int getExpandHeaderState(int groupPosition, int childPosition) {
		final int childCount = this.getChildrenCount(groupPosition);
		// The last child of a group pushes the header out; a group with no children does so on
		// its own row (childCount - 1 is -1).
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			// The collapsed group's own row is at the top and already shows the name, so a pinned
			// copy is not needed.
			return 0;
		} else {
			// Any child row other than the last, or the row of an expanded group, keeps the header
			// pinned.
			return 1;
		}
	}

	@Override
	public void configureExpandHeader(View header, int groupPosition, int childPosition, int alpha) {
		// The group maps must hold String values: the text and icon calls below cast "g" and
		// "drawable" to String.
		Map<String, String> groupData = (Map<String, String>) this.getGroup(groupPosition);
		TextView groupto = (TextView) header.findViewById(R.id.groupto);
		// One header view serves every group, so both the text and the icon are set on every call.
		groupto.setText(groupData.get("g"));
		setGroupIcon(header, groupData);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		// Super binds only the groupFrom keys. The icon is set on every call, because a reused row
		// would otherwise keep the previous group's image.
		setGroupIcon(view, (Map<String, String>) this.getGroup(groupPosition));
		return view;
	}

	/**
	 * getIdentifier gives 0 for a missing or unknown image name, which clears the icon.
	 */
	private void setGroupIcon(View groupView, Map<String, String> groupData) {
		ImageView groupIcon = (ImageView) groupView.findViewById(R.id.groupIcon);
		groupIcon.setImageResource(context.getResources().getIdentifier(
				"drawable/" + groupData.get("drawable"), null, context.getPackageName()));
	}
}
