/*
 * Drives registration, login with an SMS code and the account screen against the HTTP server named
 * in navi.server. Activities are built by hand from the intents each screen records, and their
 * results are passed back with receiveResult. login() goes through the code page with the code
 * SMSSDK last sent. toast() and finishing() poll up to 10 s for asynchronous server answers.
 * call() posts forms as another client, which sets up server-side state such as a nickname or a
 * competing session. loggedOut() runs before and after each test so that every test starts logged
 * out.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.model.UserInfo;
import com.solritro.citroen.utils.UserData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** Register / log in with the SMS code and the account screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginManageTest {

	/**
	 * navi.server holds host and port, so this is the base of every expected URL and of call().
	 */
	private static final String SERVER = "http://" + System.getProperty("navi.server");

	@Before
	@After
	public void loggedOut() {
		Harness.server();
		// Handlers registered by pages of an earlier test are removed, so they do not react to
		// this test's SMS events.
		SMSSDK.unregisterAllEventHandler();
		// A new UserInfo leaves the user logged out.
		UserData.getInstance().setUser_info(new UserInfo());
	}

	@Test
	public void newUserRegistersWithTheSmsCodeAndMineShowsTheNickname() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// When logged out, the head click starts registration for a result; the recorded intent
		// builds the register screen.
		mine.findViewById(R.id.btn_head).performClick();
		IntentForResult toRegister = shadowOf(mine).getNextStartedActivityForResult();
		Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		register.findViewById(R.id.tv_agreement).performClick();
		WebView page = (WebView) Harness.next(register).findViewById(R.id.wv_protocol);
		// The agreement page loads the protocol path under SERVER.
		assertEquals(SERVER + "/citroenasstServe/public/index.php/protocol", shadowOf(page).getLastLoadedUrl());

		((EditText) register.findViewById(R.id.et_write_phone)).setText("138 0010 0001");
		// The confirm dialog shows +86 and the number without the spaces typed into the field.
		register.findViewById(R.id.btn_next).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.message)).getText().toString().endsWith("+86 13800100001"));
		confirm.findViewById(R.id.btn_left).performClick();
		IntentForResult toCode = shadowOf(register).getNextStartedActivityForResult();
		ActivityController<IdentifyNumPage> code = Robolectric.buildActivity(IdentifyNumPage.class, toCode.intent).setup();
		toast("验证码已经发送");
		Button again = (Button) code.get().findViewById(R.id.btn_get_sms);
		// The resend button stays disabled while the 60-second countdown runs; Harness.idle(60000)
		// below runs it out.
		assertFalse(again.isEnabled());
		// the first second shows 60 or 59, as the code's answer comes before or during the page's start
		assertTrue(again.getText().toString().matches("(60|59)秒后重新获取"));
		Harness.idle(60000);
		assertTrue(again.isEnabled());
		assertEquals("获取验证码", again.getText().toString());

		String right = SMSSDK.getLastCode();
		// The wrong code is "0000" unless that is the right one, in which case it is "1111", so it
		// never matches.
		enterCode(code.get(), right.equals("0000") ? "1111" : "0000");
		toast("验证码错误");
		assertFalse(code.get().isFinishing());
		enterCode(code.get(), right);
		finishing(code.get());
		// The code page is paused, stopped and destroyed as Android would after its finish.
		code.pause().stop().destroy();
		// Results between hand-built activities are relayed by hand: code page to register, then
		// register to Mine.
		shadowOf(register).receiveResult(toCode.intent, shadowOf(code.get()).getResultCode(), null);
		assertTrue(register.isFinishing());
		shadowOf(mine).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
		assertTrue(Harness.texts(mine).contains("13800100001"));
		assertTrue(UserData.getInstance().getUser_info().isLogin);
	}

	/** Nothing is sent without the agreement, a phone number of the right form, and a four-digit code. */
	@Test
	public void phoneAndCodeChecks() {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.et_write_phone)).setText("12800100001");
		register.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.et_write_phone)).setText("15800100001");
		register.findViewById(R.id.rl_agree).performClick();
		register.findViewById(R.id.btn_next).performClick();
		assertEquals("请同意《用户协议》", ShadowToast.getTextOfLatestToast());
		// None of the three refusals opens the confirm dialog.
		assertNull(ShadowDialog.getLatestDialog());

		ActivityController<IdentifyNumPage> code = Robolectric.buildActivity(IdentifyNumPage.class,
				new Intent().putExtra("phone", "15800100001")).setup();
		toast("验证码已经发送");
		// An empty code and a three-digit code each give their own toast.
		enterCode(code.get(), "");
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
		enterCode(code.get(), "123");
		assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());
		code.pause().stop().destroy();
	}

	/** "201": a known user gets the server's nickname and head image, shown on the account screen once saved. */
	@Test
	public void knownUserLogsInWithTheServersNicknameAndHeadImage() throws Exception {
		String phone = "13800100002";
		// This registers the phone on the server with the code 1, which the next two calls give
		// again.
		call("uploadUserInfo", "phoneNumber=" + phone + "&captcha=1");
		// The nickname is sent as URL-encoded UTF-8.
		call("updateUserNickName", "phoneNumber=" + phone + "&captcha=1&nickName=%E8%80%81%E7%8E%8B");
		// The head image is sent as hex text of a 48×48 JPEG, built by hex().
		call("updateUserHeadImage", "phoneNumber=" + phone + "&captcha=1&userHeadImage=" + hex(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		login(phone);
		assertEquals("老王", UserData.getInstance().getUser_info().nickName);
		Activity account = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		ImageView head = (ImageView) account.findViewById(R.id.iv_my_head);
		// Polls up to 500 times at 20 ms, about 10 s, until the view holds a bitmap 48 pixels
		// wide; width() gives -1 while it does not.
		for (int i = 0; i < 500 && width(head) != 48; i++)
			Harness.settle(20);
		assertEquals(48, width(head));
		assertTrue(Harness.texts(account).contains("老王"));
	}

	@Test
	public void nicknameAndGalleryHeadImageAreChangedAndTheUserLogsOut() throws Exception {
		login("13800100003");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.btn_head).performClick();
		IntentForResult toAccount = shadowOf(mine).getNextStartedActivityForResult();
		UserManageActivity account = Robolectric.buildActivity(UserManageActivity.class, toAccount.intent).setup().get();

		account.findViewById(R.id.btn_my_nickname).performClick();
		IntentForResult toNick = shadowOf(account).getNextStartedActivityForResult();
		Activity nick = Robolectric.buildActivity(UserManageEditNickNameActivity.class, toNick.intent).setup().get();
		((EditText) nick.findViewById(R.id.et_write_nickname)).setText(" ");
		nick.findViewById(R.id.btn_navibar_right).performClick();
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		((EditText) nick.findViewById(R.id.et_write_nickname)).setText("小明");
		nick.findViewById(R.id.btn_navibar_right).performClick();
		finishing(nick);
		shadowOf(account).receiveResult(toNick.intent, shadowOf(nick).getResultCode(), null);
		assertTrue(Harness.texts(account).contains("小明"));

		headFromGallery(account);
		toast("头像上传成功");
		// The crop answer is a 256-pixel square, and the view shows exactly that bitmap.
		assertEquals(256, width((ImageView) account.findViewById(R.id.iv_my_head)));
		// The upload is stored on the server as a JPEG named after the phone number.
		assertEquals(200, ((HttpURLConnection) new URL(SERVER + "/citroenasstServe/public/headimage/13800100003.jpg").openConnection()).getResponseCode());
		account.findViewById(R.id.btn_navibar_left).performClick();
		shadowOf(mine).receiveResult(toAccount.intent, shadowOf(account).getResultCode(), null);
		// Mine shows the same 256-pixel image after the account screen returns.
		assertEquals(256, width((ImageView) mine.findViewById(R.id.iv_head)));
		assertTrue(Harness.texts(mine).contains("小明"));

		mine.findViewById(R.id.btn_head).performClick();
		toAccount = shadowOf(mine).getNextStartedActivityForResult();
		account = Robolectric.buildActivity(UserManageActivity.class, toAccount.intent).setup().get();
		account.findViewById(R.id.btn_logout).performClick();
		finishing(account);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		shadowOf(mine).receiveResult(toAccount.intent, shadowOf(account).getResultCode(), null);
		// After logout, Mine shows its login prompt again.
		assertTrue(Harness.texts(mine).contains("立即登录"));
		assertFalse(UserData.getInstance().getUser_info().isLogin);
	}

	/** A user who never saved a head image logs out as well. */
	@Test
	public void userWithoutHeadImageLogsOut() {
		login("13800100004");
		Activity account = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		account.findViewById(R.id.btn_logout).performClick();
		finishing(account);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		// Logout clears the stored phone number too, not only the login flag.
		assertNull(UserData.getInstance().getUser_info().phoneNumber);
	}

	@Test
	public void cameraPhotoIsCroppedAndUploaded() throws Exception {
		login("13800100005");
		UserManageActivity account = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		// the camera cancelled once: no crop follows, and the next photo still goes to the capture file
		account.findViewById(R.id.btn_my_head).performClick();
		account.menuWindow.getContentView().findViewById(R.id.btn_take_photo).performClick();
		// The camera request is answered with RESULT_CANCELED, and no crop request may follow.
		shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(account).getNextStartedActivityForResult());
		account.findViewById(R.id.btn_my_head).performClick();
		account.menuWindow.getContentView().findViewById(R.id.btn_take_photo).performClick();
		IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
		// The camera intent names an output file, and the test writes a 640×480 JPEG there in its
		// place.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = new FileOutputStream(new File(shot.getPath()));
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// RESULT_OK with null data: the screen has to take the photo from the output file.
		shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// a crop cancelled with an empty answer changes nothing; the next one is uploaded
		shadowOf(account).receiveResult(shadowOf(account).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		crop(account, shot, 256);
		toast("头像上传成功");
	}

	/** Storage that can't take the head image (a file holds its folder's name): the failed save is reported, not a crash. */
	@Test
	public void headImageThatCannotBeSavedIsReported() throws Exception {
		login("13800100007");
		// A plain file takes the folder's name; assertTrue makes sure nothing of that name existed
		// before.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "CarLinkCitroen").createNewFile());
		UserManageActivity account = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		headFromGallery(account);
		toast("保存图片失败");
	}

	/** "202": another phone took the session; changing the nickname or head image logs this one out. Unknown user: "400". */
	@Test
	public void sessionTakenElsewhereLogsOutAndUnknownUserCannotLogOut() throws Exception {
		login("13800100006");
		// Another client logs the same phone in with a new code and takes the session.
		call("uploadUserInfo", "phoneNumber=13800100006&captcha=9999");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.btn_head).performClick();
		IntentForResult toAccount = shadowOf(mine).getNextStartedActivityForResult();
		Activity account = Robolectric.buildActivity(UserManageActivity.class, toAccount.intent).setup().get();
		account.findViewById(R.id.btn_my_nickname).performClick();
		IntentForResult toNick = shadowOf(account).getNextStartedActivityForResult();
		Activity nick = Robolectric.buildActivity(UserManageEditNickNameActivity.class, toNick.intent).setup().get();
		((EditText) nick.findViewById(R.id.et_write_nickname)).setText("小红");
		nick.findViewById(R.id.btn_navibar_right).performClick();
		finishing(nick);
		// The server's refusal shows a toast and ends the nickname screen; the account screen then
		// finishes on its result, and Mine shows its login prompt.
		assertEquals("该账户已在别处登录", ShadowToast.getTextOfLatestToast());
		shadowOf(account).receiveResult(toNick.intent, shadowOf(nick).getResultCode(), null);
		assertTrue(account.isFinishing());
		shadowOf(mine).receiveResult(toAccount.intent, shadowOf(account).getResultCode(), null);
		assertTrue(Harness.texts(mine).contains("立即登录"));

		UserManageActivity again = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		headFromGallery(again);
		// A head upload from a new account screen meets the same refusal, and that screen finishes
		// too.
		finishing(again);
		assertTrue(again.isFinishing());

		UserInfo unknown = new UserInfo();
		unknown.phoneNumber = "13800100999";
		unknown.isLogin = true;
		// A phone number the server never saw, marked as logged in, makes logout fail with a toast
		// while the screen stays open.
		UserData.getInstance().setUser_info(unknown);
		Activity last = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		last.findViewById(R.id.btn_logout).performClick();
		toast("用户不存在");
		assertFalse(last.isFinishing());
	}

	/** Logs in through the code page, as the register screen starts it. */
	private static void login(String phone) {
		// The code page is started with only the phone extra, the same way the register screen
		// starts it.
		ActivityController<IdentifyNumPage> code = Robolectric.buildActivity(IdentifyNumPage.class,
				new Intent().putExtra("phone", phone)).setup();
		toast("验证码已经发送");
		enterCode(code.get(), SMSSDK.getLastCode());
		finishing(code.get());
		code.pause().stop().destroy();
		// The login flag must be set once the right code is accepted.
		assertTrue(UserData.getInstance().getUser_info().isLogin);
	}

	private static void enterCode(Activity page, String code) {
		((EditText) page.findViewById(R.id.et_put_identify)).setText(code);
		page.findViewById(R.id.btn_verify).performClick();
	}

	private static void headFromGallery(UserManageActivity account) {
		account.findViewById(R.id.btn_my_head).performClick();
		account.menuWindow.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A fixed content URI acts as the picked gallery item; crop() checks that the crop request
		// targets it.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		crop(account, photo, 256);
	}

	/** Answers the crop the screen asks for on the photo with a square picture of the given size. */
	private static void crop(Activity account, Uri photo, int size) {
		IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
		// The crop must use the platform's crop action on the same photo URI.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
	}

	private static int width(ImageView view) {
		// Returns -1 when the view holds no BitmapDrawable, so that callers can poll for a real
		// width.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	private static void toast(String text) {
		// Polls up to 500 times at 20 ms, about 10 s; the assert after it fails with the latest
		// toast text.
		for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++)
			Harness.settle(20);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void finishing(Activity activity) {
		// Waits only; the callers check the outcome themselves.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++)
			Harness.settle(20);
	}

	/** A request of another phone (or the server's own side) to the user service. */
	private static void call(String name, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(SERVER + "/citroenasstServe/public/index.php/" + name).openConnection();
		// setDoOutput makes the request a POST with the form as its body.
		con.setDoOutput(true);
		con.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, con.getResponseCode());
		// The response is read and closed so that the connection is released.
		con.getInputStream().close();
	}

	private static String hex(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		StringBuilder hex = new StringBuilder();
		for (byte b : out.toByteArray())
			hex.append(String.format("%02x", b & 0xFF));
		return hex.toString();
	}
}
