/*
 * Shows the service menu with the local weather, a TMC connection status and shortcuts to TMC,
 * phone link, a third-party app and the traffic-violation query. onCreate registers a receiver for
 * the TMC broadcast, builds the views, then asks weatherAPI for the current city's weather; the
 * answer returns through onGetWeatherSuccess, which fills the text views and stores the result in
 * CommonData. setupView must run before any weather answer or broadcast arrives, because both
 * write to views it looks up. onResume refreshes the TMC label from TMCService, so the label is
 * right even if the broadcast came while the screen was not active.
 */
package com.solritro.citroen.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.citroen.R;
import com.solritro.citroen.api.WeatherAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.WeatherInfo;
import com.solritro.citroen.service.BluetoothService;
import com.solritro.citroen.service.TMCService;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.ServerSetting;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.utils.UserData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

@SuppressWarnings("deprecation")
public class ServiceActivity extends BaseActivity {
	/**
	 * Broadcast action that the receiver below listens for; on it the TMC label switches to its
	 * connected text.
	 */
	public static final String ACTION_TMC_CONNECTED = "com.example.action2";
	public BluetoothAdapter mBtAdapter;
	private ImageButton btn_back;
	private RelativeLayout btn_tmc;
	private RelativeLayout btn_link;
	private RelativeLayout btn_tas;
	private RelativeLayout btn_illegalQuery;
	private TextView btn_tmc_txt;
	private TextView textCityName;
	private TextView textTemperature;
	private TextView textCarWashIndex;
	private TextView textTemperatureRange;
	private TextView textWeatherCondition;
	private WeatherInfo weatherInfo;
	/**
	 * Static application context, kept so the update listener can show its dialog without holding
	 * this activity.
	 */
	private static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.view_service);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_TMC_CONNECTED);
		// The receiver is registered on the application, so onDestroy unregisters it there.
		ServiceActivity.this.getApplication().registerReceiver(receiver, intentFilter);
		setupView();
		getWeatherInfo();
	}
	/**
	 * 更新天气信息
	 */
	public void updateWeatherInfo(WeatherInfo weatherInfo_current) {
		weatherInfo = weatherInfo_current;
		textCarWashIndex.setText(weatherInfo.carWashIndex);
		textCityName.setText(weatherInfo.cityName);
		textTemperature.setText(weatherInfo.temperature);
		textTemperatureRange.setText(weatherInfo.temperatureRange);
		textWeatherCondition.setText(weatherInfo.weatherCondition);
		textCarWashIndex.setText(weatherInfo.carWashIndex);
		CommonData.getInstance().setWeather_info(weatherInfo);
	}
	/**
	 *获取天气信息入口
	 */
	public void getWeatherInfo() {
		// Without a resolved city no request is sent and only a toast tells the user there is no
		// GPS fix yet.
		if (CommonData.getInstance().getmBDLocation().getCity() != null) {
			// The request is answered through NaviAsstApp.handler, which leads to
			// weatherAPI.onGetWeatherSuccess below.
			weatherAPI.getWeatherInfo(CommonData.getInstance().getmBDLocation().getCity(), NaviAsstApp.handler);
		} else {
			ToastUtil.showToast(R.string.toast_gps_no_fixed, Toast.LENGTH_LONG);
		}
	}
	/**
	 * 初始化控件
	 */
	private void setupView() {
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setOnClickListener(btnClickListener);

		btn_tmc = (RelativeLayout) findViewById(R.id.btn_tmc);
		btn_tmc.setOnClickListener(btnClickListener);
		/*TMC Connection*/
		btn_tmc_txt = (TextView) findViewById(R.id.tmc_state);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		btn_link = (RelativeLayout) findViewById(R.id.btn_link);
		btn_link.setOnClickListener(btnClickListener);

		btn_tas = (RelativeLayout) findViewById(R.id.btn_tas);
		btn_tas.setOnClickListener(btnClickListener);
		// The tas row is hidden for every car type, so its click branch runs only if some other
		// code makes it visible.
		btn_tas.setVisibility(View.GONE);
		// The TMC and link rows are shown only when the user's car type supports them.
		if (!UserData.getInstance().getCar_type_info().isTMC) {
			btn_tmc.setVisibility(View.GONE);
		} else {
			btn_tmc.setVisibility(View.VISIBLE);
		}
		if (!UserData.getInstance().getCar_type_info().isMapping) {
			btn_link.setVisibility(View.GONE);
		} else {
			btn_link.setVisibility(View.VISIBLE);
		}
		/* init weather info*/
		textCarWashIndex = (TextView) findViewById(R.id.content_carWashIndex);
		textWeatherCondition = (TextView) findViewById(R.id.weatherCondition);
		textCityName = (TextView) findViewById(R.id.cityName);
		textTemperature = (TextView) findViewById(R.id.temperature);
		textTemperatureRange = (TextView) findViewById(R.id.temperatureRange);

		btn_illegalQuery = (RelativeLayout) findViewById(R.id.btn_wz);
		btn_illegalQuery.setOnClickListener(btnClickListener);
		// With auto popup off, an update check only reports to the listener set next, which shows
		// the dialog just when the status is UpdateStatus.Yes.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
			}
		});
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes:
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * 用于处理后台传递的天气信息
	 */
	WeatherAPI weatherAPI = new WeatherAPI() {
		public void onGetWeatherSuccess(WeatherInfo weatherInfo) {
			super.onGetWeatherSuccess(weatherInfo);
			// Only status "200" with a non-null temperature updates the screen; "400", "404" and
			// any other status leave the last shown weather unchanged.
			if (weatherInfo.weatherStatus.equals("200")) {
				if (weatherInfo.temperature != null) {
					updateWeatherInfo(weatherInfo);
				}
			} else if (weatherInfo.weatherStatus.equals("400")) {
			} else if (weatherInfo.weatherStatus.equals("404")) {
			}
		}
	};
	/**
	 * 用于处理按钮事件
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = v.getId();
			switch (tag) {
			case R.id.btn_navibar_left:
				ServiceActivity.this.finish();
				break;
			case R.id.btn_tmc:
				Intent intentTMC = new Intent(ServiceActivity.this, TMCActivity.class);
				startActivity(intentTMC);
				break;
			case R.id.btn_link: {
				if (UserData.getInstance().getCar_type_info() != null) {
					// For connectWay 2 a live Bluetooth connection is stopped first, so it is
					// closed before the link screen would take over.
					if (2 == UserData.getInstance().getCar_type_info().connectWay) {
						if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED) {
							NaviAsstApp.getShareBTService().stop();
						}
					}
				}
				// This intent has no target or action: no screen takes it, and nothing opens.
				Intent intentLink = new Intent();
				try {
					startActivity(intentLink);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case R.id.btn_tas: {
				PackageManager packageManager;
				packageManager = ServiceActivity.this.getPackageManager();
				Intent mIntent = new Intent();
				// Any exception while looking up or starting the app's launch intent falls back to
				// opening its web page in a browser.
				try {
					mIntent = packageManager.getLaunchIntentForPackage("com.tencent.wecarphone");
					startActivity(mIntent);
				} catch (Exception e) {
					e.printStackTrace();

					Intent itx = new Intent("android.intent.action.VIEW", Uri.parse("http://weixin.qq.com/"));
					startActivity(itx);
				}
			}
			break;
			case R.id.btn_wz:
				// Logged-in users get the query page in a web view, with an analytics event, the
				// page title and this screen's own intent as extras; others are sent to
				// registration first.
				if (UserData.getInstance().getUser_info().isLogin) {
					MobclickAgent.onEvent(ServiceActivity.this, "btn_wz");
					Intent intentWZ = new Intent(ServiceActivity.this, WZWebViewActivity.class);
					// The address goes through ServerSetting.url before use.
					intentWZ.putExtra("url", ServerSetting.url("http://light.weiche.me/#&index"));
					intentWZ.putExtra("title", "违章查询");
					intentWZ.putExtra("intent", getIntent());
					startActivity(intentWZ);
				} else {
					Intent intentWZ = new Intent(ServiceActivity.this, RegisterActivity.class);
					startActivity(intentWZ);
				}
				break;
			}
		}
	};
	/**
	 * 接收TMC连接广播后修改状态
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_TMC_CONNECTED changes the label; the filter in onCreate admits no other
			// action.
			if (intent.getAction().equals(ACTION_TMC_CONNECTED)) {
				btn_tmc_txt.setText(R.string.tmc_connected);
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered on the application object because onCreate registered it there; using the
		// activity here would not match that registration.
		ServiceActivity.this.getApplication().unregisterReceiver(receiver);
	}
	@Override
	protected void onPause() {
		// User data is saved each time the screen leaves the foreground, before the superclass
		// pause runs.
		UserData.getInstance().saveToPreference();
		super.onPause();
	}
	@Override
	protected void onResume() {
		// The label is set from TMCService's current state on each resume, covering broadcasts
		// sent while the screen was paused.
		if (TMCService.GetisStart()) {
			btn_tmc_txt.setText(R.string.tmc_connected);
		} else {
			btn_tmc_txt.setText(R.string.tmc_not_connected);
		}
		super.onResume();
	}
}
