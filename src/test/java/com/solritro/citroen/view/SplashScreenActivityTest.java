package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritro.citroen.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void firstRunStartsIntoTheIntro() {
		Harness.server();
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Harness.settle(1000);
		Harness.idle(3500);
		Activity intro = Harness.next(splash);
		assertTrue(intro instanceof GuideActivity);
		assertEquals(4, ((android.support.v4.view.ViewPager) intro.findViewById(com.solritro.citroen.R.id.viewpager)).getAdapter().getCount());
	}
}
