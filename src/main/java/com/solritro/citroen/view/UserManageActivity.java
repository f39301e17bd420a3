/*
 * Shows the signed-in user's avatar and nickname and lets the user change the avatar, open the
 * nickname editor, or log out. Setup reads the user info held by UserData. The avatar is the
 * stored image from getHeadPortrait or, failing that, is fetched from picUrl on a background
 * thread that posts message 1 to handlerDown to show it. A new avatar goes from camera or gallery
 * through startPhotoZoom's square crop, and onActivityResult then saves the bitmap and uploads it.
 * Server replies arrive in the userInfoAPI callbacks, which branch on the status string.
 */
package com.solritro.citroen.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.aps.api.Utils;
import com.solritro.citroen.R;
import com.solritro.citroen.api.UserInfoAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.UserInfo;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.SelectPicPopupWindow;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserManageActivity extends BaseActivity {

	private Context mContext;
	private static ProgressDialog pd;

	SelectPicPopupWindow menuWindow;// 弹出框
	private ImageView ivMyHead;
	private TextView tvMyNickNameContent;
	private UserInfo userInfo;  
	 
	/**
	 * The four request codes, 0 to 3, are distinct so that onActivityResult can tell by value
	 * which launched screen is answering.
	 */
	private final int REQUESTCODE_TAKE = 1;// 相机拍照  
	private final int REQUESTCODE_PICK = 0;// 相机相册
	private final int REQUESTCODE_CUTTING = 2;// 裁减图片 
	private final int REQUESTCODE_NICKNAME = 3;// nickname 
	private final String IMAGE_FILE_NAME = "upload";// 拍照图片文件名 
	private String nickName = null;
	/**
	 * URL the download task fetches; it is read from the user info in setupView and read again
	 * after a successful nickname edit.
	 */
	private String picUrl = null;
	private String imgUrl="";
	private String picPath = "";
	private String resultStr = "";
	
	/**
	 * The result code the nickname screen returns when the account is signed in elsewhere.
	 */
	private final int RESULTCODE_NICKNAME = 1;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_usermanage);  
		setupView();
	}

	private void setupView() {
		ImageButton ibtnBack = (ImageButton) findViewById(R.id.btn_navibar_left);
		ibtnBack.setOnClickListener(btnClickListener);
		
		TextView tvNavigateName = (TextView) findViewById(R.id.txt_navibar_title);
		tvNavigateName.setText(CommonUtils.getStringByResId(R.string.title_user_manage));
		
		ivMyHead = (ImageView) findViewById(R.id.iv_my_head);
		RelativeLayout btnMyHead = (RelativeLayout) findViewById(R.id.btn_my_head);
		btnMyHead.setOnClickListener(btnClickListener);
		
		tvMyNickNameContent = (TextView) findViewById(R.id.tv_my_nickname_content);
		RelativeLayout btnMyNickname = (RelativeLayout) findViewById(R.id.btn_my_nickname);
		btnMyNickname.setOnClickListener(btnClickListener);
		RelativeLayout btnLogout = (RelativeLayout) findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(btnClickListener);
		
		// The label and picUrl come from the user info held by UserData; a null nickname leaves
		// the label as the layout set it.
		userInfo = UserData.getInstance().getUser_info();
		nickName = userInfo.nickName; 
		picUrl = userInfo.picUrl;
		if(nickName!=null){
			tvMyNickNameContent.setText(nickName);
		}
		// 本地有头像直接显示，否则下载
		if(userInfoAPI.getHeadPortrait()!=null){
			ivMyHead.setImageBitmap(userInfoAPI.getHeadPortrait());
		}else{
			// The fetch runs on its own thread because Android rejects network I/O on the main
			// thread; the result reaches the view through handlerDown.
			new Thread(new download()).start();
		}
	}

	/** 界面按钮监听类 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {   
			int tag = v.getId();    
			switch (tag) {
			case R.id.btn_navibar_left:// 返回 & 取消按钮   
				// RESULT_OK is returned on every normal exit, so the caller gets the same code
				// whether or not anything changed here.
				setResult(RESULT_OK);
				finish();  
				break; 
			case R.id.btn_my_head: // 修改头像
				// A new popup is built on each tap; its two photo buttons are handled by
				// itemsOnClick.
				menuWindow = new SelectPicPopupWindow(UserManageActivity.this, itemsOnClick);
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break; 
			case R.id.btn_my_nickname: // 修改昵称
				Intent intent_nickname = new Intent(UserManageActivity.this, UserManageEditNickNameActivity.class);
				startActivityForResult(intent_nickname, REQUESTCODE_NICKNAME);
				break;
			case R.id.btn_logout:
				// The logout marks the user info from UserData as logged out and hands it to
				// loginOut; onLoginOutSuccess reacts to the reply's status.
				userInfo = new UserInfo();
				UserInfo userInfo = UserData.getInstance().getUser_info();
				userInfo.isLogin = false;
				userInfoAPI.loginOut(userInfo, NaviAsstApp.handler);
				break;
			default:
				break;
			}
		}
	};
	
	/** 为弹出窗口实现监听类 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is closed before either choice starts another activity.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo: 
				// 相机拍照 
			    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    // The camera writes to a file named IMAGE_FILE_NAME in external storage, the file
			    // that REQUESTCODE_TAKE hands to the crop.
			    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME))); 
				
			    startActivityForResult(intentFromCapture, REQUESTCODE_TAKE);
				break;
			case R.id.btn_pick_photo:   
		    	// 相机相册  
		        Intent intent = new Intent(Intent.ACTION_PICK, null);
		        // The gallery returns the chosen image's content URI in the result intent, which
		        // REQUESTCODE_PICK passes to the crop.
		        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		        startActivityForResult(intent, REQUESTCODE_PICK);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * ivMyHead; only what == 1 has an effect.
	 */
	private Handler handlerDown = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ivMyHead.setImageBitmap(userInfoAPI.getHeadPortrait());
				break;

			default:
				break;
			}
		}
	};
	
	/** 下载头像并保存到本地 */
	class download implements Runnable{
		@Override
		public void run() {
			// A null or malformed picUrl makes new URL throw; the catch below prints it and the
			// avatar stays as it was.
			String path = picUrl;
			try {
				URL url = new URL(path);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setConnectTimeout(5000);
				con.setRequestMethod("GET");
				con.connect();
				// Only a 200 response is decoded; any other code leaves the avatar unchanged.
				if (con.getResponseCode() == 200) {
					InputStream is = con.getInputStream();
					final Bitmap bitmap = BitmapFactory
							.decodeStream(is);
					is.close();
					if (bitmap != null) {
						// A failed save only raises a toast, and message 1 is still posted.
						if (!userInfoAPI.saveHeadPortrait(bitmap)) {
							Utils.doToast(UserManageActivity.this, "保存图片失败");
						}	
						// Posted after saving, because the handler reads the image back with
						// getHeadPortrait().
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
	 * Subclasses UserInfoAPI so this activity's overrides receive the server replies for the
	 * avatar upload and the logout.
	 */
	UserInfoAPI userInfoAPI = new UserInfoAPI() {
		@Override
		public void onUpdateUserHeadImageSuccess(String content,UserInfo userInfo_current) {
			// Statuses 200 and 404 are handled alike: show the stored avatar, or download it if
			// none is stored, and toast the server's message. Status 202 marks the user logged out
			// and closes the screen; any other status does nothing.
			if (userInfo_current.status.equals("200")) {
				if (userInfoAPI.getHeadPortrait() != null) {
					ivMyHead.setImageBitmap(userInfoAPI.getHeadPortrait());
					Utils.doToast(UserManageActivity.this, userInfo_current.msg);
				} else {
					new Thread(new download()).start();
					Utils.doToast(UserManageActivity.this, userInfo_current.msg);
				}
			} else if (userInfo_current.status.equals("202")) {
				userInfo.isLogin = false; 
				Utils.doToast(UserManageActivity.this, "该账户已在别处登录");
				setResult(RESULT_OK);
				finish();
			} else if (userInfo_current.status.equals("404")) {
				// 判断二进制流是否存在，存在直接显示图片,否则下载图片
				if (userInfoAPI.getHeadPortrait() != null) {
					ivMyHead.setImageBitmap(userInfoAPI.getHeadPortrait());
					Utils.doToast(UserManageActivity.this, userInfo_current.msg);
				} else {
					new Thread(new download()).start();
					Utils.doToast(UserManageActivity.this, userInfo_current.msg);
				}
			}
		}
		
		@Override
		public void onLoginOutSuccess(UserInfo userInfo_current) {
			// Only 200 clears the user data and closes the screen; 400 just shows the server's
			// message and the user stays signed in.
			if (userInfo_current.status.equals("200")) {
				// The local avatar is deleted when there is one; a user without one logs out too.
				userInfoAPI.deleteHeadPortrait();
				setResult(RESULT_OK);
				UserData.getInstance().clearUserInfo();
				Utils.doToast(UserManageActivity.this, userInfo_current.msg);
				finish();
			} else if (userInfo_current.status.equals("400")) {
				Utils.doToast(UserManageActivity.this, userInfo_current.msg);
			}	
		}
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 limits this to the first event of a press, so a held key does not
        // call finish again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
        	setResult(RESULT_OK);
            finish();		
        }
	// False is returned for every key, so no key event is reported as consumed.
	return false;       
    }
	
	/** 启动裁剪或选取图片 */
	private void startImageAction(Uri uri, int outputX, int outputY,
			int requestCode, boolean isCrop) {
		// isCrop picks the crop action, otherwise a content picker; both get the same 1:1 crop
		// extras and ask for output to the input uri.
		Intent intent = null;
		if (isCrop) {
			intent = new Intent("com.android.camera.action.CROP");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);   
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); 
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Routes each result by request code: pick and capture lead to the crop, the crop leads to
	 * save and upload, and the nickname editor leads to a label refresh or a forced close.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUESTCODE_PICK:// 直接从相册获取  
				try {
					// If the picker is cancelled, data can be null; the NullPointerException is
					// caught and printed, and no crop starts.
					startPhotoZoom(data.getData());    
				} catch (NullPointerException e) {
					e.printStackTrace();
					break;
				}
				break;
			case REQUESTCODE_TAKE:// 调用相机拍照
				// The crop is sent the captured file, once the camera has taken the photo.
				File temp = new File(Environment
						.getExternalStorageDirectory()
						+ "/" + IMAGE_FILE_NAME);
				try {
					if (RESULT_OK == resultCode) {
						startPhotoZoom(Uri.fromFile(temp));  
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					break;
				} 
				break;
			case REQUESTCODE_CUTTING:  
				// 取得裁剪后的图片  
				if (RESULT_OK == resultCode && data != null) {
					// With return-data, the crop activity returns a Bitmap in the extras.
					Bitmap bitmap = data.getExtras().getParcelable("data");
					// The bitmap, 256 by 256 from startPhotoZoom, is saved first and uploaded only
					// if saving succeeded, so the upload reply can show the stored copy.
					if (userInfoAPI.saveHeadPortrait(bitmap)) {
						// 上传到服务器
						userInfoAPI.updateUserHeadImage(userInfo, bitmap, NaviAsstApp.handler);
					} else {
						Utils.doToast(UserManageActivity.this, "保存图片失败");
					}
				}
				break;
			case REQUESTCODE_NICKNAME:
				// RESULT_OK is -1, so a plain close or success of the editor re-reads the user
				// info and refreshes the nickname label.
				if (RESULT_OK == resultCode) {
					userInfo = UserData.getInstance().getUser_info();
					nickName = userInfo.nickName; 
					picUrl = userInfo.picUrl;
					if(nickName!=null){
						tvMyNickNameContent.setText(nickName);
					} 
				}
				// The editor returns 1 only for status 202; it differs from RESULT_OK (-1) and
				// RESULT_CANCELED (0), so this screen closes too.
				if (RESULTCODE_NICKNAME == resultCode) {
					userInfo.isLogin = false;
					setResult(RESULT_OK);
					finish();
				}
				break;
		default:
			break;
		}
		// The superclass call comes after every branch, including those that call finish.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 裁剪图片方法实现 */
	public void startPhotoZoom(Uri uri) {

		// Asks for a 1:1 crop scaled to 256 by 256 and returned inline as data, and the result
		// comes back under REQUESTCODE_CUTTING.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");    
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", true);

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);   
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 256);  
		intent.putExtra("outputY", 256);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
	}

}
