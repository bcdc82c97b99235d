/*
 * Each test starts from a freshly set-up SignupActivity, held with its controller so the lifecycle
 * can be driven later. join fills the form along the path a user takes, including choosing the
 * birth date in the picker dialog, which is what writes the date field. Outcomes are read from
 * field errors, the error panel, the activity's result, the toast count and the API's user.
 */
package com.dorvofen.funimation.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvofen.funimation.android.AppTestCase;
import com.dorvofen.funimation.android.FunimationApplication;
import com.dorvofen.funimation.android.activity.SignupActivity;
import com.dorvofen.funimation.android.activity.WebActivity;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.util.ClickSpan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, with its field checks, birth date picker, terms links and the server's refusal. */
public class SignupTest extends AppTestCase {
	/**
	 * Kept so a test can pause, stop and restart the same activity instance.
	 */
	private ActivityController<SignupActivity> mController;
	private SignupActivity mActivity;

	@Before
	public void openSignup() {
		mController = Robolectric.buildActivity(SignupActivity.class).setup();
		mActivity = mController.get();
	}

	private EditText field(int id) {
		return (EditText) mActivity.findViewById(id);
	}

	/** Fills the form, picking the birth date in the date picker, and taps Join. */
	private void join(String username, String email, String password, String password2, int year) {
		field(R.id.editTextUsername).setText(username);
		field(R.id.editTextEmail).setText(email);
		field(R.id.editTextPassword).setText(password);
		field(R.id.editTextPassword2).setText(password2);
		field(R.id.editTextDOB).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March. join with 1990 puts March 5, 1990
		// in the field and sends 1990-03-05 as the user's date of birth.
		picker.updateDate(year, 2, 5);
		// Confirming with the positive button is what sets the field; idling afterwards lets the
		// dialog's callbacks run before Join reads the form.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		mActivity.findViewById(R.id.buttonJoin).performClick();
	}

	@Test
	public void newNameSignsUpAndLogsIn() throws Exception {
		join("sakura", "sakura@example.com", "blossom", "blossom", 1990);
		assertEquals("March 5, 1990", field(R.id.editTextDOB).getText().toString());
		waitFor(mActivity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertEquals("sakura", FunimationApplication.getApi().getUser().getName());
		assertEquals("1990-03-05", FunimationApplication.getApi().getUser().getDob());
	}

	@Test
	public void serverRefusalIsShown() throws Exception {
		// A birth year of 2020 adds an age refusal to the taken name, so the panel shows both
		// messages in one text, one per line.
		join("alice", "alice2@example.com", "secret", "secret", 2020);
		final View errors = mActivity.findViewById(R.id.linearLayoutSignupError);
		waitFor(() -> errors.getVisibility() == View.VISIBLE);
		assertEquals("The username alice is already taken.\nYou must be at least 13 years old to sign up.",
				((TextView) mActivity.findViewById(R.id.textViewSignupError)).getText().toString());
		// The activity stays open with a cancelled result, and no one is logged in.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
		assertTrue(FunimationApplication.getApi().getUser().isAnonymous());

		// Leaving the app and coming back does not send the sign-up again.
		mController.pause().stop();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		mController.restart().start().resume();
		// About a second of real time, with idles in between, gives any repeated request, which
		// would finish later, time to show its toast.
		for (int i = 0; i < 25; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void fieldChecksStopTheJoin() {
		// An empty form flags every field at once, and the e-mail field shows its validity message
		// even when it is empty.
		mActivity.findViewById(R.id.buttonJoin).performClick();
		assertEquals("This field is required.", field(R.id.editTextUsername).getError());
		assertEquals("Please enter a valid E-mail address.", field(R.id.editTextEmail).getError());
		assertEquals("This field is required.", field(R.id.editTextDOB).getError());
		assertEquals("This field is required.", field(R.id.editTextPassword).getError());

		// Once a date is chosen its error clears. sakura@ still fails the e-mail check and the
		// differing second password is flagged, so no request starts, as the missing dialog
		// fragment shows.
		join("sakura", "sakura@", "blossom", "blossoms", 1990);
		assertNull(field(R.id.editTextDOB).getError());
		assertEquals("Please enter a valid E-mail address.", field(R.id.editTextEmail).getError());
		assertEquals("This password does not match the first password.", field(R.id.editTextPassword2).getError());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("dialog"));

		// The picker opens again on the date picked.
		field(R.id.editTextDOB).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Reopening the picker seeds it from the chosen date: month 2 again in its zero-based
		// months.
		DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		assertEquals(1990, picker.getYear());
		assertEquals(2, picker.getMonth());
		assertEquals(5, picker.getDayOfMonth());
	}

	@Test
	public void termsLinkOpensTheWebPage() {
		TextView legal = (TextView) mActivity.findViewById(R.id.textViewLegal);
		Spanned text = (Spanned) legal.getText();
		// The legal text carries exactly two ClickSpan links, and the first opens WebActivity with
		// the terms URL and title as extras.
		ClickSpan[] links = text.getSpans(0, text.length(), ClickSpan.class);
		assertEquals(2, links.length);
		links[0].onClick(legal);
		Intent web = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(mActivity.getString(R.string.url_tos), web.getStringExtra("url"));
		assertEquals("Terms of Use", web.getStringExtra("title"));
	}
}
