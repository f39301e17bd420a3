/*
 * Keeps one shared, full-screen progress dialog in static fields, shows it and takes it down
 * again. Each showProgressDialog overload returns early for a finishing Activity. Otherwise it
 * builds a fresh dialog through progressDialog, which first dismisses any dialog still showing and
 * clears the static views. It then calls dialogShow, which shows whatever dialog is current 10 ms
 * later through a Handler. The timed overloads also post a dismissal for time + 10 ms that acts
 * only if their dialog is still the current one. Calls must come from a thread with a Looper,
 * usually the UI thread, because new Handler() binds to the calling thread.
 */
package com.solritro.citroen.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solritro.citroen.R;

public class ProgressDialogUtils {
	/**
	 * Delay before the dialog is shown; the timed overloads add it to their time so that the
	 * visible period equals the time given.
	 */
	private static final int DEFAULT_SHOW_DELAY_MILLIS = 10;
	/**
	 * The one current dialog; it is null before the first build and after any dismiss, cancel or
	 * setDefault, so getCurrentDialog returns null then.
	 */
	private static CustomDialog progressDialog;
	/**
	 * Views looked up from the current dialog; they are cleared together with it in setDefault.
	 */
	private static TextView mProgressMessage;
	private static ProgressBar mProgressBar;
	private static ImageButton btn_cancle;
	// 延迟显示handler
	private static Handler showHandler = null;
	
