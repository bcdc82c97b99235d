/*
 * Checks StartupActivity's two outcomes. With the server up, an anonymous user gets the action
 * buttons and Skip leads to FeaturedImagesActivity; with the server stopped, the error text
 * replaces the image and the buttons.
 */
package com.dorvofen.funimation.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorvofen.funimation.android.activity.FeaturedImagesActivity;
import com.dorvofen.funimation.android.activity.StartupActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Startup, started directly behind the expiry check. */
public class StartupTest extends AppTestCase {
	@Test
	public void anonymousUserSkipsToHome() throws Exception {
		final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		waitFor(() -> startup.findViewById(R.id.linearLayoutActions).getVisibility() == View.VISIBLE);
		// Started intents are returned in order, so this one has to be taken off first for the
		// next read to be Skip's intent.
		shadowOf(startup).getNextStartedActivity(); // the expiry check's screen
		startup.findViewById(R.id.buttonSkip).performClick();
		Intent home = shadowOf(startup).getNextStartedActivity();
		assertEquals(FeaturedImagesActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void failedSessionShowsTheError() throws Exception {
		// Stopped before the activity is built, so its session start already meets no server.
		StandInServer.stop();
		final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		waitFor(() -> startup.findViewById(R.id.textViewStartupError).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, startup.findViewById(R.id.imageViewStartup).getVisibility());
		assertEquals(View.GONE, startup.findViewById(R.id.linearLayoutActions).getVisibility());
	}
}
