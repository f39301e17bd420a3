/*
 * Talks to a remote server to fetch or register a user by phone number and captcha, change the
 * nickname, upload a head image and log out, and keeps the head image as a JPEG file on external
 * storage. Each request method builds RequestParams and sends them through the shared async client
 * from HttpClientUtils. A successful response is parsed from JSON into a new UserInfo, which is
 * handed to an onXxxSuccess hook; these hooks do nothing in this class. The caller's handler hears
 * only of failures: transport errors, and any exception thrown while parsing or inside a hook. The
 * instance field userInfo carries the phone number and captcha from a request to the later parsing
 * of its reply, so the values read are those of the most recent such call.
 */
package com.solritro.citroen.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solritro.citroen.model.UserInfo;
import com.solritro.citroen.utils.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAPI {

	/**
	 * 获取或上传用户信息
	 */
	public static final String URL_GetOrUploadUserInfo = ServerSetting.url("http://203.0.113.10/citroenasstServe/public/index.php/uploadUserInfo");
	/**
	 * 更新用户昵称
	 */
	public static final String URL_UpdateUserNickName = ServerSetting.url("http://203.0.113.10/citroenasstServe/public/index.php/updateUserNickName");
	/**
	 * 更新用户头像
	 */
	public static final String URL_UpdateUserHeadImage = ServerSetting.url("http://203.0.113.10/citroenasstServe/public/index.php/updateUserHeadImage");
	/**
	 * 用户退出登录
	 */
	public static final String URL_LOGINOUT = ServerSetting.url("http://203.0.113.10/citroenasstServe/public/index.php/logOut");

	/**
	 * The one shared instance, created by the first getInstance call.
	 */
	private static UserInfoAPI mUserInfoAPI;

	/**
	 * Collects the results that parseJsonForUpdateUserNickName gets for statuses 404 and 202; it
	 * grows with each such reply.
	 */
	private ArrayList<UserInfo> arrayListUserInfo = new ArrayList<UserInfo>();

	/**
	 * Holds the phone number and captcha of the latest getOrUploadUserInfo or updateUserHeadImage
	 * call for use when the reply is parsed; loginOut replaces the whole object with its parsed
	 * reply.
	 */
	private UserInfo userInfo = new UserInfo();

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static UserInfoAPI getInstance() {
		if (mUserInfoAPI == null)
			mUserInfoAPI = new UserInfoAPI();
		return mUserInfoAPI;
	}

	/**
	 * Sends phoneNumber and captcha as GET query parameters; the reply goes through
	 * parseJsonForGetOrUploadUserInfo to onGetOrUploadUserInfoSuccess.
	 */
	public void getOrUploadUserInfo(final UserInfo userInfo_current, final AsyncHttpResponseHandler responseHandler) {

		final RequestParams params = new RequestParams();
        
		//将当前裸机号以及Captcha赋给全局的userInfo方便后面在回调函数中使用
		userInfo.phoneNumber = userInfo_current.phoneNumber;
		userInfo.CAPTCHA = userInfo_current.CAPTCHA;
		
		params.put("phoneNumber", userInfo_current.phoneNumber);
		params.put("captcha", userInfo_current.CAPTCHA);

		HttpClientUtils.getInstance().getAsyncHttpClient()
				.get(URL_GetOrUploadUserInfo, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
	
							// Any exception from parsing or from the hook, including a
							// RuntimeException thrown by an override, reaches the caller's handler
							// as a failure carrying the raw body.
							onGetOrUploadUserInfoSuccess(content, parseJsonForGetOrUploadUserInfo(content));
						} catch (Exception e) {
							if (responseHandler != null) {
								responseHandler.onFailure(e, content);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Transport failures are forwarded before the base handler's own onFailure
						// runs; with a null handler they are dropped.
						if (responseHandler != null) {
							responseHandler.onFailure(error, content);
						}
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * 获取服务器返回的数据并解析出来
	 * @param UserInfoStr 
	 */
	private UserInfo parseJsonForGetOrUploadUserInfo(String UserInfoStr) {
		// Always returns a UserInfo, never null; optString gives a default instead of throwing
		// when status or msg is absent.
		UserInfo uif = new UserInfo();

		try {
			// Malformed JSON throws here and is only logged, so the returned object keeps
			// UserInfo's default status and msg.
			JSONObject jsonObject = new JSONObject(UserInfoStr);
			String status = jsonObject.optString("status");
			String msg = jsonObject.optString("msg");
			uif.status = status;
			uif.msg = msg;

			// Status 200 fills the result from the values saved in userInfo, with the phone number
			// also used as the nickname and no picUrl set. Status 201 reads all four fields from
			// the first element of the ret array. Any other status leaves them unset.
			if (status.equals("200")) {
				uif.phoneNumber = userInfo.phoneNumber;
				uif.nickName = userInfo.phoneNumber;
				uif.CAPTCHA = userInfo.CAPTCHA;
			} else if (status.equals("201")) {
				// getJSONArray, getJSONObject(0) and getString throw JSONException if ret is
				// missing or empty or a key is absent; the catch then returns uif with only status
				// and msg set.
				JSONArray jsonArray_ret = jsonObject.getJSONArray("ret");
				uif.phoneNumber = jsonArray_ret.getJSONObject(0).getString("phoneNumber");
				uif.nickName = jsonArray_ret.getJSONObject(0).getString("nickName");
				uif.picUrl = jsonArray_ret.getJSONObject(0).getString("picUrl");
				uif.CAPTCHA = jsonArray_ret.getJSONObject(0).getString("captcha");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uif;
	}

	/**
	 * 获取或者上传用户信息成功后的回调函数
	 * @param content
	 * @param userInfo_current
	 */
	public void onGetOrUploadUserInfoSuccess(String content, UserInfo userInfo_current) {

	}
	
	
	/**
	 * 更新用户昵称
	 */
	public void updateUserNickName(UserInfo userInfo, final AsyncHttpResponseHandler responseHandler) {

		// Posts phoneNumber, nickName and captcha taken straight from the argument; the shared
		// userInfo field is neither read nor written on this path.
		final RequestParams params = new RequestParams();
        
		params.put("phoneNumber", userInfo.phoneNumber);
		params.put("nickName", userInfo.nickName);
		params.put("captcha", userInfo.CAPTCHA);

		HttpClientUtils.getInstance().getAsyncHttpClient()
				.post(URL_UpdateUserNickName, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
	
							// Same routing as getOrUploadUserInfo: the parsed reply goes to the
							// hook, and exceptions go to the caller's handler.
							onUpdateUserNickNameSuccess(content, parseJsonForUpdateUserNickName(content));
						} catch (Exception e) {
							if (responseHandler != null) {
								responseHandler.onFailure(e, content);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (responseHandler != null) {
							responseHandler.onFailure(error, content);
						}
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * 获取服务器返回的数据并解析出来
	 * @param UserInfoStr 
	 */
	private UserInfo parseJsonForUpdateUserNickName(String UserInfoStr) {
		UserInfo uif = new UserInfo();

		try {
			JSONObject jsonObject = new JSONObject(UserInfoStr);
			String status = jsonObject.optString("status");
			String msg = jsonObject.optString("msg");
			uif.status = status;
			uif.msg = msg;

			//解析出昵称返回到回调函数中使用
			if (status.equals("200")) {
			  // On 200 the new nickname is read from ret[0]; a missing or empty ret throws, and
			  // nickName stays unset.
			  JSONArray jsonArray_ret = jsonObject.getJSONArray("ret");
			  uif.nickName = jsonArray_ret.getJSONObject(0).getString("nickName");
			} 
			else if(status.equals("404")){
				uif.msg = jsonObject.optString("msg");
				// Appends this result to the instance list; the same happens for status 202 below.
				arrayListUserInfo.add(uif);
				
			}
			else if(status.equals("202")){
				uif.msg = jsonObject.optString("msg");
				arrayListUserInfo.add(uif);
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uif;
	}

	/**
	 * 更新昵称成功后的回调函数
	 * @param content
	 * @param userInfo_current
	 */
	public void onUpdateUserNickNameSuccess(String content, UserInfo userInfo_current) {

	}
	
	/**
	 * 更新用户头像
	 */
	public void updateUserHeadImage(UserInfo userInfo_current,Bitmap bitmap, final AsyncHttpResponseHandler responseHandler) {

		// The image is hex-encoded before anything else is done; a null bitmap makes bitmapToStr
		// catch its NullPointerException and return null.
		String userHeadImage = bitmapToStr(bitmap);
		
		final RequestParams params = new RequestParams();
        
		//将当前裸机号以及Captcha赋给全局的userInfo方便后面在回调函数中使用
		userInfo.phoneNumber = userInfo_current.phoneNumber;
		userInfo.CAPTCHA = userInfo_current.CAPTCHA;
		
		// The whole JPEG goes in one form field as a hex string, two characters per byte.
		params.put("phoneNumber", userInfo_current.phoneNumber);
		params.put("userHeadImage", userHeadImage);
		params.put("captcha", userInfo_current.CAPTCHA);

		HttpClientUtils.getInstance().getAsyncHttpClient()
				.post(URL_UpdateUserHeadImage, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
	
							// The reply is reduced to status and msg only; no image address is
							// read from it.
							onUpdateUserHeadImageSuccess(content, parseJsonForUpdateUserHeadImage(content));
						} catch (Exception e) {
							if (responseHandler != null) {
								responseHandler.onFailure(e, content);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (responseHandler != null) {
							responseHandler.onFailure(error, content);
						}
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * 获取服务器返回的数据并解析出来
	 * @param UserInfoStr 
	 */
	private UserInfo parseJsonForUpdateUserHeadImage(String UserInfoStr) {
		// Fills only status and msg; other statuses are not treated differently.
		UserInfo uif = new UserInfo();

		try {
			JSONObject jsonObject = new JSONObject(UserInfoStr);
			String status = jsonObject.optString("status");
			String msg = jsonObject.optString("msg");
			uif.status = status;
			uif.msg = msg;
	     	status.equals("200");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uif;
	}

	/**
	 * 更新头像成功后的回调函数
	 * @param content
	 * @param userInfo_current
	 */
	public void onUpdateUserHeadImageSuccess(String content, UserInfo userInfo_current) {

	}
	
	/**
	 * 登出
	 */
	public void loginOut(UserInfo userInfo_current, final AsyncHttpResponseHandler responseHandler) {

		// Posts phoneNumber and captcha from the argument; the parsed reply then replaces the
		// shared userInfo field.
		final RequestParams params = new RequestParams();

		params.put("phoneNumber", userInfo_current.phoneNumber);
		params.put("captcha", userInfo_current.CAPTCHA);

		HttpClientUtils.getInstance().getAsyncHttpClient()
				.post(URL_LOGINOUT, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							  // The parsed object holds only status and msg, so this assignment
							  // drops the phone number and captcha saved by earlier calls until
							  // getOrUploadUserInfo or updateUserHeadImage sets them again.
							  userInfo = parseJsonForLoginOut(content);
							   onLoginOutSuccess(userInfo);

						} catch (Exception e) {
							if (responseHandler != null) {
								responseHandler.onFailure(e, content);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (responseHandler != null) {
							responseHandler.onFailure(error, content);
						}
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * 获取服务器返回的数据并解析出来
	 * @param UserInfoStr 
	 */
	private UserInfo parseJsonForLoginOut(String UserInfoStr) {
		UserInfo uif = new UserInfo();

		try {
			JSONObject jsonObject = new JSONObject(UserInfoStr);
			String status = jsonObject.optString("status");
			String msg = jsonObject.optString("msg");
			
			uif.status = status;
			uif.msg = msg;
	     	// Status 200 and any status other than 400 keep the server's msg; 400 replaces it with
	     	// a fixed message.
	     	if (status.equals("200")) {
	     		 uif.msg = jsonObject.optString("msg");
		    }else if (status.equals("400")) {
			     uif.msg = "\u7528\u6237\u4e0d\u5b58\u5728" ;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uif;
	}
	
	/**
	 * 登出成功的回调函数
	 * @param userInfo_current
	 */
	public void onLoginOutSuccess(UserInfo userInfo_current) {

	}
	
	
	/**删除头像**/
	public boolean deleteHeadPortrait(){
		// Returns false when nothing is at the path or the path is a directory; otherwise returns
		// whatever File.delete reports.
		File fImage = new File(Environment.getExternalStorageDirectory()
                + "/CarLinkCitroen/HeadImage.jpg");
		if(fImage.isFile() && fImage.exists()){
			return fImage.delete();
		}else{
			return false;
		}
	}
	
	/**保存头像**/
	public boolean saveHeadPortrait(Bitmap bitmap) {
		boolean isOK = false;

		// The folder is created first so that FileOutputStream can open a file inside it; if
		// mkdirs fails, the open below throws FileNotFoundException and the method returns false.
		File fileHandPortrait = new File(Environment.getExternalStorageDirectory()
          .getAbsolutePath()+"/CarLinkCitroen");

          if (!fileHandPortrait.exists())
                 fileHandPortrait.mkdirs();

          // A null bitmap returns false without creating the file, though the folder may already
          // exist by now.
          if (bitmap == null) {
                isOK = false;
          } else {
                 FileOutputStream fOut = null;
                 File fImage = new File(Environment.getExternalStorageDirectory()
                                + "/CarLinkCitroen/HeadImage.jpg");
                  try {
                        fOut = new FileOutputStream(fImage);
                  } catch ( FileNotFoundException e ) {
                         e.printStackTrace();
                         return false;
                  }
                 // Writes the image as JPEG at quality 100 and overwrites any earlier file; isOK
                 // is set from whether flush succeeds, not from the return value of compress.
                 bitmap.compress(Bitmap.CompressFormat.JPEG , 100, fOut);
                  try {
                          fOut. flush();
                          isOK = true;
                   } catch ( IOException e ) {
                          e.printStackTrace();
                   }
                   // close runs whether or not flush succeeded, and a failed close does not change
                   // isOK.
                   try {
                          fOut. close();
                   } catch ( IOException e ) {
                          e.printStackTrace();
                   }
           }
           return isOK;
	}
	
	//加载头像
	public Bitmap getHeadPortrait() {
            
            File sdDir = null;
            sdDir = Environment.getExternalStorageDirectory();
            // Reads the same path that saveHeadPortrait writes to; returns null when no file is
            // there.
            String picPath = sdDir + "/CarLinkCitroen/HeadImage.jpg";
          
            return getLocalBitmap( picPath);
	}

	/**根据图片的url路径获得Bitmap对象**/
    public static Bitmap getLocalBitmap(String url){
	// Returns null when the file cannot be opened, because FileNotFoundException is an
	// IOException, or when BitmapFactory cannot decode it.
	Bitmap bitmap = null;

	try {
		FileInputStream fis = new FileInputStream( url);
		bitmap = BitmapFactory.decodeStream(fis);
		fis.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	return bitmap;
}

    //将图片转换成二级制码上传
    /**
     * 将bitmap转成string类型
     */
    public String bitmapToStr(Bitmap bitmap)
    {
         // Encodes the JPEG bytes as lowercase hex; the result is null if anything throws, for
         // example with a null bitmap.
         ByteArrayOutputStream outStream = null;
         String bitmapStr = null;
         try {
          outStream = new ByteArrayOutputStream();
          //压缩bitmap到输出流中
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
          //3.将输出流转换成byte数组
          byte[] byteArray = outStream.toByteArray();
      	   StringBuffer sb = new StringBuffer();   
           for(int n = 0;n < byteArray.length;n++){  
               // Masking with 0xFF maps a signed byte to 0–255: byte -1 becomes 255 and gives
               // "ff", while byte 10 gives "a", which the next line pads to "0a".
               String stmp = Integer.toHexString(byteArray[n] & 0xFF);  
             if (stmp.length() == 1) sb.append("0"+stmp);
             else sb.append(stmp);   
           }
           //4.将byte数组转换成String
           bitmapStr = sb.toString();
         } catch (Exception e) {
          e.getStackTrace();
         } finally {
          try {
           if (outStream != null) {
            //5.关闭输出流
            outStream.close();
           }
          } catch (Exception e) {
           e.printStackTrace();
          }
         }
         return bitmapStr;
        }
	
}
