/*
 * Drives the app the way a person would, for looking at screens rather than checking them. Each
 * activity is built from the intent the last one started, the main looper's clock runs in 30 ms
 * steps, and any activity started meanwhile becomes the next screen. Taps named in start.clicks
 * come off a queue as their text appears, and a video's completion is fired when a screen would
 * otherwise sit still. After each screen, show prints its text and writes a PNG. At most ten
 * screens are followed, so a loop of screens still ends.
 */
package com.dorvofen.funimation.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvofen.funimation.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/**
 * The start command (README): starts the manifest's launcher, or the activity named by
 * -Dstart.activity with -Dstart.extras (key=value,...) and -Dstart.qualifiers, with the stand-in
 * server up unless -Dstart.server=off. It follows each activity that a screen starts, prints each
 * screen reached (activity and visible text) and saves a PNG of it under target/screens/.
 * -Dstart.clicks=Skip,... taps the views with those texts, in turn, once each shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
	@Override
	public void startServer() throws Exception {
		// Only the exact value off skips the server; an unset property or any other value keeps it
		// running.
		if (!"off".equals(System.getProperty("start.server")))
			super.startServer();
	}

	@Test
	public void start() throws Exception {
		// Views are drawn as on a device, frame by frame as the clock moves, so animations (the
		// menus') run to their end and ones that never end (spinners) don't hold the screen up.
		ShadowView.setUseRealDrawTraversals(true);
		// With the choreographer paused, frames come only when the looper's clock is advanced,
		// which ties drawing to the idleFor steps below.
		ShadowChoreographer.setPaused(true);
		if (System.getProperty("start.qualifiers") != null)
			RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
		Intent intent = new Intent();
		intent.setClassName(RuntimeEnvironment.getApplication(), System.getProperty("start.activity",
				"com.dorvofen.funimation.android.activity.SplashActivity"));
		// Extras are comma-separated key=value pairs, and an entry without '=' is skipped. A value
		// of digits with an optional minus, such as id=42, is put as an int, so that value can't
		// be sent as a string. A digit run too long for an int makes parseInt throw and ends the
		// run.
		for (String extra : System.getProperty("start.extras", "").split(",")) {
			String[] kv = extra.split("=", 2);
			if (kv.length == 2)
				if (kv[1].matches("-?\\d+"))
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				else
					intent.putExtra(kv[0], kv[1]);
		}
		LinkedList<String> clicks = new LinkedList<String>(Arrays.asList(System.getProperty("start.clicks", "").split(",")));
		// Splitting an unset property gives one empty entry, and removing it leaves the queue
		// empty, so no tap is waited for. remove drops only the first empty entry.
		clicks.remove("");
		// The intent is the screen to build next; it stays null when a screen starts nothing
		// within its wait, and that ends the walk.
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			View root = activity.getWindow().getDecorView();
			// Cleared so that only an activity started by this screen carries the walk on.
			intent = null;
			// Each screen gets at most 150 steps. The wait ends early once this screen has started
			// something and no taps are queued, while queued taps keep it going so they can land.
			for (int i = 0; i < 150 && (intent == null || !clicks.isEmpty()); i++) {
				// The app's clock runs with the wait, so its timers (menu, image cycling) fire.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
				// Drains every started intent and keeps the last, so a screen that starts two
				// activities in a row is followed to the later one.
				for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
					intent = next;
				// A user looks a moment (600 ms) for each view before tapping it, so the screen has
				// settled: a fragment put in place of another, a page scrolled to.
				View button = clicks.isEmpty() || i % 20 < 19 ? null : findText(root, clicks.peek());
				if (button != null) {
					System.out.println("   (click " + clicks.pop() + ")");
					button.performClick();
					// Clearing here drops any intent seen before the tap, so the walk follows only
					// what the tap leads to, which later steps pick up.
					intent = null;
				}
				VideoView video = find(root, VideoView.class);
				// At step 50, about 1.5 s of app clock in, a screen that has started nothing and
				// holds a VideoView with a completion listener is moved on by calling that
				// listener directly.
				if (i == 50 && intent == null && video != null && shadowOf(video).getOnCompletionListener() != null)
					// Robolectric plays no media: the clip is taken to the end, as a user watching it.
					shadowOf(video).getOnCompletionListener().onCompletion(null);
				// The real sleep gives work on other threads time to finish between clock steps.
				Thread.sleep(30);
			}
			show(screen, activity);
			// An intent with no component, such as a view action on a URL, can't be built here, so
			// it is printed and the walk stops.
			if (intent != null && intent.getComponent() == null) {
				System.out.println("-> outside the app: " + intent);
				intent = null;
			}
		}
	}

	/**
	 * Searches depth-first for a visible view whose text equals the given text exactly. A hidden
	 * view is skipped with its whole subtree, and the first match in child order wins.
	 */
	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// A tap lands on the nearest view that takes it, as a real touch would.
			while (!view.isClickable() && view.getParent() instanceof View)
				view = (View) view.getParent();
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Prints the screen number, the activity and its visible text, then the latest dialog if it is
	 * still showing. It draws the decor view into an ARGB bitmap saved as screen-Activity.png
	 * under target/screens; a view with zero width or height gets no file.
	 */
	private static void show(int screen, Activity activity) throws Exception {
		System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		printText(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may belong to an earlier screen; the isShowing check keeps a dismissed
		// one out of this screen's output.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   [dialog]");
			printText(dialog.getWindow().getDecorView());
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   saved " + png);
		}
	}

	/**
	 * Prints the non-empty text of visible TextViews, button labels included, in tree order. A
	 * hidden parent keeps its whole subtree out of the output, as it does on screen.
	 */
	private static void printText(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printText(((ViewGroup) view).getChildAt(i));
	}
}
