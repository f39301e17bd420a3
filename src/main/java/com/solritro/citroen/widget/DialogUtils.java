/*
 * Builds and shows one app-wide dialog from a fixed layout, keeping the live dialog and its
 * looked-up widgets in static fields, so only one such dialog exists at a time. Each public
 * showDialog or showViewDialog overload fills in defaults, rejects a finishing Activity, calls one
 * of two private createDialog builders, and then shows whatever dialog the builder left in
 * mDialog. The text builder fills a message line. The view builder sizes the dialog to a
 * caller-supplied LinearLayout and inserts it into the content container. dismissDialog,
 * cancelDialog and every rebuild end in setDefault, which clears all static references so the next
 * build looks up fresh widgets.
 */
package com.solritro.citroen.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.citroen.R;

/**
 * 
 * 创建自定义对话框
 */
public class DialogUtils {

	/**
	 * Passed to CustomDialog as the width of every text dialog, and of view dialogs once their
	 * content has been handled.
	 */
	private static final int DLG_WIDTH = 320; // 对话框宽度。单位：dp
	private static final int DLG_HEIGHT = 193; // 对话框高度。单位：dp
	private static final int DLG_NO_CONTENT_HEIGHT = 125; // 对话框除内容部分的高度。单位：dp

	private static final int DLG_NO_CONTENT_WIDTH = 20;

	private static float mDlgHeight = DLG_HEIGHT; // 实际对话框高度[DLG_NO_CONTENT_HEIGHT,DLG_HEIGHT...]。单位：dp
	private static float mDlgWidth = DLG_NO_CONTENT_WIDTH; // 实际对话框宽度。单位：dp
	/**
	 * The one dialog instance shared by every call; each build replaces it and setDefault nulls
	 * it, so a reference kept elsewhere may no longer be the current dialog.
	 */
	private static CustomDialog mDialog;
	/**
	 * The widget fields below are looked up from mDialog after each build and belong to that
	 * dialog only; setDefault nulls them together with it.
	 */
	private static ImageView mIcon;
	private static TextView mTitle;
	private static TextView mMessage;
	private static RelativeLayout mContent;
	private static Button mBtnLeft;
	private static Button mBtnRight;
	/**
	 * One-shot content height override in dp: when positive, the next view build uses it instead
	 * of measuring, then resets it to 0.
	 */
	private static int mDlgContentHeight = 0; // 对话框内容部分的高度[>0...]。单位：dp

