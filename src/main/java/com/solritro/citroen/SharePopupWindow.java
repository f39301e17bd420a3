/*
 * Bottom popup offering six share targets and a cancel button, built from the alert_dialog_share
 * layout. The caller's click listener is attached to every share target, while cancel only
 * dismisses the popup. The window fills the screen width, sizes its height to the content and
 * slides in with the AnimBottom style over a dimmed background.
 */
package com.solritro.citroen;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class SharePopupWindow extends PopupWindow{
	private Button btn_cancel;
	private View mMenuView;
	private RelativeLayout btn_sms;
	private RelativeLayout btn_sina;
	private RelativeLayout btn_qq;
	private RelativeLayout btn_mail;
	private RelativeLayout btn_weixin;
	private RelativeLayout btn_friends;

	/**
	 * itemsOnClick is shared by all six targets, and the clicked View it receives is what lets it
	 * tell them apart. The popup is only built here; it stays hidden until the caller shows it.
	 */
	public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog_share, null);
		btn_sms = (RelativeLayout)mMenuView.findViewById(R.id.btn_sms);
		btn_mail = (RelativeLayout) mMenuView.findViewById(R.id.btn_mail);
		btn_qq = (RelativeLayout) mMenuView.findViewById(R.id.btn_qq);
		btn_weixin = (RelativeLayout) mMenuView.findViewById(R.id.btn_weixin);
		btn_friends = (RelativeLayout) mMenuView.findViewById(R.id.btn_friends);
		btn_sina = (RelativeLayout) mMenuView.findViewById(R.id.btn_sina);
		// Each findViewById result is cast and then used without a null check, so the layout must
		// contain every one of these ids or the constructor throws.
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		
		// 设置按钮监听
		btn_sms.setOnClickListener(itemsOnClick);
		btn_mail.setOnClickListener(itemsOnClick);
		btn_qq.setOnClickListener(itemsOnClick);
		btn_weixin.setOnClickListener(itemsOnClick);
		btn_friends.setOnClickListener(itemsOnClick);
		btn_sina.setOnClickListener(itemsOnClick);
		
		// 设置SharePopupWindow的View
		this.setContentView(mMenuView);
		// 设置SharePopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置SharePopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SharePopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SharePopupWindow弹出窗体动画样式
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
	    // 设置SharePopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，消费所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// The top of pop_layout is its offset inside mMenuView, the same coordinate space
				// as event.getY(), because the listener is attached to mMenuView.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return true;
			}
		});

	}
	
}
