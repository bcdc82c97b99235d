/*
 * Walks the launch chain one activity at a time. Each screen is built from the intent the previous
 * one started, and the test checks which activity that screen asks for next, ending at
 * WeveMovedActivity.
 */
package com.dorvofen.funimation.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dorvofen.funimation.android.activity.FunimationVideoSplashActivity;
import com.dorvofen.funimation.android.activity.SplashActivity;
import com.dorvofen.funimation.android.activity.StartupActivity;
import com.dorvofen.funimation.android.activity.WeveMovedActivity;
import com.dorvofen.funimation.android.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launch path from the launcher to the expiry check. */
public class LaunchTest extends AppTestCase {
	@Test
	public void launcherReachesTheMovedScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The returned intent is what builds the next screen, so any extras it carries reach that
		// screen as they would on a device.
		Intent next = waitForStarted(splash);
		assertEquals(FunimationVideoSplashActivity.class.getName(), next.getComponent().getClassName());

		FunimationVideoSplashActivity video = Robolectric.buildActivity(FunimationVideoSplashActivity.class, next).setup().get();
		// The tap on the root view is how the test leaves the video splash, rather than waiting
		// for its clip to end.
		video.findViewById(R.id.root).performClick();
		next = waitForStarted(video);
		assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());

		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, next).setup().get();
		assertEquals(WeveMovedActivity.class.getName(), waitForStarted(startup).getComponent().getClassName());
	}
}