	// 延迟显示对话框，失败时重试
	public static void dialogShow(){
		// The Handler is created on the first call and bound to that thread's Looper, and every
		// later show is posted to that same thread.
		if(showHandler == null) {
			showHandler = new Handler();
		}
		
		showHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				try {
					// The field is read when the Runnable runs, not when it is posted, so a
					// dismiss within the 10 ms leaves it null and nothing is shown, while a newer
					// dialog built in between is shown instead.
					if(progressDialog != null) {
						progressDialog.show();
					}
				}
				catch(Exception e){
					e.printStackTrace();
					// A failed show is retried after another delay, but not once the screen's window
					// is gone (finished or destroyed): then every show would throw.
					if(!(e instanceof WindowManager.BadTokenException)) {
						dialogShow();
					}
				}
			}}, DEFAULT_SHOW_DELAY_MILLIS);
	}
	
	/**
	 * 显示进度模式对话框
	 * 
	 * @param context
	 * @param message
	 */
	public static void showProgressDialog(Context context, CharSequence message) {
		// Nothing is built for an Activity that is finishing, so no dialog is attached to a window
		// that is going away.
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return;
		}
		progressDialog(context, message, null, true, null);
		
		// 使用延迟显示功能
		dialogShow();
	}

	public static void showProgressDialog(Context context, CharSequence message, Drawable drawable) {
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return;
		}
		progressDialog(context, message, drawable, true, null);
		
		// 使用延迟显示功能
		dialogShow();
	}
	/***
	 * 获取当前弹出对话框
	 * @return
	 */
	public static CustomDialog getCurrentDialog(){
		return progressDialog;
	}
	/**
	 * 显示进度模式对话框
	 * 
	 * @param context
	 * @param message
	 * @param time 过指定时间后自动隐藏
	 */
	public static CustomDialog showProgressDialog(Context context, CharSequence message, final int time) {
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return null;
		}
		// Keeps its own reference so that the timer below closes this dialog and not one built
		// later.
		final CustomDialog dialog = progressDialog(context, message, null, true, null);
		
		// 使用延迟显示功能
		dialogShow();
		Handler myHandler = new Handler();
		// With time = 3000 the dismissal runs 3010 ms after this call, about 3000 ms after the
		// delayed show.
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog(dialog);
			}
		}, time + DEFAULT_SHOW_DELAY_MILLIS);
		
		// Returns the static field, which at this point is the dialog just built, or null if the
		// builder returned null.
		return progressDialog;
	}

	public static CustomDialog showProgressDialog(Context context, CharSequence message, Drawable drawable, int time) {
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return null;
		}
		final CustomDialog dialog = progressDialog(context, message, drawable, true, null);
		
		// 使用延迟显示功能
		dialogShow();
		Handler myHandler = new Handler();
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog(dialog);
			}
		}, time + DEFAULT_SHOW_DELAY_MILLIS);
		
		return progressDialog;
	}

	public static CustomDialog showProgressDialog(Context context, int stringId, int drawableId, int time) {
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return null;
		}
		// Both resource IDs are resolved through the context before building, and an unknown ID
		// throws Resources.NotFoundException here.
		final CustomDialog dialog = progressDialog(context, context.getResources().getString(stringId), context.getResources().getDrawable(drawableId), true, null);
		
		// 使用延迟显示功能
		dialogShow();
		Handler myHandler = new Handler();
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog(dialog);
			}
		}, time + DEFAULT_SHOW_DELAY_MILLIS);
		
		return progressDialog;
	}

	/**
	 * 显示进度模式对话框
	 * 
	 * @param activity
	 * @param message
	 */
	public static void showProgressDialog(Context activity, CharSequence message, boolean cancelable) {
		if(activity instanceof Activity && ((Activity)activity).isFinishing()) {
			return;
		}
		// With cancelable false the back key no longer cancels, but the close button still cancels
		// through cancelProgressDialog.
		progressDialog(activity, message, null, cancelable, null);
		
		// 使用延迟显示功能
		dialogShow();
	}

	public static void showProgressDialog(Context activity, CharSequence message, Drawable drawable, boolean cancelable) {
		if(activity instanceof Activity && ((Activity)activity).isFinishing()) {
			return;
		}
		progressDialog(activity, message, drawable, cancelable, null);
		
		// 使用延迟显示功能
		dialogShow();
	}

	/**
	 * 显示进度模式对话框
	 * 
	 * @param context
	 * @param message
	 * @param cancelListener
	 */
	public static void showProgressDialog(Context context, CharSequence message, DialogInterface.OnCancelListener cancelListener) {
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return;
		}
		// The listener runs when the dialog is cancelled by the back key or the close button, not
		// when dismissProgressDialog closes it.
		progressDialog(context, message, null, true, cancelListener);
		
		// 使用延迟显示功能
		dialogShow();
	}

	public static void showProgressDialog(Context context, CharSequence message, Drawable drawable, DialogInterface.OnCancelListener cancelListener) {
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return;
		}
		progressDialog(context, message, drawable, true, cancelListener);
		
		// 使用延迟显示功能
		dialogShow();
	}

	/**
	 * 显示进度模式对话框
	 * 
	 * @param context
	 * @param message
	 * @param cancelListener
	 * @param time 过指定时间后自动隐藏
	 */
	public static void showProgressDialog(Context context, CharSequence message, DialogInterface.OnCancelListener cancelListener, int time) {
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return;
		}
		final CustomDialog dialog = progressDialog(context, message, null, true, cancelListener);
		
		// 使用延迟显示功能
		dialogShow();
		
		Handler myHandler = new Handler();
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog(dialog);
			}
		}, time + DEFAULT_SHOW_DELAY_MILLIS);
	}

	public static void showProgressDialog(Context context, CharSequence message, Drawable drawable, DialogInterface.OnCancelListener cancelListener, int time) {
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return;
		}
		final CustomDialog dialog = progressDialog(context, message, drawable, true, cancelListener);
		
		// 使用延迟显示功能
		dialogShow();
		Handler myHandler = new Handler();
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog(dialog);
			}
		}, time + DEFAULT_SHOW_DELAY_MILLIS);
	}

	/**
	 * Returns the given Activity unchanged.
	 */
	private static Activity getParentActivity(Activity activity) {
		return activity;
	}

	// 创建进度对话框
	private static CustomDialog progressDialog(Context context, CharSequence message, Drawable drawable, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// Returns null for a finishing Activity.
		if(context instanceof Activity && ((Activity)context).isFinishing()) {
			return null;
		}
		
		// A dialog still on screen is dismissed first, so at most one is showing; its pending
		// timed dismissal then finds a different current dialog and does nothing.
		if(progressDialog != null && progressDialog.isShowing()) {
			dismissProgressDialog();
			setDefault();
		}
		// 初始化默认值
		setDefault();
		
		if(progressDialog == null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// The cast requires the context to be an Activity; the dialog is sized to the default
			// display's full width and height in pixels.
			progressDialog = new CustomDialog(getParentActivity((Activity) context), wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight(), R.layout.layout_dialog_progress, R.style.Theme_dialog, 1);
		}
		
		if(mProgressMessage == null) {
			mProgressMessage = (TextView) progressDialog.findViewById(R.id.message);
		}
		
		if(mProgressBar == null) {
			mProgressBar = (ProgressBar) progressDialog.findViewById(R.id.progress);
		}
		
		// A null drawable keeps the layout's own spinner.
		if (mProgressBar!=null && drawable != null){
			mProgressBar.setIndeterminateDrawable(drawable);
		}
		if(btn_cancle == null) {
			btn_cancle = (ImageButton) progressDialog.findViewById(R.id.btn_cancle);
		}
		
		// The close button cancels whatever the cancelable flag says, since setCancelable governs
		// only the back key.
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelProgressDialog();
			}
		});
		
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(cancelListener);
		mProgressMessage.setText(message);
		return progressDialog;
	}

	/**
	 * Changes the text only while a dialog is built; after any dismiss, cancel or setDefault the
	 * view is null and the call does nothing.
	 */
	public static void setProgressMessage(CharSequence message) {
		if(mProgressMessage != null) {
			mProgressMessage.setText(message);
		}
	}

	/**
	 * 消去进度对话框
	 */
	public static void cancelProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()) {
			// cancel() calls the OnCancelListener and then dismisses. Both branches reset the
			// fields, so a dialog built but not yet shown is dropped too, and its pending show
			// then finds null.
			progressDialog.cancel();
			// 初始化默认值
			setDefault();
		}
		else {
			// 初始化默认值
			setDefault();
		}
	}

	/** Closes the dialog only while it is the current one; one opened later keeps its own time. */
	private static void dismissProgressDialog(CustomDialog dialog) {
		if(progressDialog == dialog) {
			dismissProgressDialog();
		}
	}

	/*
	 * 消去进度对话框
	 */
	public static void dismissProgressDialog() {
		// dismiss() does not call the OnCancelListener; as in cancelProgressDialog, both branches
		// clear the fields.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// 初始化默认值
			setDefault();
		}
		else {
			// 初始化默认值
			setDefault();
		}
	}
	
	//设置默认值
	public static void setDefault(){
		// Only forgets the references; a dialog still on screen stays there unless it was
		// dismissed first.
		progressDialog = null;
		mProgressBar = null;
		mProgressMessage = null;
		btn_cancle = null;
	}
}
