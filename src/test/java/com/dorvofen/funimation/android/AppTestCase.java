/*
 * Base for Robolectric tests: starts StandInServer before each test and stops it after. Its
 * helpers pump the main looper until a condition holds and search view trees by type or by text.
 * Tests that drive background loads call waitFor so that main-thread callbacks get delivered.
 */
package com.dorvofen.funimation.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvofen.funimation.server.StandInServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test with the stand-in server up on this machine, at the port of the api_base_url
 * setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	@Before
	public void startServer() throws Exception {
		StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	/** Runs the main looper until the condition holds; background loads run on their own threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds, failing the test.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling the main looper runs posted callbacks, such as loader deliveries, before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			// A short sleep lets background threads progress between checks.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent waitForStarted(final Activity activity) throws Exception {
		// A one-element array lets the lambda store the intent it saw.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept on the first non-null read.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The first view under root of this type. */
	public static <T extends View> T find(View view, Class<T> type) {
		// Depth-first and pre-order: the view itself is checked before its children, and null
		// comes back when nothing matches.
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The first view under root showing this text. */
	public static View withText(View root, String text) {
		// Matches the whole text exactly; a partial match or a different case does not count.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
