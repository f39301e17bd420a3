package com.solritro.citroen.widget;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：60 秒内按钮不可用并显示剩余秒数，结束后恢复原文字并重新可用
 */
public class MyCountTimer extends CountDownTimer {
	private static final long MILLIS_IN_FUTURE = 60 * 1000; // 倒计时总长。单位：ms
	private static final long COUNT_DOWN_INTERVAL = 1000; // 每秒刷新一次

	private Button btn;
	private int normalColor;
	private CharSequence label; // the button's own text, put back when the countdown ends

	/**
	 * The button is disabled and recoloured here, so it is already locked when start() runs.
	 * 
	 * @param normalColor text colour once the button is usable again
	 * @param timingColor text colour during the countdown
	 */
	public MyCountTimer(Button btn, int normalColor, int timingColor) {
		// Sixty seconds with a tick each second; onTick shows whole seconds left, rounded down.
		super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
		this.btn = btn;
		this.normalColor = normalColor;
		// Read before anything changes the text, so onFinish puts back the caller's own label.
		this.label = btn.getText();
		btn.setEnabled(false);
		btn.setTextColor(timingColor);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// For example 59500 ms left shows "59秒后重新获取".
		btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		btn.setText(label);
		btn.setTextColor(normalColor);
		btn.setEnabled(true);
	}
}
