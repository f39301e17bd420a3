/*
 * Edits the nickname: the field is prefilled from the user info in UserData, submit sends the
 * trimmed, non-empty name through userInfoAPI, and the callback keeps the name once the server
 * answers with status 200. The result code tells UserManageActivity what happened: RESULT_OK on
 * close, back or success, and RESULTCODE_NICKNAME on status 202, after which both screens finish.
 */
package com.solritro.citroen.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.aps.api.Utils;
import com.solritro.citroen.R;
import com.solritro.citroen.api.UserInfoAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.UserInfo;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;

public class UserManageEditNickNameActivity extends BaseActivity {
	
	public EditText etNickname;
	public ImageView ivClear;
	public Button btnSubmit;
	private UserInfo userInfo;
	/**
	 * Written by checkNickName as well as returned by it, so it holds the outcome of the latest
	 * submit.
	 */
	boolean isOk;
	private String nickName = null;
	private String CAPTCHA = null;
	/**
	 * Must match the value UserManageActivity compares against; 1 differs from RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	private final int RESULTCODE_NICKNAME = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_usermanage_edit_nickname);
		setupView();
	}

	private void setupView() {
		ImageButton ibtnBack = (ImageButton) findViewById(R.id.btn_navibar_left);
		ibtnBack.setOnClickListener(btnClickListener);

		TextView tvNavigateName = (TextView) findViewById(R.id.txt_navibar_title);
		tvNavigateName.setText(CommonUtils.getStringByResId(R.string.title_user_manage_edit_nickname));
		
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		ivClear.setOnClickListener(btnClickListener);
		
		etNickname = (EditText) findViewById(R.id.et_write_nickname);
		userInfo = new UserInfo();
		// Keeps the shared UserInfo from UserData; the typed nickname is set on it only for the
		// request, and kept once the server has accepted it.
		userInfo = UserData.getInstance().getUser_info();
		nickName = userInfo.nickName; 
		CAPTCHA = userInfo.CAPTCHA;
		etNickname.setText(nickName);
		btnSubmit = (Button) findViewById(R.id.btn_navibar_right);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText(R.string.navibar_btn_submit);
		btnSubmit.setOnClickListener(btnClickListener);
		etNickname.addTextChangedListener(edit_nickname_text_watcher);
		
		// Submit and the clear icon are turned on only when the prefilled nickname is not empty.
		if (etNickname.getText().length() > 0) {
			btnSubmit.setEnabled(true);
			ivClear.setVisibility(View.VISIBLE);
		}
	} 

	/** 为修改按钮实现监听类 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int tag = v.getId();
			switch (tag) {
			case R.id.btn_navibar_left: // 关闭
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.btn_navibar_right: // 提交
				// Trimming happens before the check, so a name of only spaces is rejected.
				nickName = etNickname.getText().toString().trim();
				isOk = checkNickName(nickName);
				if (isOk) {
					// The old name is put back after the call, so the user info keeps it until a
					// 200 reply sets the server's nickname.
					String oldNickName = userInfo.nickName;
					userInfo.nickName = nickName;
					userInfoAPI.updateUserNickName(userInfo, NaviAsstApp.handler);
					userInfo.nickName = oldNickName;
				} else {
					Toast.makeText(getApplicationContext(), "请填写昵称", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_clear:
				// Clearing the text fires the watcher, which hides the clear icon.
				etNickname.setText("");
				break;
			default:
				break;
			}
		}
	};
	
	UserInfoAPI userInfoAPI = new UserInfoAPI() {
		@Override
		public void onUpdateUserNickNameSuccess(String content,UserInfo userInfo_current) {
			// On 200 the nickname echoed by the server, not the typed text, is stored and written
			// back to UserData. Statuses other than 200 and 202 leave the screen open with no
			// message.
			if (userInfo_current.status.equals("200")) {
				userInfo.nickName = userInfo_current.nickName;
				UserData.getInstance().setUser_info(userInfo);
				
				setResult(RESULT_OK);
				Utils.doToast(UserManageEditNickNameActivity.this, userInfo_current.msg);
				finish();
			} else if (userInfo_current.status.equals("202")) {
				userInfo.isLogin = false;
				Utils.doToast(UserManageEditNickNameActivity.this, "该账户已在别处登录");
				// RESULTCODE_NICKNAME tells the caller to finish as well, since this session is no
				// longer valid.
				setResult(RESULTCODE_NICKNAME);
				finish();
			}
		}
	};

	private boolean checkNickName(String nickName) {
		// Example: input "  Tom " is trimmed to "Tom" and passes; "   " trims to "", isEmpty is
		// true, and false leads to the prompt toast.
		if (TextUtils.isEmpty(nickName)) {
			isOk = false;
		} else {
			isOk = true;
		}
		return isOk;
	}
	
	
	private TextWatcher edit_nickname_text_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// The clear icon is shown for any text and removed from the layout at length 0.
			if (s.length() > 0) {
				ivClear.setVisibility(View.VISIBLE);
			} else {
				ivClear.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}; 

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			setResult(RESULT_OK);
			finish();
		}
		// False is returned for every key, so no key event is reported as consumed.
		return false;       
	} 
}
