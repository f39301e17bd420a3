package com.solritro.citroen;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): launches the manifest's launcher activity with the replacement
 * server running, and prints each screen it reaches (activity and visible texts).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Harness.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Starts whichever activity the manifest marks as launcher.
		Activity screen = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		// Only the first activity each screen starts is followed, until a screen starts none.
		while (screen != null) {
			// Network replies first, then 4 s of delayed main-thread work, before the texts are
			// read.
			Harness.settle(1000);
			Harness.idle(4000);
			System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + Harness.texts(screen));
			screen = Harness.next(screen);
		}
	}
}
