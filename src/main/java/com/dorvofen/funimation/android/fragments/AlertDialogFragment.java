/*
 * Builds an AlertDialog from values passed to the constructor and kept in fields. A negative
 * button appears only when its text is given. The icon must be set before onCreateDialog runs,
 * because it is read only when the dialog is built.
 */
package com.dorvofen.funimation.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Alert with a title, a message and one or two buttons, each with its own click listener.
 */
public class AlertDialogFragment extends DialogFragment {
	private String mTitle;
	private String mMessage;
	private String mPositiveButton;
	private String mNegativeButton;
	/**
	 * Either listener may be null; clicking that button then only dismisses the dialog.
	 */
	private DialogInterface.OnClickListener mPositiveListener;
	private DialogInterface.OnClickListener mNegativeListener;
	/**
	 * Stays 0 unless setIcon is called.
	 */
	private int mIcon;

	public AlertDialogFragment(String title, String message, String button,
			DialogInterface.OnClickListener listener) {
		// No negative text, so the dialog shows a single button.
		this(title, message, button, null, listener, null);
	}

	public AlertDialogFragment(String title, String message, String positiveButton,
			String negativeButton, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		mTitle = title;
		mMessage = message;
		mPositiveButton = positiveButton;
		mNegativeButton = negativeButton;
		mPositiveListener = positiveListener;
		mNegativeListener = negativeListener;
	}

	/**
	 * Must be called before the dialog is shown.
	 */
	public void setIcon(int resId) {
		mIcon = resId;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retained, because the texts and listeners are fields that a recreated instance would
		// not have.
		setRetainInstance(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(mTitle)
				.setMessage(mMessage).setIcon(mIcon)
				.setPositiveButton(mPositiveButton, mPositiveListener);
		// A null negative text leaves the dialog with the positive button only.
		if (mNegativeButton != null) {
			builder.setNegativeButton(mNegativeButton, mNegativeListener);
		}
		return builder.create();
	}
}
