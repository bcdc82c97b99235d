/*
 * Shows a title and a message with a single OK button. getInstance stores both in the fragment's
 * arguments, so they are still available when the fragment is recreated. On dismiss the host
 * activity is cast to VideoPlaybackErrorDialogFragmentListener and told, which means any activity
 * showing this dialog must implement that interface.
 */
package com.dorvofen.funimation.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Playback error alert. When the user closes it, the host activity, a
 * VideoPlaybackErrorDialogFragmentListener, is told.
 */
public class VideoPlayerErrorDialogFragment extends DialogFragment {
	private static final String ARGS_TITLE = "title", ARGS_MESSAGE = "message";

	public interface VideoPlaybackErrorDialogFragmentListener {
		public void onVideoPlaybackErrorDialogFragmentDismissed();
	}

	/**
	 * Use this factory rather than the bare constructor, because onCreateDialog reads both strings
	 * from the arguments bundle that is set here.
	 */
	public static VideoPlayerErrorDialogFragment getInstance(String title, String message) {
		VideoPlayerErrorDialogFragment dialog = new VideoPlayerErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_TITLE, title);
		args.putString(ARGS_MESSAGE, message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString(ARGS_TITLE))
				.setMessage(getArguments().getString(ARGS_MESSAGE))
				.setPositiveButton(android.R.string.ok, null).create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The super call comes first so the fragment finishes its own dismiss handling before the
		// activity is told.
		super.onDismiss(dialog);
		// A dialog closed because its activity is going away reports nothing.
		if (isResumed()) {
			((VideoPlaybackErrorDialogFragmentListener) getActivity()).onVideoPlaybackErrorDialogFragmentDismissed();
		}
	}
}
