/*
 * Builds a settings row. The constructor inflates table_cell_setting, sets the title from a string
 * resource or hides it, sets the icon, and adds the inflated layout to this LinearLayout so that
 * it fills it. setCheckBoxEnable reveals the row's toggle and wires its listener, and
 * setToggleButtonState sets whether it is checked.
 */
package com.solritro.citroen.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solritro.citroen.R;

public class UITableViewCell extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private RelativeLayout mTableViewCellContainer;
	private CharSequence mTitle;

	public UITableViewCell(Context context, int ic, Integer title, Integer placeholder) {
		super(context);

		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so its size comes from the fill-parent params passed to
		// addView below.
		mTableViewCellContainer = (RelativeLayout) mInflater.inflate(R.layout.table_cell_setting, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// A null title hides the title view; otherwise the resolved string is also kept in mTitle.
		if (title != null) {
			mTitle = context.getString(title.intValue());
			TextView textView = (TextView) mTableViewCellContainer.findViewById(R.id.title);
			textView.setText(mTitle.toString());
		} else {
			TextView textView = (TextView) mTableViewCellContainer.findViewById(R.id.title);
			textView.setVisibility(View.GONE);
		}

		ImageView image = (ImageView) mTableViewCellContainer.findViewById(R.id.image);
		image.setImageResource(ic);

		addView(mTableViewCellContainer, params);
	}

	/**
	 * Looks the view up on each call instead of caching it.
	 */
	public TextView getTitleView() {
		return (TextView) mTableViewCellContainer.findViewById(R.id.title);
	}

	public void setCheckBoxEnable(boolean bEnable, CompoundButton.OnCheckedChangeListener listener, int tag) {
		// Passing false leaves the toggle as it is; it does not hide a toggle that is already
		// shown.
		if (bEnable) {
			ToggleButton toggle = (ToggleButton)mTableViewCellContainer.findViewById(R.id.toggle_btn);
			toggle.setOnCheckedChangeListener(listener);
			toggle.setVisibility(View.VISIBLE);
			// The tag is boxed as an Integer so that one listener shared by several cells can tell
			// them apart through getTag.
			toggle.setTag(Integer.valueOf(tag));
		}
	}

	public void setToggleButtonState(boolean bChecked) {
		ToggleButton toggle = (ToggleButton)mTableViewCellContainer.findViewById(R.id.toggle_btn);
		// setChecked calls the change listener when the state actually changes, so setting the
		// state before setCheckBoxEnable does not trigger it.
		toggle.setChecked(bChecked);
	}
}
