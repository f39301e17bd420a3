// Stands in for the Mob SMS SDK's SMSSDK (not served), the SMS sign-in service: getVerificationCode
// issues a random 4-digit code for the phone and writes it to the log (tag "SMSSDK"; the log is the
// phone's inbox here); submitVerificationCode checks the code against the one last issued for that
// country and phone. Results reach the registered handlers' afterEvent from a worker thread, with the
// SDK's event and result codes; an error carries a Throwable. getLastCode (not in the SDK) returns
// the code last issued, for tests.
package cn.smssdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Random random = new Random();
	private static String lastCountry;
	private static String lastPhone;
	private static String lastCode;

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	public static void unregisterAllEventHandler() {
		synchronized (handlers) {
			handlers.clear();
		}
	}

	public static synchronized void getVerificationCode(String country, String phone) {
		lastCountry = country;
		lastPhone = phone;
		lastCode = String.format(Locale.US, "%04d", random.nextInt(10000));
		Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": verification code " + lastCode);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static synchronized void submitVerificationCode(String country, String phone, String code) {
		if (lastCode != null && lastCode.equals(code) && lastCountry.equals(country) && lastPhone.equals(phone)) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
		}
	}

	public static synchronized String getLastCode() {
		return lastCode;
	}

	private static void afterEvent(final int event, final int result, final Object data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<EventHandler> targets;
				synchronized (handlers) {
					targets = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler handler : targets) {
					handler.afterEvent(event, result, data);
				}
			}
		}, "SMSSDK").start();
	}
}
