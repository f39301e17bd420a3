/*
 * Account hub screen that shows the login nickname and avatar, the chosen car type, a new-feedback
 * badge and a device connection label. It routes taps to settings, login or user management, car
 * type, feedback and the device link screens. The connection behaviour depends on connectWay from
 * the car type info: 2 uses the shared Bluetooth service, and any other value takes the Wi-Fi
 * path. setupView registers two receivers, which onDestroy unregisters. Child screens are started
 * for result, and any RESULT_OK refreshes the displayed data. onPause persists UserData.
 */
package com.solritro.citroen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.aps.api.Utils;
import com.solritro.citroen.R;
import com.solritro.citroen.api.FunctionUtils;
import com.solritro.citroen.api.UserInfoAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.UserFeedbackInfo;
import com.solritro.citroen.model.UserInfo;
import com.solritro.citroen.service.BluetoothService;
import de.hdodenhof.circleimageview.CircleImageView;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.UserData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MineActivity extends BaseActivity {

	private RelativeLayout btn_back, btn_setting, btn_avn, btn_driveScore,
			btn_head, btn_carType;
	private TextView btn_connect_state;
	private CircleImageView iv_head;
	private TextView tvNickname;
	private TextView state_carType;
	private UserInfo userInfo;

	private String nickName = null;
	private String picUrl = null;
	private Boolean isLogin = false;
	/**
	 * Shared by every startActivityForResult call here. onActivityResult checks only the result
	 * code, so this value is never compared.
	 */
	private final int MINE_REQUEST_CODE = 1;
	/**
	 * Action the FeedbackHaveNewReceiver listens for to light the feedback badge.
	 */
	public static final String ACTION_UPDATEFEEDBACK = "action.updateFeedback";
	
	public final String TAG = "Feedback" ;

	private ImageView image_feedback;
	private UserFeedbackInfo userFeedbackInfo;
	
	FeedbackHaveNewReceiver mFeedbackHaveNewReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_mine);
		setupView();
	}

	/**
	 * @descrip 设置view
	 */
	private void setupView() {
		//注册更新广播
		IntentFilter filterFeedback = new IntentFilter();  
		// The feedback receiver is registered before any views are looked up. It is released only
		// in onDestroy.
		filterFeedback.addAction(ACTION_UPDATEFEEDBACK);
		mFeedbackHaveNewReceiver = new FeedbackHaveNewReceiver();
        registerReceiver(mFeedbackHaveNewReceiver, filterFeedback); 
		
		btn_back = (RelativeLayout) findViewById(R.id.btn_navibar_left);
		btn_back.setOnClickListener(btnClickListener);

		btn_setting = (RelativeLayout) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(btnClickListener);

		btn_avn = (RelativeLayout) findViewById(R.id.btn_avn);
		btn_connect_state = (TextView) findViewById(R.id.connect_state);
		btn_avn.setOnClickListener(btnClickListener);

		btn_driveScore = (RelativeLayout) findViewById(R.id.btn_driveScore);
		btn_driveScore.setVisibility(View.GONE);

		btn_head = (RelativeLayout) findViewById(R.id.btn_head);
		btn_head.setOnClickListener(btnClickListener);

		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		userInfo = UserData.getInstance().getUser_info();
		// picUrl is assigned before the download thread starts, because download reads the field
		// when it runs. A cached portrait in userInfoAPI skips the network.
		if (userInfo.isLogin) {
			nickName = userInfo.nickName;
			picUrl = userInfo.picUrl;
			tvNickname.setText(nickName);
			if (userInfoAPI.getHeadPortrait() != null) {
				iv_head.setImageBitmap(userInfoAPI.getHeadPortrait());
			} else {
				new Thread(new download()).start();
			}
		} else {
			isLogin = false;
		}

		btn_carType = (RelativeLayout) findViewById(R.id.btn_carType);
		btn_carType.setOnClickListener(btnClickListener);
		state_carType = (TextView) findViewById(R.id.state_carType);
		// A null car type shows a prompt instead of a name.
		if (UserData.getInstance().getCar_type_info().carType == null) {
			state_carType.setText("请选择车型");
		} else {
			state_carType
					.setText(UserData.getInstance().getCar_type_info().carType);
		}
		
		RelativeLayout btn_feedback = (RelativeLayout) findViewById(R.id.btn_feedback);
		image_feedback = (ImageView) findViewById(R.id.image_feedback);
		btn_feedback.setOnClickListener(btnClickListener);
		userFeedbackInfo = UserData.getInstance().getUser_feedback_info();
		// With no feedback info the icon keeps whatever the layout sets.
		if (userFeedbackInfo != null) {
			if (userFeedbackInfo.isHaveNew) {
				image_feedback.setImageResource(R.drawable.ic_feedback_have_new);
			} else {
				image_feedback.setImageResource(R.drawable.ic_feedback);
			}
		}
		
		setDeviceInfo();
		
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.solritro.citroen.wifi.socket");
        // Wi-Fi socket broadcasts rebuild the connection label through setDeviceInfo.
        registerReceiver(myReceiver, filter);
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			setDeviceInfo();
		}
    	
    };

	
	/**
	 * @descrip 处理登陆或注册返回信息
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any child returning RESULT_OK triggers a full refresh of login, car type and feedback
    	// state; other result codes change nothing.
    	switch (resultCode) {
    	case RESULT_OK:
    		userInfo = UserData.getInstance().getUser_info();
    		if (userInfo.isLogin){
    			nickName = userInfo.nickName;
    			picUrl = userInfo.picUrl;
    			tvNickname.setText(nickName);
    			if(userInfoAPI.getHeadPortrait()!=null){
    				iv_head.setImageBitmap(userInfoAPI.getHeadPortrait());
    			} else{
    				new Thread(new download()).start();
    			}
    		} else {
    			// On logout the default avatar and the login prompt replace the old user's data.
    			isLogin = false;
    			iv_head.setImageResource(R.drawable.bg_head);
    			tvNickname.setText("立即登录");
    		}
    		if (UserData.getInstance().getCar_type_info().carType == null) {
    			state_carType.setText("请选择车型");
    		} else {
    			state_carType.setText(UserData.getInstance().getCar_type_info().carType);
    		}
    		
    		userFeedbackInfo = UserData.getInstance().getUser_feedback_info();
    		if (userFeedbackInfo != null) {
    			if (userFeedbackInfo.isHaveNew) {
    				image_feedback.setImageResource(R.drawable.ic_feedback_have_new);
    			} else {
    				image_feedback.setImageResource(R.drawable.ic_feedback);
    			}
    		}
    		break;
    	}
    	
    }

	View.OnClickListener btnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_navibar_left:
				// The result is set before finish so the caller receives RESULT_OK.
				MineActivity.this.setResult(RESULT_OK);
				finish();
				break;
			case R.id.btn_setting:
				Intent intent = new Intent(MineActivity.this,
						SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_head:
				
				if (UserData.getInstance().getUser_info().isLogin) {
					Intent intent_user = new Intent(MineActivity.this,
							UserManageActivity.class);
					MineActivity.this.startActivityForResult(intent_user, MINE_REQUEST_CODE);
				} else {
					Intent intent_login = new Intent(MineActivity.this,
							RegisterActivity.class);
					MineActivity.this.startActivityForResult(intent_login, MINE_REQUEST_CODE);
				}
				break;
			case R.id.btn_carType:
				Intent intent_carType = new Intent(MineActivity.this,
						SelectCarTypeForMineActivity.class);
				MineActivity.this.startActivityForResult(intent_carType, MINE_REQUEST_CODE);
				break;
			case R.id.btn_avn :
			    // Bluetooth path: if the adapter is off it calls requestBTService. If connected it
			    // stops the service, which disconnects. If idle it opens the device picker. Any
			    // other service state does nothing.
			    if (2 == UserData.getInstance().getCar_type_info().connectWay) {
			        if (!NaviAsstApp.getShareBTService().isBluetoothEnabled()) {
						requestBTService();
				    } else if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED){
	                    NaviAsstApp.getShareBTService().stop(); 
	                }
			        else if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_NONE){
	                    Intent serverIntent = new Intent(MineActivity.this, InsertFindBTDeviceActivity.class);
	                    startActivity(serverIntent);	                    
	                }
			    } else {
			    	// Wi-Fi path: with neither a joined network nor an active hotspot it opens the
			    	// setup screen. Otherwise it sends message code 0 to the Wi-Fi service and
			    	// opens the waiting screen.
			    	if (!NaviAsstApp.getWifiAdmin().isWifiConnected() && 
			    			!NaviAsstApp.getWifiApAdmin().isApEnabled()) {
			    		Intent serverIntent = new Intent(MineActivity.this, InsertWifiApActivity.class);
			    		startActivity(serverIntent);
			    	} else {
			    		FunctionUtils.sendMsg2WiFiService(getApplicationContext(),
								0, null);
			    		Intent serverIntent = new Intent(MineActivity.this, InsertWifiApWaitForLinkActivity.class);
			    		startActivity(serverIntent);
			    	}
			    }
				break;
			case R.id.btn_feedback :
				Intent intent_feedback = new Intent(MineActivity.this,
						FeedBackActivity.class);
				MineActivity.this.startActivityForResult(intent_feedback, MINE_REQUEST_CODE);
				// The badge is cleared at launch rather than when FeedBackActivity returns. The
				// cleared flag reaches storage through saveToPreference in onPause.
				if (userFeedbackInfo != null) {
					userFeedbackInfo.isHaveNew = false;
					UserData.getInstance().setUser_feedback_info(userFeedbackInfo);
				}
				image_feedback.setImageResource(R.drawable.ic_feedback);
				break;
            default:
                break;
			}
		}
	};

	/**
	 * Empty anonymous subclass that holds and saves the cached head portrait used by setupView,
	 * onActivityResult and the handler.
	 */
	private UserInfoAPI userInfoAPI = new UserInfoAPI() {
	};

	/**
	 * @descrip 读取用户头像
	 */
	private Handler handlerDown = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				iv_head.setImageBitmap(userInfoAPI.getHeadPortrait());
				break;

			}
		}
	};

	/**
	 * Fetches the avatar from picUrl with a 5000 ms connect timeout. Only an HTTP 200 response is
	 * decoded, and a null bitmap sends no message. Any exception is printed and swallowed.
	 */
	class download implements Runnable {
		public void run() {
			Bitmap bitmap = null;
			String path = picUrl;// 图片路径
			try {
				URL url = new URL(path);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setConnectTimeout(5000);
				con.setRequestMethod("GET");
				con.connect();
				if (con.getResponseCode() == 200) {
					InputStream is = con.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (bitmap != null) {
						if (!userInfoAPI.saveHeadPortrait(bitmap)) {
							Utils.doToast(MineActivity.this, "保存图片失败");
						}
						// Sent after saveHeadPortrait, because the handler reads the portrait back
						// from userInfoAPI. It is sent even when the save reports failure.
						handlerDown.obtainMessage(1).sendToTarget();
					}
				}
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @descrip 设置连接的蓝牙设备名称
	 */
	private void setDeviceInfo() {
	    // For Bluetooth the label is cleared first, so a stale device name disappears when none is
	    // connected. The spans cover indices 0 to 3, which is only the three-character prefix
	    // before the space: grey, 12 dip. The name itself keeps the default style. For connectWay
	    // 1 the label is just cleared and shown; other values leave it unchanged.
	    if (2 == UserData.getInstance().getCar_type_info().connectWay) {
	    	btn_connect_state.setText("");
	    	btn_connect_state.setVisibility(View.VISIBLE);
	    	 if (CommonData.getInstance().getConnectedDeviceName() != null){
	    		 SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder("已配对 "+CommonData.getInstance().getConnectedDeviceName());
		    	 mSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(200, 200, 200)), 0,3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    	 mSpannableStringBuilder.setSpan(new AbsoluteSizeSpan(12, true), 0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	 btn_connect_state.setText(mSpannableStringBuilder); 
	    	 }
			 refreshBTState();
		} else if (1 == UserData.getInstance().getCar_type_info().connectWay) {
			btn_connect_state.setText("");
	    	btn_connect_state.setVisibility(View.VISIBLE);
		}
	} 
    /**
     * Adapter off hides the label but keeps its space (INVISIBLE). STATE_NONE removes it from
     * layout (GONE). Every other state leaves it as setDeviceInfo set it.
     */
    private void refreshBTState() {
        if (!NaviAsstApp.getShareBTService().isBluetoothEnabled()) {
            btn_connect_state.setVisibility(View.INVISIBLE);
        } else if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED) {
            // connected: the label stays as it is
        } else if (NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_NONE) {
            btn_connect_state.setVisibility(View.GONE);
        }
    }
	/**
	 * 蓝牙接受广播状态
	 */
	@Override
	public void onBTConnectStateChanged(int state) {
		// Called on Bluetooth connection changes; it rebuilds the label from the current state and
		// ignores the passed value apart from logging it.
		LOG.d("onBT connect state change "+state);
		LOG.d("onBTStateChanged "+state);
		setDeviceInfo();
	}

    @Override
	protected void onDestroy() {
		// Releases both receivers registered in setupView.
		unregisterReceiver(myReceiver);
		unregisterReceiver(mFeedbackHaveNewReceiver);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		
		UserData.getInstance().saveToPreference();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first, non-repeated back press returns RESULT_OK like the back button does. The method
		// returns false for every key and never calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			MineActivity.this.setResult(RESULT_OK);
			finish();
		}
		return false;
	}

	class FeedbackHaveNewReceiver extends BroadcastReceiver {
		public final String TAG = "Feedback";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG,"收到广播1");
			// Only this action is registered for the receiver, so the check passes for each
			// delivery. The badge is set on screen only; UserData is not updated here.
			if(intent.getAction().equals(ACTION_UPDATEFEEDBACK)) { 
				Log.e(TAG,"收到广播2");
				image_feedback.setImageResource(R.drawable.ic_feedback_have_new);
			}
		}
	}
}
