/*
 * Drives the login form through the same field ids on the handset activity and inside the tablet
 * dialog. The outcome is read from the shared API object (user name and anonymous flag), the
 * activity's result, the default preferences and a sticky user_change broadcast. Results are
 * awaited with waitFor because they arrive after the click returns. Logout is tested with a user
 * logged in through the API directly.
 */
package com.dorvofen.funimation.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.FunimationLogoutActivity;
import com.dorvofen.funimation.android.activity.LoginActivity;
import com.dorvofen.funimation.android.activity.ShowsActivity;
import com.dorvofen.funimation.android.fragments.LoginFragment;
import com.dorvofen.funimation.android.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login (handset screen and tablet dialog) and logout against the stand-in server. */
public class LoginTest extends AppTestCase {
	static void login(Activity activity, String username, String password) {
		login(activity.getWindow().getDecorView(), username, password);
	}

	/**
	 * Taking a root view lets one helper serve both an activity's window and a dialog's window.
	 * The fields are filled before the click, which reads them.
	 */
	static void login(View root, String username, String password) {
		((EditText) root.findViewById(R.id.editTextUsername)).setText(username);
		((EditText) root.findViewById(R.id.editTextPassword)).setText(password);
		root.findViewById(R.id.buttonLogin).performClick();
	}

	private static boolean userChangeSent() {
		// Registering a null receiver returns the current sticky intent for the action, or null if
		// there is none, so this is true only after a sticky user_change broadcast.
		return RuntimeEnvironment.getApplication().registerReceiver(null, new IntentFilter("user_change")) != null;
	}

	@Test
	public void goodCredentialsLogInAndReturnOk() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(activity, "alice", "secret1");
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("alice", FunimationApplication.getApi().getUser().getName());
		assertTrue(userChangeSent());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_funimation_pref_changed", false));
		// The user name goes to no log and no analytics event.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains("alice"));
	}

	@Test
	public void wrongPasswordShowsTheLoginError() throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(activity, "alice", "wrong");
		final TextView error = (TextView) activity.findViewById(R.id.textViewLoginError);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		// The message is compared with the app's string resource, so it holds in any locale the
		// resources cover.
		assertEquals(activity.getString(R.string.login_error), error.getText().toString());
		assertFalse(activity.isFinishing());
		assertTrue(FunimationApplication.getApi().getUser().isAnonymous());

		// A second try restarts the loader with the fields' new values.
		login(activity, "alice", "secret1");
		waitFor(activity::isFinishing);
		// A later successful attempt hides the error line again.
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void emptyFieldsAreRequired() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(activity, "", "");
		// Both empty fields are flagged by one click, so the checks run over every field rather
		// than stopping at the first.
		assertEquals("This field is required.", ((EditText) activity.findViewById(R.id.editTextUsername)).getError());
		assertEquals("This field is required.", ((EditText) activity.findViewById(R.id.editTextPassword)).getError());
		login(activity, "alice", "");
		assertEquals("This field is required.", ((EditText) activity.findViewById(R.id.editTextPassword)).getError());
		// Idling lets any dialog fragment a submit would have added be committed, so its absence
		// shows that no request began.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletMenuLoginDialogDismissesOnSuccess() throws Exception {
		final ShowsActivity activity = Robolectric.buildActivity(ShowsActivity.class).setup().get();
		// On sw600dp the login menu item opens LoginFragment as a dialog instead of a new
		// activity; idling commits the fragment before it is looked up by tag.
		shadowOf(activity).clickMenuItem(R.id.menuLogin);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final Dialog dialog = ((LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("LoginFragment")).getDialog();
		assertEquals(activity.getString(R.string.tablet_actionbar_userlogin_dialog), shadowOf(dialog).getTitle());
		login(dialog.getWindow().getDecorView(), "kenji", "secret2");
		waitFor(() -> !dialog.isShowing());
		// The dialog closes but the activity behind it stays open, unlike the handset login
		// screen, which finishes.
		assertFalse(activity.isFinishing());
		assertEquals("kenji", FunimationApplication.getApi().getUser().getName());
	}

	@Test
	public void logoutSignsOutAndAnnouncesIt() throws Exception {
		// Logging in through the API directly leaves only logout's own effects to be checked.
		FunimationApplication.getApi().login("alice", "secret1");
		final FunimationLogoutActivity activity = Robolectric.buildActivity(FunimationLogoutActivity.class).setup().get();
		waitFor(activity::isFinishing);
		assertTrue(FunimationApplication.getApi().getUser().isAnonymous());
		assertTrue(userChangeSent());
		assertEquals(activity.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
	}
}
