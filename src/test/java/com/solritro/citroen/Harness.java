package com.solritro.citroen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;

/** Test helpers: the replacement server on the port of the setting, and moving between screens. */
public class Harness {

	private static AppServer server;

	/** Starts the replacement server on the setting's port, once. */
	public static synchronized void server() {
		if (server != null)
			return;
		// Only the port after the colon is used; the host part is ignored here.
		String setting = System.getProperty("navi.server", "127.0.0.1:18765");
		// BindException is taken to mean the port is already served; any other IO error fails the
		// test.
		try {
			server = AppServer.start(Integer.parseInt(setting.substring(setting.indexOf(':') + 1)));
		} catch (BindException e) {
			// already serving in this JVM
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper run for the given time. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits for work on other threads (network, sockets) to post back, then runs the main looper. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Idling in a loop with short sleeps also runs results that other threads post during
			// the wait; a single idle would miss them.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		// A last idle runs whatever arrived during the final sleep.
		ShadowLooper.idleMainLooper();
	}

	/** Starts the next screen the activity started, or null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		// Robolectric takes the intent off the queue, so each started screen is returned only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the visible text views of the screen (one laid out with no size is not visible). */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view laid out at 0×0 is skipped along with its children; one not yet laid out is still
		// collected.
		if (!view.isShown() || view.isLaidOut() && view.getWidth() == 0 && view.getHeight() == 0)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
