/*
 * Requests an SMS verification code for the phone number passed in the "phone" extra as soon as
 * the page opens, checks that the typed code is four digits and submits it through SMSSDK. SMSSDK
 * results reach afterEvent, which repackages them as Messages for handler, so the toasts, the
 * resend countdown and the next step all run on the handler's thread. A successful submit builds
 * userInfo and hands it to userInfoAPI, whose success callback merges the returned fields, stores
 * the user in UserData and finishes with RESULT_OK. The back key and the back button both open a
 * dialog that lets the user wait or leave.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.solritro.citroen.R;
import com.solritro.citroen.api.UserInfoAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.UserInfo;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.MyCountTimer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdentifyNumPage extends Activity {

	private static final int RETRY_INTERVAL = 60;//60s
	private int time = RETRY_INTERVAL;
	public ImageButton ibtnBack;
	private TextView tvTitle;
	public TextView tvNavigateName;
	private String phone;
	private String captcha;
	private EditText etIdentifyNum;
	private TextView tvPhone;
	private Button btnGetSMS, btnVerify, btnSounds;
	private ImageView ivClear;
	/**
	 * Set to true only after the event handler is registered in setupView; onDestroy checks it
	 * before unregistering.
	 */
	private boolean ready;//判断是否注册
	private AlertDialog dlg;
	private String nickName = null;
	private Boolean isLogin = false;
	private BroadcastReceiver smsReceiver;
	/**
	 * Created in afterVerificationCodeRequested and filled in by userInfoAPI's callback, so that
	 * callback relies on the submit step having run first.
	 */
	private UserInfo userInfo;

	private int SHOWDIALOGTYPE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.verify);
		
		setupView();
	}
	
	private void setupView()
	{
		// The number comes from the launching Intent; it is shown in tvPhone and used for every
		// code request.
		phone = getIntent().getStringExtra("phone");
		ibtnBack = (ImageButton)findViewById(R.id.btn_navibar_left);
		ibtnBack.setOnClickListener(btnClickListener);
		btnVerify = (Button)findViewById(R.id.btn_verify);
		btnVerify.setOnClickListener(btnClickListener);
		tvNavigateName = (TextView)findViewById(R.id.txt_navibar_title);
		tvNavigateName.setText(CommonUtils.getStringByResId(R.string.title_register));
		tvPhone = (TextView)findViewById(R.id.tv_phone);
		tvPhone.setText(phone);
		
		ivClear = (ImageView)findViewById(R.id.iv_clear);
		ivClear.setOnClickListener(btnClickListener);
		
		btnGetSMS = (Button)findViewById(R.id.btn_get_sms);
		btnGetSMS.setOnClickListener(btnClickListener);
		// Starts disabled; the first code is requested automatically at the end of setupView, not
		// by this button.
		btnGetSMS.setEnabled(false);
		
		etIdentifyNum = (EditText)findViewById(R.id.et_put_identify);
		etIdentifyNum.setText("");
		etIdentifyNum.addTextChangedListener(identifyNum_text_watcher);
		// With the field just cleared, the length is 0 here, so the verify button and clear icon
		// keep their layout state.
		if (etIdentifyNum.getText().length() > 0) {
			btnVerify.setEnabled(true);
			ivClear.setVisibility(View.VISIBLE);
		}
		
		
		// 创建EventHandler对象
		EventHandler eh = new EventHandler() {
				@Override
				public void afterEvent(int event, int result, Object data) {
					// Event, result and data are packed into arg1, arg2 and obj so handler can
					// unpack them and update the views on its own thread.
					Message msg = new Message();
					msg.arg1 = event;
					msg.arg2 = result;
					msg.obj = data;
					handler.sendMessage(msg);
				}
		};
		// 注册监听器
		SMSSDK.registerEventHandler(eh);
		// 注册短信回调
		ready = true;
		// Requests the code under country code 86 right away; the outcome comes back through
		// handler as EVENT_GET_VERIFICATION_CODE.
		SMSSDK.getVerificationCode("86", phone);
		
	}

	@Override
	protected void onDestroy() {
		// unregisterAllEventHandler removes every handler registered with SMSSDK, not only the one
		// added in setupView.
		if (ready) {
			// 销毁回调监听接口
			SMSSDK.unregisterAllEventHandler();
		}
        
		super.onDestroy();
	}
	
	private void checkCaptcha(String captcha)
	{
		// Empty input only shows a toast. Otherwise the code must be exactly four digits: "1234"
		// is submitted, while "123" or "12a4" is rejected with a toast.
		if(TextUtils.isEmpty(captcha))
		{
			Toast.makeText(getApplicationContext(), "请填写验证码", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String  rule = "^\\d{4}$";
			Pattern p = Pattern.compile(rule);
			Matcher m = p.matcher(captcha);
			if(!m.matches())
			{
				Toast.makeText(getApplicationContext(), "请填写正确的验证码", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The answer to the submit arrives in handler as EVENT_SUBMIT_VERIFICATION_CODE.
				SMSSDK.submitVerificationCode("86", phone, captcha);
			}
		}
	}
	
	private TextWatcher identifyNum_text_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the clear icon follows the text; the verify button is not toggled here.
			if (s.length() > 0) {
				ivClear.setVisibility(View.VISIBLE);
			}
			else {
				ivClear.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private void afterVerificationCodeRequested()
	{
		// Whitespace is stripped from the displayed number, so "138 0000 0000" becomes
		// "13800000000" before it is stored.
		phone = tvPhone.getText().toString().trim().replaceAll("\\s*", "");
		captcha = etIdentifyNum.getText().toString();
		userInfo = new UserInfo();
		userInfo.phoneNumber = phone;
		userInfo.CAPTCHA = captcha;
		// The result is delivered to onGetOrUploadUserInfoSuccess in userInfoAPI;
		// NaviAsstApp.handler is passed along as well.
		userInfoAPI.getOrUploadUserInfo(userInfo, NaviAsstApp.handler);
	}
	
	private void beforeVerificationCodeRequested()
	{
		// Used by the dialog's return button; no result is set, so the caller receives the default
		// RESULT_CANCELED.
		finish();
	}
	
	private void showNotifyDialog()  
	{
		View view = LayoutInflater.from(this).inflate(R.layout.view_back_verify_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		// The wait button has an empty listener, so it only dismisses the dialog and keeps the
		// page open.
		builder.setPositiveButton("等待", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
          
			}
		});
		builder.setNeutralButton("返回", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				beforeVerificationCodeRequested();
			}
		});
		builder.create();
		builder.show();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Only the first press (repeat count 0) opens the dialog, so holding the key does not
	    // stack dialogs.
	    if (keyCode == KeyEvent.KEYCODE_BACK   
	            && event.getRepeatCount() == 0) {  
	    	showNotifyDialog(); 
	    }  
	  
	    // Returning false for every key, without calling super, means this method never reports a
	    // key as handled.
	    return false;  
	}  
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			
			Log.e("event", "event=" + event);
			
			// Any result other than RESULT_COMPLETE, for either event, is treated as an error:
			// data is cast to Throwable and printed, and a wrong-code toast is shown.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();
					// The countdown runs on btnGetSMS with two ARGB colour values.
					MyCountTimer timeCount = new MyCountTimer(btnGetSMS,0xFFF30008,0xFF969696);
					timeCount.start();
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
					Toast.makeText(getApplicationContext(), "提交验证码成功",
							Toast.LENGTH_SHORT).show();
					// Only a successful submit moves on to the user-info upload.
					afterVerificationCodeRequested();
				}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(getApplicationContext(), "验证码错误",
						Toast.LENGTH_SHORT).show();
			}
		}
	};	
	
	
	private View.OnClickListener btnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Routes by view id, since one listener serves the back button, resend button, clear
			// icon and verify button.
			int tag = v.getId();
			switch (tag) {
				case R.id.btn_navibar_left:
					showNotifyDialog();
					break;
					
				case R.id.btn_get_sms:
					// Resends under country code 86; a successful send starts the countdown again
					// in handler.
					SMSSDK.getVerificationCode("86", phone);
					break;
					
				case R.id.iv_clear:
					etIdentifyNum.setText("");
					break;
					
				case R.id.btn_verify:
					checkCaptcha(etIdentifyNum.getText().toString());
					break;

				default:
					break;
			}
		}
	};
	
	/**
	 * Receives the result of getOrUploadUserInfo and copies the returned fields into the userInfo
	 * built at submit time before saving it.
	 */
	UserInfoAPI userInfoAPI = new UserInfoAPI() {
		
		@Override
		public void onGetOrUploadUserInfoSuccess(String content, UserInfo userInfo_current) {
			
			// Both accepted statuses mark the user as logged in and return RESULT_OK; "201"
			// also copies the picture URL. Any other status leaves the page open.
			if (userInfo_current.status.equals("200"))
			{
					userInfo.isLogin = true;
					userInfo.phoneNumber = userInfo_current.phoneNumber;
					userInfo.nickName = userInfo_current.nickName;
					userInfo.CAPTCHA = userInfo_current.CAPTCHA;
					
					// The merged userInfo becomes the current user in the UserData singleton
					// before the page closes.
					UserData.getInstance().setUser_info(userInfo);
					IdentifyNumPage.this.setResult(RESULT_OK);
					finish();
			} else if (userInfo_current.status.equals("201")) {
				userInfo.isLogin = true;
				userInfo.phoneNumber = userInfo_current.phoneNumber;
				userInfo.nickName = userInfo_current.nickName;
				userInfo.CAPTCHA = userInfo_current.CAPTCHA;
				userInfo.picUrl = userInfo_current.picUrl;
				UserData.getInstance().setUser_info(userInfo);
				IdentifyNumPage.this.setResult(RESULT_OK);
				finish();
			}
		}
	};

}
