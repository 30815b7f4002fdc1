/*
 * Checks the splash screen's timed hand-off: resuming it posts a launch of the main activity for
 * 2000 ms later, and pausing before then cancels it. Each test moves the paused main looper
 * forward in steps and inspects the next started intent and whether the splash is finishing.
 */
package com.melvofen.krishnamantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Test
	public void opensMainActivityAfterTwoSeconds() {
		// Resuming posts the launch; showing the window would move the clock on.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().start().resume().get();
		// At 1999 ms the launch is still pending, so no activity has started and the splash stays
		// open.
		ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// One more millisecond reaches the 2000 ms delay, so the launch runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Both clear-top and single-top must be set and no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingEarlyCancelsTheLaunch() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).create().start().resume();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// Pausing halfway, at 1000 ms, must withdraw the pending launch, so even 3000 ms in total
		// starts nothing.
		controller.pause();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertFalse(controller.get().isFinishing());
	}
}
