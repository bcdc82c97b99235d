/*
 * Keeps the message in arguments, so a recreated dialog shows it again.
 */
package com.dorvofen.funimation.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Spinner dialog with a message, shown while a request runs.
 */
public class FunimationProgressDialog extends DialogFragment {
	private static final String ARGS_MESSAGE = "message";

	/**
	 * Use this factory; onCreateDialog reads arguments that only it sets.
	 */
	public static FunimationProgressDialog getInstance(String message) {
		FunimationProgressDialog dialog = new FunimationProgressDialog();
		Bundle args = new Bundle();
		args.putString(ARGS_MESSAGE, message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString(ARGS_MESSAGE));
		// No progress value is ever set; the spinner runs until the dialog is dismissed.
		dialog.setIndeterminate(true);
		return dialog;
	}
}
