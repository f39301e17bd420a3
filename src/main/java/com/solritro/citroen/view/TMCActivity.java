/*
 * Lets the user enter the xh and xlh values and turn the TMC check on or off with a checkbox.
 * Stored tmc info of the form "xh;xlh" is loaded into CommonData and shown in the two fields, with
 * gray placeholder text when a value is empty, and the fields are locked while the check is on.
 * Checking the box saves the values to UserData, requires a live Bluetooth or Wi-Fi link, then
 * locks the fields and sends Tmc_Check; unchecking, when NaviAsstApp.isCheck allows it, clears the
 * values and stops the TMCService timer. The views and starthttp are static so SetNoCheckState and
 * StartHttp can run without an instance, and a receiver shows a toast on ACTION_1 for as long as
 * the screen exists.
 */
package com.solritro.citroen.view;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.citroen.R;
import com.solritro.citroen.api.SearchAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.service.TMCService;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.UserData;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TMCActivity extends BaseActivity {
	private ImageButton btn_back;
	private TextView txtTitleView;
	/**
	 * These static views keep pointing at the latest screen's widgets, and SetNoCheckState depends
	 * on them.
	 */
	private static CheckBox checkbox;
	public static EditText edit_xh;
	public static EditText edit_xlh;
	public static final String ACTION_1 = "com.example.action1";

	/**
	 * Set by StartHttp; not cleared in this class.
	 */
	public static boolean starthttp = false;
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_1)) {
				Toast.makeText(TMCActivity.this, "数据发送成功！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmc_setting);
		getdata();
		init();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_1);
		registerReceiver(receiver, intentFilter);

		// Listeners are attached only after init, so the setChecked call inside SetCheckState
		// during init fires no listener.
		SetButtonClick();
	}

	/**
	 * Copies "xh;xlh" from UserData into CommonData only when both halves are non-empty. "A1;B2"
	 * sets both, ";B2" fails the first length test, and "A1;" splits to one element because split
	 * drops trailing empty strings, so nothing changes.
	 */
	private void getdata() {
		if (UserData.getInstance().getTmcInfo() != null) {
			String tmcInfo = UserData.getInstance().getTmcInfo();
			if (tmcInfo != null) {
				String[] info = tmcInfo.split(";");
				if ((info.length == 2) && (info[0].length() != 0)
						&& (info[1].length() != 0)) {
					CommonData.getInstance().setxuhao(info[0]);
					CommonData.getInstance().setxuliehao(info[1]);

				}
			}
		}
	}

	/**
	 * Locks both fields against key and touch focus and grays their text; setChecked(true) on a
	 * box that is already checked fires no change listener.
	 */
	private void SetCheckState() {
		checkbox.setChecked(true);
		edit_xh.setFocusable(false);
		edit_xlh.setFocusable(false);
		edit_xh.setFocusableInTouchMode(false);
		edit_xlh.setFocusableInTouchMode(false);

		edit_xh.setTextColor(Color.LTGRAY);
		edit_xlh.setTextColor(Color.LTGRAY);
	}

	/**
	 * Unlocks both fields and unchecks the box; it requires init to have run, because the static
	 * views are set there.
	 */
	public static void SetNoCheckState() {
		edit_xh.setFocusable(true);
		edit_xlh.setFocusable(true);
		checkbox.setChecked(false);
		edit_xh.setFocusableInTouchMode(true);
		edit_xlh.setFocusableInTouchMode(true);
		edit_xh.setTextColor(Color.BLACK);
		edit_xlh.setTextColor(Color.BLACK);
	}

	private void init() {
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		checkbox = (CheckBox) findViewById(R.id.checkBox1);
		edit_xh = (EditText) findViewById(R.id.EditTextXinHao);
		edit_xlh = (EditText) findViewById(R.id.EditTextXuLieHao);
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils
				.getStringByResId(R.string.title_tmc_inf));
		// init data
		edit_xh.setText(CommonData.getInstance().getxuhao());
		edit_xlh.setText(CommonData.getInstance().getxuliehao());
		// Moves the cursor to the end of the loaded xh text; the null check matters because
		// length() on null would throw.
		if (CommonData.getInstance().getxuhao() != null)
			edit_xh.setSelection(CommonData.getInstance().getxuhao().length());
		// The fields start editable only while TMCService is not started and NaviAsstApp.isCheck
		// is set; otherwise they start locked with the box checked.
		if (!TMCService.GetisStart() && NaviAsstApp.isCheck) {
			CommonData.getInstance().SetInputFlag(true);
		} else {
			CommonData.getInstance().SetInputFlag(false);
		}

		if (CommonData.getInstance().GetInputFlag()) {
			SetNoCheckState();
		} else {
			SetCheckState();
		}

		// A null or empty value shows the hint in gray; the focus listeners below clear it on
		// focus and restore it when focus leaves an empty field.
		if (CommonData.getInstance().getxuhao() == null) {
			edit_xh.setText("请输入型号");
			edit_xh.setTextColor(Color.GRAY);
		} else if (CommonData.getInstance().getxuhao().equals("")) {
			edit_xh.setText("请输入型号");
			edit_xh.setTextColor(Color.GRAY);
		}
		if (CommonData.getInstance().getxuliehao() == null) {
			edit_xlh.setText("请输入序列号");
			edit_xlh.setTextColor(Color.GRAY);
		} else if (CommonData.getInstance().getxuliehao().equals("")) {
			edit_xlh.setText("请输入序列号");
			edit_xlh.setTextColor(Color.GRAY);
		}

		edit_xh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 这里当焦点发生变化时获取当前的焦点来判断是得到还是失去焦点
					if (edit_xh.getText().toString().equals("请输入型号")) {
						edit_xh.setText("");
					}
					edit_xh.setTextColor(Color.BLACK);
				} else {
					if (edit_xh.getText().toString().equals("")) {
						edit_xh.setText("请输入型号");
						edit_xh.setTextColor(Color.GRAY);
					}
				}
			}
		});
		edit_xlh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (edit_xlh.getText().toString().equals("请输入序列号")) {
						edit_xlh.setText("");
					}
					edit_xlh.setTextColor(Color.BLACK);
				} else {
					if (edit_xlh.getText().toString().equals("")) {
						edit_xlh.setText("请输入序列号");
						edit_xlh.setTextColor(Color.GRAY);
					}
				}
			}
		});

	}

	private void SendBTMessage() {
		Toast.makeText(this, "蓝牙未连接，请连接蓝牙！", Toast.LENGTH_SHORT).show();
	}

	private void SetButtonClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					String str_xh = "";
					String str_xlh = "";
					// Hint text counts as empty, so a field still showing the placeholder, or a
					// typed value equal to it, is sent as an empty string.
					if (edit_xh.getText().toString().equals("请输入型号")) {
						str_xh = "";
					} else {
						str_xh = edit_xh.getText().toString();
					}
					if (edit_xlh.getText().toString().equals("请输入序列号")) {
						str_xlh = "";
					} else {
						str_xlh = edit_xlh.getText().toString();
					}
					CommonData.getInstance().setxuhao(str_xh);
					CommonData.getInstance().setxuliehao(str_xlh);
					String temp = null;
					temp = str_xh + ";" + str_xlh;
					// Saved as "xh;xlh", the format getdata reads back, and saved before the link
					// check, so a failed check still keeps the typed values.
					UserData.getInstance().setTmcInfo(temp);
					if (UserData.getInstance().getCar_type_info() != null) {
						// connectWay 2 requires the Bluetooth service state to equal 3, and any
						// other connectWay requires the Wi-Fi access point to be usable; when car
						// type info is null, neither check runs.
						if (2 == UserData.getInstance().getCar_type_info().connectWay) {
							if (NaviAsstApp.getShareBTService().getState() != 3) {
								SendBTMessage();
								// Unchecking re-enters this listener with isChecked false and runs
								// the branch below.
								checkbox.setChecked(false);
								return;
							}
						} else {
							if (!CommonData.getInstance().getWifiApUseFul()) {
								SendBTMessage();
								checkbox.setChecked(false);
								return;
							}
						}
					}

					MobclickAgent.onEvent(TMCActivity.this, "OpenTMC");
					CommonData.getInstance().SetInputFlag(false);
					SetCheckState();
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_xh.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(edit_xlh.getWindowToken(), 0);
					StartHttp();
				} else {
					// Without NaviAsstApp.isCheck the box is forced back to checked, so the check
					// cannot be turned off from here.
					if (NaviAsstApp.isCheck) {
						CommonData.getInstance().setxuhao(null);
						CommonData.getInstance().setxuliehao(null);
						SetNoCheckState();
						CommonData.getInstance().SetInputFlag(true);
						StopHttp();
					} else {
						checkbox.setChecked(true);
					}
				}
			}
		});
	}

	/**
	 * Scans at most 30 running services from ActivityManager for an exact class-name match; an
	 * empty list returns false.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {

		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);

		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Sets starthttp, then sends the current CommonData values with NaviAsstApp.handler as the
	 * target for the result.
	 */
	public static void StartHttp() {
		LOG.d("start http");
		starthttp = true;
		String xuhao = CommonData.getInstance().getxuhao();
		String seriaNum = CommonData.getInstance().getxuliehao();

		SearchAPI.getInstance()
				.Tmc_Check(xuhao, seriaNum, NaviAsstApp.handler);
	}

	/**
	 * Only the TMCService timer is stopped; starthttp keeps its value.
	 */
	private void StopHttp() {
		Log.e("Tmc Stop!", "Stop Service Timer!");
		TMCService.StopTimer();
	}

	@Override
	protected void onPause() {
		// UserData, including the tmc info set by the checkbox listener, goes to saveToPreference
		// on every pause, before the superclass call.
		UserData.getInstance().saveToPreference();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; skipping it would leak the receiver with the
		// destroyed activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
