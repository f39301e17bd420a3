package com.solritro.citroen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义对话框：构造时加载布局，并按给定的宽高居中显示
 */
public class CustomDialog extends Dialog {

	/**
	 * @param width 宽度。单位：dp
	 * @param height 高度。单位：dp
	 * @param layout the content view, set here so findViewById works right after construction
	 * @param style the dialog theme
	 */
	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to px, rounded to nearest. For example, 300 dp at density 1.5 gives 450 px,
		// and 101 dp gives 152 px (151.5 + 0.5).
		init(layout, (int) (width * density + 0.5f), (int) (height * density + 0.5f));
	}

	/**
	 * The pixel form: ProgressDialogUtils passes the screen size, for a dialog that covers it.
	 * 
	 * @param width 宽度。单位：px
	 * @param height 高度。单位：px
	 * @param px marks the sizes as pixels; its value is not read (the caller passes 1)
	 */
	public CustomDialog(Context context, int width, int height, int layout, int style, int px) {
		super(context, style);
		init(layout, width, height);
	}

	private void init(int layout, int widthPx, int heightPx) {
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = widthPx;
		params.height = heightPx;
		// The window is centred at exactly this size, whatever the theme's own gravity.
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}
