/*
 * Shows the launch screen, checks for an app update when a network is present, and then routes the
 * user to the first-run guide, car type selection, the guide line or home. The update listener and
 * the update dialog listener both continue into CheckCarTypeInfo, which waits 3 s and dispatches
 * on the stored connectWay. For connectWay 2 with auto connect on, a stored last device and
 * Bluetooth enabled, OpenBT, connectLastDeviceAndLaunch and onHome work together through mHandler,
 * bUserAuthed and the static isStartBt flag. The overridden Bluetooth callbacks finish the route,
 * and several steps check isFinishing so that a splash closed with Back starts no further screen.
 */
package com.solritro.citroen.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.service.BluetoothService;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.utils.UserData;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class SplashScreenActivity extends BaseActivity {
	/**
	 * Wait, in milliseconds, between reaching CheckCarTypeInfo and choosing the next screen.
	 */
	private static final int SPLASH_DELAY_TIME = 3000;
	/**
	 * Set by OpenBT and cleared by the first STATE_CONNECTED or STATE_NONE callback after it, so
	 * each OpenBT lets only one connection result move the user on; being static, it is shared by
	 * every instance.
	 */
	public static boolean isStartBt = false;
	/**
	 * Points at the most recently created splash; set in onCreate and not cleared in this class.
	 */
	public static SplashScreenActivity _instance = null;
	/**
	 * Once true, the next onHome goes straight to HomeActivity instead of rescheduling itself.
	 */
	private boolean bUserAuthed = false;
	/**
	 * Time of the last Back press that only showed the exit hint; 0 until then.
	 */
	private long lastExitTime = 0;
	private Context mContext;
	private TextView txtLoading = null;
	private ImageView ivTAS = null;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Set when OpenBT finds Bluetooth still off; onBTStateChanged clears it on the first STATE_ON
	 * and then continues with the connection.
	 */
	private boolean bRequestTurnonBT = false;
	
	/**
	 * Last response from the update check, kept so the dialog listener can pass it to
	 * ignoreUpdate.
	 */
	private UpdateResponse update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_splash_screen);
		_instance = this;
		mContext = this;
		txtLoading = (TextView) findViewById(R.id.txt_loading);
		ivTAS = (ImageView) findViewById(R.id.iv_TAS);
		ivTAS.setVisibility(View.GONE);
		StringBuffer verName = new StringBuffer();
		String name = getAppVersionName(this);
		verName.append("程序版本");
		verName.append(name);
		verName.append("");
		
		// Auto popup is off so the listener below decides whether to show the dialog, which lets
		// an ignored update skip straight to startup.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		/*--------------------------------------设置友盟对话框按钮点击监听---------------------------------------*/
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			
			@Override
			public void onClick(int status) {
				// Update closes the splash, NotNow and Ignore both continue startup, and Ignore also
				// marks this update as ignored. Status 8 does nothing, so startup stops on this screen.
				switch (status){
				case UpdateStatus.Update:
					finish();
		            break;
				case UpdateStatus.NotNow:
				case UpdateStatus.Ignore:
					if(status==UpdateStatus.Ignore){
						UmengUpdateAgent.ignoreUpdate(mContext, update);
					}
					CheckCarTypeInfo();
					break;
				case 8:
					break;
				}				
			}
		});
		
		/*------------------------------------检查更新信息----------------------------------------------*/
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				update=updateInfo;		
				// Statuses other than these four leave startup waiting here, since nothing calls
				// CheckCarTypeInfo for them.
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update				
					// The flag stays set even when this update was ignored earlier.
					CommonData.getInstance().setUpdateFlag(true);
					if(UmengUpdateAgent.isIgnore(mContext, updateInfo)){
						CheckCarTypeInfo();
					}else{
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					}					
					break;
				case UpdateStatus.No: // has no update					
					CheckCarTypeInfo();
					break;
				case UpdateStatus.NoneWifi: // none wifi
					CheckCarTypeInfo();
					break;
				case UpdateStatus.Timeout: // time out				
					CheckCarTypeInfo();
					break;
				}
			}
		});
		
		// Without an active network the update check is skipped and routing starts directly.
		if(isNetworkConnected(this)){
			UmengUpdateAgent.update(this);
		}else{
			CheckCarTypeInfo();
		}
	}
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * isAvailable of the active network, not isConnected.
	 */
	private boolean isNetworkConnected(Context context) {
        if (context != null) {        
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
	
	/**
	 * Waits SPLASH_DELAY_TIME, then picks the next screen: the guide on first run, car type
	 * selection for connectWay 0, the Bluetooth path for connectWay 2, and otherwise StartGuide
	 * after 500 ms. The connectWay 2 path opens Bluetooth only when auto connect is on, a last
	 * device address is stored and Bluetooth is enabled; if any of these fails it falls back to
	 * StartGuide after 2000 ms.
	 */
	private void CheckCarTypeInfo() {
		preferences = getSharedPreferences("phone", MODE_PRIVATE);
		// A separate Handler runs this delayed dispatch, so removeCallbacks on mHandler cannot
		// cancel it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// left with Back meanwhile: no screen follows
				if (isFinishing()) {
					return;
				}
				//判断当前程序是否第一次运行
				if (preferences.getBoolean("firststart", true)) {
					editor = preferences.edit();
					editor.putBoolean("firststart", false);
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(SplashScreenActivity.this, GuideActivity.class);
					startActivityForResult(intent, SPLASHSCREEN_REQUEST_CODE);
				} else {
					if (UserData.getInstance().getCar_type_info().connectWay == 0) {
						Intent intent = new Intent();
						intent.setClass(SplashScreenActivity.this, SelectCarTypeForGuideActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);						
						finish();
					} else if (2 == UserData.getInstance().getCar_type_info().connectWay) {
						// The stored address is only tested for presence here; it is not passed
						// on.
						String lastAddress = NaviAsstApp.mPref.getString("BLUETOOTH_LAST_CONNECT", null);
						if (!UserData.getInstance().isAutoConnect() || lastAddress == null || !NaviAsstApp.getShareBTService()
								.isBluetoothEnabled()) {
							mHandler.postDelayed(new Runnable() {
								public void run() {
									StartGuide();
								}
							}, 2000);							
						} else {
							OpenBT();
						}
					} else {
						mHandler.postDelayed(new Runnable() {
							public void run() {
								StartGuide();
							}
						}, 500);						
					}
				}
			}
		}, SPLASH_DELAY_TIME);
	}
	
	/**
	 * Runs the same connectWay dispatch as CheckCarTypeInfo, but at once and without the first-run
	 * check, after the return from the guide.
	 */
	private void CheckCarTypeInfoAgain() {
		if (UserData.getInstance().getCar_type_info().connectWay == 0) {
			Intent intent = new Intent();
			intent.setClass(SplashScreenActivity.this, SelectCarTypeForGuideActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);						
			finish();
		} else if (2 == UserData.getInstance().getCar_type_info().connectWay) {
			String lastAddress = NaviAsstApp.mPref.getString("BLUETOOTH_LAST_CONNECT", null);
			if (!UserData.getInstance().isAutoConnect() || lastAddress == null || !NaviAsstApp.getShareBTService()
					.isBluetoothEnabled()) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						StartGuide();
					}
				}, 2000);							
			} else {
				OpenBT();
			}
		} else {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					StartGuide();
				}
			}, 500);						
		}
	}
	
	private final int SPLASHSCREEN_REQUEST_CODE = 100000001;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode) { 
			case RESULT_OK:
				CheckCarTypeInfoAgain();
				break; 
			default:
				break;
		}
	}	
	
	/**
	 * connectWay 1 goes home when the Wi-Fi access point is marked usable and to the guide line
	 * otherwise; connectWay 2 always goes to the guide line; other values start no screen.
	 */
	private void StartGuide() {		
		if (isFinishing()) {
			return;
		}
		if (1 == UserData.getInstance().getCar_type_info().connectWay) {
			if (CommonData.getInstance().getWifiApUseFul()) {
				Intent intent = new Intent().setClass(SplashScreenActivity.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(SplashScreenActivity.this, GuideLineActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}			
		} else if (2 == UserData.getInstance().getCar_type_info().connectWay) {
			Intent intent = new Intent(SplashScreenActivity.this, GuideLineActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * After 200 ms, if requestBTService reports false, the loading text changes and the connection
	 * waits for onBTStateChanged; if it reports true, the user counts as authed and onHome
	 * connects and launches.
	 */
	private void OpenBT(){
		isStartBt = true;
		mHandler.postDelayed(new Runnable(){
			public void run() {
				if(!requestBTService()) {
					txtLoading.setText(CommonUtils.getStringByResId(R.string.bt_opening));
					bRequestTurnonBT = true;
				}else {
					bUserAuthed = true;
					onHome();
				}
			}
			
		}, 200);
	}
	
	/**
	 * For connectWay 2 the cached last-device list is cleared and a new connection attempt is
	 * scheduled. While bUserAuthed is false it reposts mShowHome, re-running every 3000 ms until
	 * the flag lets it open HomeActivity; the pending mShowHome is removed first so it cannot fire
	 * after finish.
	 */
	private void onHome() {
		LOG.d("onHome " + bUserAuthed);
		if(2 == UserData.getInstance().getCar_type_info().connectWay) {	
			if(InsertFindBTDeviceActivity.lastDevice != null ) {
			InsertFindBTDeviceActivity.lastDevice.clear();
			}
			connectLastDeviceAndLaunch();
		}
		
		if(!bUserAuthed) {
			mHandler.postDelayed(mShowHome, SPLASH_DISPLAY_LENGHT);
		} else {
			mHandler.removeCallbacks(mShowHome);
			Intent intent = new Intent().setClass(SplashScreenActivity.this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Clears the loading text and, 200 ms later, calls findDevices; a true result leaves the
	 * outcome to onBTConnectStateChanged.
	 */
	private void connectLastDeviceAndLaunch() {
		txtLoading.setText("");
		mHandler.postDelayed(new Runnable(){
			public void run() {
				// When findDevices returns false, the app goes home without waiting for a
				// connection, once: after the splash has gone home nothing follows.
				if(!findDevices() && !isFinishing()) {
					bUserAuthed = true;
					onHome();
				}				
			}
			
		}, 200);
	}
	
	@Override
	public void onBTConnectStateChanged(int state) {
		LOG.d("onBTStateChanged " + state);		
		// STATE_NONE after a connect attempt means it failed.
		if(state == BluetoothService.STATE_CONNECTED) {
			txtLoading.setText(CommonUtils.getStringByResId(R.string.splash_loading));
			bUserAuthed = true;
			if(isStartBt){
				onHome();
				isStartBt = false;
			}			
		} else if(state == BluetoothService.STATE_CONNECTING){
			txtLoading.setText(CommonUtils.getStringByResId((R.string.bt_connecting)));
		} else if(state == BluetoothService.STATE_NONE){
			txtLoading.setText(CommonUtils.getStringByResId((R.string.bt_connect_failed)));
			bUserAuthed = true;
			if(isStartBt){
				StartGuide();
				isStartBt = false;
			}
		}
	}
	
	@Override
	public void onBTStateChanged(int state) {
		// Only the first STATE_ON after OpenBT asked for Bluetooth continues; the flag is cleared
		// first so any later ON callback does nothing.
		if(state == BluetoothAdapter.STATE_ON && bRequestTurnonBT) {
			bRequestTurnonBT  = false;
			connectLastDeviceAndLaunch();
		}
	}
	
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 单位：毫秒
	/**
	 * Wraps onHome in one object so it can be both posted and cancelled through mHandler.
	 */
	private final Runnable mShowHome = new Runnable() {
		@Override
		public void run() {
			onHome();
		}
	};
	/**
	 * Posts every delayed step except the SPLASH_DELAY_TIME wait, which has its own Handler.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean isAllowedShowMenu() {
		return false;
	}

	/**
	 * Returns the installed versionName, or an empty string when it is null or empty, or when the
	 * package lookup throws, since versionName starts as an empty string and the exception is
	 * swallowed.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second press of Back within 10 s of the first leaves the app; the first press only
		// shows the hint.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// The repeat-count test makes a held key count once. Because lastExitTime starts at 0,
			// the first press gives a huge difference and only shows the hint; a second press 4 s
			// later gives time = 4000, below 10000, and exits.
			long time = System.currentTimeMillis() - lastExitTime; 
			LOG.d("Exit Navi Asset " + time + " " + System.currentTimeMillis() + " " + lastExitTime);
			if (time < (10 * 1000)) {		
		        // Pending POI sync is cancelled before the application is torn down and the splash
		        // finishes.
		        NaviAsstApp.app.cancelSyncPoi();
				getApplication().onTerminate();
				finish();
				return true;
			} else {
				ToastUtil.showToast("再按一次退出", Toast.LENGTH_LONG);
				lastExitTime = System.currentTimeMillis();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
