/*
 * Builds a bottom popup from alert_dialog_select_pic. Its take-photo and pick-photo buttons go to
 * the caller's listener, while cancel and any release above the button panel close it. All the
 * setup happens in the constructor, so the caller only has to show the window.
 */
package com.solritro.citroen.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solritro.citroen.R;

/**
 * 修改头像的底部弹出框：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {
	private Button btn_take_photo;
	private Button btn_pick_photo;
	private Button btn_cancel;
	private View mMenuView;

	/**
	 * @param itemsOnClick receives the clicks on btn_take_photo and btn_pick_photo; it dismisses
	 *            the window itself
	 */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's own layout size is not applied; the window's
		// width and height set below decide the size instead.
		mMenuView = inflater.inflate(R.layout.alert_dialog_select_pic, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画样式
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，点击弹出框以外的区域时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// A release above pop_layout (the buttons' panel) closes the window; every touch on
			// the content is consumed.
			public boolean onTouch(View v, MotionEvent event) {
				// getTop() is measured within mMenuView, the same frame as event.getY() here. With
				// the panel's top at 600 px, a release at y 400 falls above it and dismisses,
				// while one at 700 lands on the panel and keeps the window open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true for ACTION_DOWN as well is what lets the ACTION_UP of the same
				// gesture reach this listener.
				return true;
			}
		});
	}
}
