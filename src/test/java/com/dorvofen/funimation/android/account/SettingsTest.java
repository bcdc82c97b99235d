/*
 * Reaches the settings screen as a user does, from the drawer on ShowsActivity, and checks how its
 * rows depend on whether the API's user is anonymous. Most tests set the signed-in state through
 * the API before opening the screen. The first test instead logs in through LoginActivity while
 * the settings screen stays open, then waits for that screen to show the user's rows. Each row is
 * checked by clicking it and reading the next intent the activity started.
 */
package com.dorvofen.funimation.android.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationCrossPromoActivity;
import com.dorvofen.funimation.android.activity.FunimationLogoutActivity;
import com.dorvofen.funimation.android.activity.LoginActivity;
import com.dorvofen.funimation.android.activity.SettingsMyAlertsActivity;
import com.dorvofen.funimation.android.activity.SettingsMyShowsActivity;
import com.dorvofen.funimation.android.activity.SettingsMyVideosActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings rows (login/logout with the upgrade link, my items, developer details). */
public class SettingsTest extends AppTestCase {
	/** Opens the settings screen from the handset drawer, as a user does. */
	private static FunimationCrossPromoActivity openSettings() throws Exception {
		ShowsActivity shows = Robolectric.buildActivity(ShowsActivity.class).setup().get();
		shows.findViewById(R.id.nav_settings).performClick();
		Intent settings = waitForStarted(shows);
		assertEquals(FunimationCrossPromoActivity.class.getName(), settings.getComponent().getClassName());
		FunimationCrossPromoActivity activity = Robolectric.buildActivity(FunimationCrossPromoActivity.class, settings).setup().get();
		// Idling after setup runs work the screen posted while starting, so callers see its views
		// settled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Consumes one started intent per call, so each click must be followed by exactly one call to
	 * read its own intent. If nothing was started, it throws a NullPointerException.
	 */
	private static String started(FunimationCrossPromoActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void anonymousUserGetsLoginAndUpgrade() throws Exception {
		FunimationCrossPromoActivity activity = openSettings();
		assertEquals(activity.getString(R.string.cross_promo_settings), activity.getTitle());
		Button button = (Button) activity.findViewById(R.id.buttonFunimationLogin);
		assertEquals("Login", button.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.textViewFunimationUsername).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutMyProfile).getVisibility());
		// The upgrade row starts an ACTION_VIEW intent on the store link from resources, not an
		// activity inside the app.
		activity.findViewById(R.id.upgrade).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(activity.getString(R.string.paid_market_link), market.getDataString());

		// Logging in there shows the user's links here.
		button.performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is built from the intent the settings row started, so it runs with
		// whatever extras that intent carries.
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		LoginTest.login(loginActivity, "alice", "secret1");
		waitFor(loginActivity::isFinishing);
		// The settings activity is never rebuilt here, so the profile rows have to appear through
		// its own reaction to the login while it stays open.
		waitFor(() -> activity.findViewById(R.id.layoutMyProfile).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.textViewMyShows).performClick();
		assertEquals(SettingsMyShowsActivity.class.getName(), started(activity));
	}

	@Test
	public void signedInUserGetsLogoutAndMyItems() throws Exception {
		FunimationApplication.getApi().login("alice", "secret1");
		FunimationCrossPromoActivity activity = openSettings();
		assertEquals("alice", ((TextView) activity.findViewById(R.id.textViewFunimationUsername)).getText().toString());
		Button button = (Button) activity.findViewById(R.id.buttonFunimationLogin);
		assertEquals("Logout", button.getText().toString());
		button.performClick();
		// For a signed-in user the same button starts the logout activity instead of the login
		// screen.
		assertEquals(FunimationLogoutActivity.class.getName(), started(activity));

		activity.findViewById(R.id.textViewMyShows).performClick();
		assertEquals(SettingsMyShowsActivity.class.getName(), started(activity));
		activity.findViewById(R.id.textViewMyVideos).performClick();
		assertEquals(SettingsMyVideosActivity.class.getName(), started(activity));
		activity.findViewById(R.id.textViewMyAlerts).performClick();
		assertEquals(SettingsMyAlertsActivity.class.getName(), started(activity));
	}

	@Test
	public void developerRowShowsDetailsAndToggles() throws Exception {
		FunimationApplication.getApi().login("alice", "secret1");
		FunimationCrossPromoActivity activity = openSettings();
		ListView list = activity.getListView();
		// The developer row is found by position: the title at index 2 is checked before that same
		// index is clicked, so a row added above it shows up here first.
		assertEquals(activity.getString(R.string.settings_debug), ((TextView) list.getChildAt(2).findViewById(android.R.id.title)).getText());
		// performItemClick with the row's view, position and id acts like a tap and opens the
		// details dialog; the idle that follows lets the dialog appear.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View debug = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(", free", ((TextView) debug.findViewById(R.id.textViewUserRole)).getText().toString());
		assertEquals(FunimationApplication.PUSH_API_URL, ((TextView) debug.findViewById(R.id.textViewPushServer)).getText().toString());
		assertEquals("(Device seems to support HLS.)", ((TextView) debug.findViewById(R.id.textViewHLSSupported)).getText().toString());

		SharedPreferences core = FunimationApplication.getInstance().getCorePrefs();
		ToggleButton hls = (ToggleButton) debug.findViewById(R.id.toggleButtonHLS);
		// The toggle shows the inverse of hls_disable. With no stored value the default of true is
		// read, so the toggle is expected unchecked.
		assertEquals(!core.getBoolean("hls_disable", true), hls.isChecked());
		hls.performClick();
		// Reading getAll shows that a value was actually stored: a click that stored nothing would
		// give null and fail against a Boolean.
		assertEquals(!hls.isChecked(), core.getAll().get("hls_disable"));
		ToggleButton firstRun = (ToggleButton) debug.findViewById(R.id.toggleButtonFirstRunMode);
		firstRun.performClick();
		// first_run is stored with the same sense as its toggle, unlike hls_disable.
		assertEquals(firstRun.isChecked(), core.getAll().get("first_run"));
	}
}