	/**
	 * Defaults: no icon, the app_ok string on the only (left) button, no click listener so the
	 * button just dismisses, and cancelable with no cancel listener.
	 */
	public static void showDialog(Context context, CharSequence title, CharSequence msg) {
		// A finishing Activity cannot host a new window, so nothing is built or shown.
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, null, title, msg, context.getResources().getString(R.string.app_ok), null, null, null, true, null);
		// createDialog can return before assigning mDialog, so the static field is checked rather
		// than assumed to be set.
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * Like the plain form, but the caller decides whether back-press cancelling is allowed and
	 * which cancel listener runs; the builder drops the listener when dismissOnClick is false.
	 */
	public static void showDialog(Context context, CharSequence title, CharSequence msg, boolean dismissOnClick, OnCancelListener listener) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, null, title, msg, context.getResources().getString(R.string.app_ok), null, null, null, dismissOnClick, listener);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showDialog(Context context, CharSequence title, CharSequence msg, CharSequence btnLabel) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, null, title, msg, btnLabel, null, null, null, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * dismiss is passed straight through as the cancelable flag, so false also drops any cancel
	 * listener.
	 */
	public static void showDialog(Context context, CharSequence title, CharSequence msg, CharSequence btnLabel, boolean dismiss) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, msg, btnLabel, null, null, null, dismiss, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showDialog(Context context, CharSequence title, CharSequence msg, CharSequence btnLabel, boolean dismiss, OnCancelListener listener) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, msg, btnLabel, null, null, null, dismiss, listener);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * The click listener goes to the left (only) button and replaces the default dismiss action,
	 * so the listener must close the dialog itself if the dialog should close.
	 */
	public static void showDialog(Context context, CharSequence title, CharSequence msg, CharSequence btnLabel, OnClickListener listener) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}
		createDialog(context, null, title, msg, btnLabel, null, listener, null, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showDialog(Context context, CharSequence title, CharSequence msg, CharSequence btnLabel, OnClickListener listener,
			boolean dismiss) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, msg, btnLabel, null, listener, null, dismiss, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * oncancel only takes effect when dismiss is true, because the builder clears the cancel
	 * listener on non-cancelable dialogs.
	 */
	public static void showDialog(Context context, CharSequence title, CharSequence msg, CharSequence btnLabel, OnClickListener listener,
			boolean dismiss, OnCancelListener oncancel) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, msg, btnLabel, null, listener, null, dismiss, oncancel);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * Two-button form: leftBtnLabel pairs with positiveClickListener and rightButtonLabel with
	 * negativeClickListener; a null listener on either side makes that button just dismiss.
	 */
	public static void showDialog(Context context, CharSequence title, CharSequence msg, CharSequence leftBtnLabel, CharSequence rightButtonLabel,
			OnClickListener positiveClickListener, OnClickListener negativeClickListener) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, msg, leftBtnLabel, rightButtonLabel, positiveClickListener, negativeClickListener, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showDialog(Context context, CharSequence title, CharSequence msg, CharSequence leftBtnLabel, CharSequence rightButtonLabel,
			OnClickListener positiveClickListener, OnClickListener negativeClickListener, boolean dismiss) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, msg, leftBtnLabel, rightButtonLabel, positiveClickListener, negativeClickListener, dismiss, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showDialog(Context context, CharSequence title, CharSequence msg, CharSequence leftBtnLabel, CharSequence rightButtonLabel,
			OnClickListener positiveClickListener, OnClickListener negativeClickListener, boolean dismiss, OnCancelListener oncancel) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, msg, leftBtnLabel, rightButtonLabel, positiveClickListener, negativeClickListener, dismiss, oncancel);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * The icon is shown in iv_icon; a null icon clears the image.
	 */
	public static void showDialog(Context context, Drawable icon, CharSequence title, CharSequence msg) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, icon, title, msg, context.getResources().getString(R.string.app_ok), null, null, null, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * icoId is resolved through Resources.getDrawable, so it must name an existing drawable
	 * resource or that lookup throws.
	 */
	public static void showDialog(Context context, int icoId, CharSequence title, CharSequence msg) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, context.getResources().getDrawable(icoId), title, msg, context.getResources().getString(R.string.app_ok), null, null, null, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * The view overloads mirror the text ones but pass a LinearLayout, which selects the
	 * content-sizing builder; a null layout gives the shortest dialog.
	 */
	public static void showViewDialog(Context context, CharSequence title, LinearLayout content) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, null, title, content, context.getResources().getString(R.string.app_ok), null, null, null, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * Same cancel rule as the text overloads: the listener is kept only when dismiss is true.
	 */
	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, boolean dismiss, OnCancelListener listener) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, null, title, content, context.getResources().getString(R.string.app_ok), null, null, null, dismiss, listener);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, CharSequence btnLabel) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, null, title, content, btnLabel, null, null, null, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, CharSequence btnLabel, boolean dismiss) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, content, btnLabel, null, null, null, dismiss, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, CharSequence btnLabel, boolean dismiss,
			OnCancelListener listener) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, content, btnLabel, null, null, null, dismiss, listener);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, CharSequence btnLabel, OnClickListener listener) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}
		createDialog(context, null, title, content, btnLabel, null, listener, null, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, CharSequence btnLabel, OnClickListener listener,
			boolean dismiss) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, content, btnLabel, null, listener, null, dismiss, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, CharSequence btnLabel, OnClickListener listener,
			boolean dismiss, OnCancelListener oncancel) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, content, btnLabel, null, listener, null, dismiss, oncancel);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * Two-button view form, with the same left/positive and right/negative pairing.
	 */
	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, CharSequence leftBtnLabel, CharSequence rightButtonLabel,
			OnClickListener positiveClickListener, OnClickListener negativeClickListener) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}
		createDialog(context, null, title, content, leftBtnLabel, rightButtonLabel, positiveClickListener, negativeClickListener, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, CharSequence leftBtnLabel, CharSequence rightButtonLabel,
			OnClickListener positiveClickListener, OnClickListener negativeClickListener, boolean dismiss) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, content, leftBtnLabel, rightButtonLabel, positiveClickListener, negativeClickListener, dismiss, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public static void showViewDialog(Context context, CharSequence title, LinearLayout content, CharSequence leftBtnLabel, CharSequence rightButtonLabel,
			OnClickListener positiveClickListener, OnClickListener negativeClickListener, boolean dismiss, OnCancelListener oncancel) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		createDialog(context, null, title, content, leftBtnLabel, rightButtonLabel, positiveClickListener, negativeClickListener, dismiss, oncancel);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * A null icon clears the image view, as in the text form.
	 */
	public static void showViewDialog(Context context, Drawable icon, CharSequence title, LinearLayout content) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, icon, title, content, context.getResources().getString(R.string.app_ok), null, null, null, true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * The resource id is resolved through Resources.getDrawable before building, as in the text
	 * form.
	 */
	public static void showViewDialog(Context context, int icoId, CharSequence title, LinearLayout content) {
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}

		// 创建并显示对话框
		createDialog(context, context.getResources().getDrawable(icoId), title, content, context.getResources().getString(R.string.app_ok), null, null, null,
				true, null);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/** 得到父activity */
	private static Activity getParentActivity(Activity context) {
		// An Activity embedded in a parent is swapped for that parent, one level only, so the
		// dialog attaches to the top-level activity.
		Activity parent = context;
		if (parent.getParent() != null) {
			parent = parent.getParent();
		}
		return parent;
	}

	/**
	 * 
	 * 加载显示对话框内容
	 */
	private static synchronized CustomDialog createDialog(Context context, Drawable icon, CharSequence title, CharSequence message,
			CharSequence leftButtonLabel, CharSequence rightButtonLabel, View.OnClickListener positiveClickListener,
			View.OnClickListener negativeClickListener, boolean dismiss, OnCancelListener oncancel) {
		// 过滤非法Context
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			// Returning null leaves mDialog untouched; callers only check it for null before
			// showing.
			return null;
		}

		// A visible dialog is dismissed first so two never overlap; dismissDialog already resets
		// the static fields.
		if (mDialog != null && mDialog.isShowing()) {
			dismissDialog();
			setDefault();
		}

		// Runs even when nothing was showing, clearing widget references left by an earlier dialog
		// so the lookups below target the new one.
		setDefault();
		// Text dialogs are not measured, so every message gets the fixed 193 dp height.
		mDlgHeight = DLG_HEIGHT;

		// The cast means this builder needs an Activity context; any other Context throws
		// ClassCastException here.
		mDialog = new CustomDialog(getParentActivity((Activity) context), DLG_WIDTH, (int) mDlgHeight, R.layout.layout_dialog, R.style.Theme_dialog);

		// setDefault has just nulled these fields, so each lookup runs against the new dialog's
		// layout.
		if (mIcon == null) {
			mIcon = (ImageView) mDialog.findViewById(R.id.iv_icon);
		}
		if (mTitle == null) {
			mTitle = (TextView) mDialog.findViewById(R.id.title);
		}
		if (mMessage == null) {
			mMessage = (TextView) mDialog.findViewById(R.id.message);
		}

		if (mBtnLeft == null) {
			mBtnLeft = (Button) mDialog.findViewById(R.id.btn_left);
		}
		if (mBtnRight == null) {
			mBtnRight = (Button) mDialog.findViewById(R.id.btn_right);
		}

		if (icon != null) {// 添加显示图标
			mIcon.setImageDrawable(icon);
		} else {// 不显示图标
			mIcon.setImageDrawable(null);
		}
		// 添加标题
		if (title != null) {
			mTitle.setText(title);
		} else {
			mTitle.setText("");
		}
		// 添加显示文本
		if (message != null) {
			// The line stays visible in both branches, so a null message still leaves an empty
			// line in place.
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(message);
		} else {
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText("");
		}
		// 添加左侧按钮
		if (leftButtonLabel != null && !"".equals(leftButtonLabel)) {
			// Any non-null, non-empty label shows the button; null or "" hides it with GONE. A
			// null positive listener set here is replaced by the default block below.
			mBtnLeft.setText(leftButtonLabel);
			mBtnLeft.setOnClickListener(positiveClickListener);
		} else {
			// 隐藏按钮
			mBtnLeft.setText("");
			mBtnLeft.setVisibility(View.GONE);
		}
		// 添加右侧按钮
		if (rightButtonLabel != null && !"".equals(rightButtonLabel)) {
			mBtnRight.setText(rightButtonLabel);
			mBtnRight.setOnClickListener(negativeClickListener);
		} else {
			// 隐藏按钮
			mBtnRight.setText("");
			mBtnRight.setVisibility(View.GONE);
		}
		// Runs after the label blocks, so it overrides the null listener set above; a button with
		// no caller listener therefore just closes the dialog.
		if (positiveClickListener == null) {
			mBtnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});

		}

		if (negativeClickListener == null) {
			mBtnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		}

		// dismiss controls back-press cancelling; only a cancelable dialog keeps the cancel
		// listener, and a non-cancelable one has any earlier listener cleared.
		mDialog.setCancelable(dismiss);
		if (dismiss == true) {
			mDialog.setOnCancelListener(oncancel);
		} else {
			mDialog.setOnCancelListener(null);
		}

		return mDialog;
	}

	/**
	 * Must be called before showViewDialog, since that build consumes the value and resets it to
	 * 0; for example, 100 gives a 225 dp dialog.
	 */
	public static void setDlgContentHeight(int height) {
		mDlgContentHeight = height;
	}

	/** 加载显示对话框内容 */
	private static synchronized CustomDialog createDialog(Context context, Drawable icon, CharSequence title, LinearLayout content, CharSequence leftButtonLabel,
			CharSequence rightButtonLabel, View.OnClickListener positiveClickListener, View.OnClickListener negativeClickListener, boolean dismiss,
			OnCancelListener oncancel) {
		// 过滤非法Context
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return null;
		}

		// With no content, the dialog shrinks to the 125 dp non-content height.
		if (content == null) {
			// 根据实际情况计算对话框的高和宽
			mDlgHeight = DLG_NO_CONTENT_HEIGHT;
		} else {
			try {
				// 根据实际情况计算对话框的高和宽
				if (mDlgContentHeight > 0) {
					// Example: setDlgContentHeight(100) gives 100 + 125 = 225 dp; resetting to 0
					// keeps the override from carrying into later dialogs.
					mDlgHeight = mDlgContentHeight + DLG_NO_CONTENT_HEIGHT;
					mDlgContentHeight = 0;
				} else {
					// Measures the content at the dialog's width less the layout's 16 dp padding on
					// each side, with unlimited height, to find its natural height in pixels before
					// the dialog exists.
					content.measure(MeasureSpec.makeMeasureSpec((int) ((DLG_WIDTH - 32) * getScreenDensity(context)), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
					content.requestLayout();
					// Measured pixels are converted back to dp. At density 2.0, a 300 px layout
					// adds 150 dp, giving a 275 dp dialog; the float is truncated to int when
					// passed to CustomDialog.
					mDlgHeight = DLG_NO_CONTENT_HEIGHT + (content.getMeasuredHeight() / getScreenDensity(context));
				}
				mDlgWidth = DLG_WIDTH;
			} catch (Exception e) {
				// If measuring throws, the dialog falls back to the fixed 320 by 193 dp size
				// instead of failing.
				e.printStackTrace();
				mDlgHeight = DLG_HEIGHT;
				mDlgWidth = DLG_WIDTH;
			}
		}

		// Closes the visible dialog first; dismissDialog already calls setDefault, and the
		// explicit null repeats that.
		if (mDialog != null && mDialog.isShowing()) {
			dismissDialog();
			mDialog = null;
		}
		// setDefault removes all views from the previous content container while it is still
		// referenced, detaching a layout shown before so it can be added again below without
		// already having a parent.
		setDefault();

		// Unlike the text builder, this one passes the given context straight through, not its
		// parent activity, and uses the computed width and height.
		mDialog = new CustomDialog(context, (int) mDlgWidth, (int) mDlgHeight, R.layout.layout_dialog, R.style.Theme_dialog);
		if (mIcon == null) {
			mIcon = (ImageView) mDialog.findViewById(R.id.iv_icon);
		}
		if (mTitle == null) {
			mTitle = (TextView) mDialog.findViewById(R.id.title);
		}
		if (mContent == null) {
			mContent = (RelativeLayout) mDialog.findViewById(R.id.contentView);
		}
		if (mBtnLeft == null) {
			mBtnLeft = (Button) mDialog.findViewById(R.id.btn_left);
		}
		if (mBtnRight == null) {
			mBtnRight = (Button) mDialog.findViewById(R.id.btn_right);
		}
		if (icon != null) {// 添加显示图标
			mIcon.setImageDrawable(icon);
		} else {// 不显示图标
			mIcon.setImageDrawable(null);
		}
		// 添加标题
		if (title != null) {
			mTitle.setText(title);
		} else {
			mTitle.setText("");
		}
		// The message line is looked up here only so it can be hidden; the content takes its
		// place.
		if (mMessage == null) {
			mMessage = (TextView) mDialog.findViewById(R.id.message);
		}
		// 添加显示内容
		if (content != null) {

			mMessage.setText("");
			// The message is hidden in both branches, so a null content shows just the title and
			// buttons.
			mMessage.setVisibility(View.GONE);

			// Full width and wrapped height match the width limit and unlimited height used when
			// measuring.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// mContent holds the caller's layout until setDefault clears it, which happens on
			// every dismiss, cancel or rebuild.
			mContent.addView(content, params);
		} else {
			mMessage.setText("");
			mMessage.setVisibility(View.GONE);
		}
		// 添加左侧按钮
		if (leftButtonLabel != null && !"".equals(leftButtonLabel)) {
			mBtnLeft.setText(leftButtonLabel);
			mBtnLeft.setOnClickListener(positiveClickListener);
		} else {
			// 隐藏按钮
			mBtnLeft.setText("");
			mBtnLeft.setVisibility(View.GONE);
		}
		// 添加右侧按钮
		if (rightButtonLabel != null && !"".equals(rightButtonLabel)) {
			mBtnRight.setText(rightButtonLabel);
			mBtnRight.setOnClickListener(negativeClickListener);
		} else {
			// 隐藏按钮
			mBtnRight.setText("");
			mBtnRight.setVisibility(View.GONE);
		}
		if (positiveClickListener == null) {
			mBtnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		}
		if (negativeClickListener == null) {
			mBtnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		}
		mDialog.setCancelable(dismiss);
		if (dismiss == true) {
			mDialog.setOnCancelListener(oncancel);
		} else {
			mDialog.setOnCancelListener(null);
		}
		return mDialog;
	}

	/**
	 * Factor from dp to pixels for this device; at 2.0, one dp is two pixels.
	 */
	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * cancel, unlike dismiss, runs the OnCancelListener set at build time; the static fields are
	 * reset either way, so a later build always starts from fresh lookups.
	 */
	public static synchronized void cancelDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
			setDefault();
		} else {
			setDefault();
		}
	}

	/**
	 * The default button listeners also call this; it closes the dialog without running the cancel
	 * listener.
	 */
	public static synchronized void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			setDefault();
		} else {
			setDefault();
		}
	}

	/**
	 * 
	 * 恢复对象默认属性
	 */
	private static synchronized void setDefault() {
		// Clearing these fields only drops references and does not close a dialog, so callers that
		// need it gone dismiss or cancel it first.
		mDialog = null;
		mIcon = null;
		mTitle = null;
		mMessage = null;
		// Removing the child views releases the caller's content layout from the old container so
		// it can be placed in a new dialog.
		if (mContent != null) {
			mContent.removeAllViews();
			mContent = null;
		}
		mBtnLeft = null;
		mBtnRight = null;
	}
}
