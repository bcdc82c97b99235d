/*
 * Builds a confirm dialog for one stored reminder, taken from the "reminder" argument and titled
 * and dated from it. The positive button cancels the reminder through ReminderManager, shows a
 * short toast and then calls the listener. The negative button only closes the dialog. setListener
 * has to be called before the remove button can be pressed, since the click handler calls
 * mListener directly.
 */
package com.dorvofen.funimation.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.util.alarms.FunimationAlert;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;

/**
 * Shows the "reminder" argument (a FunimationAlert) and offers to remove it. A removal cancels the
 * reminder and is reported to the listener.
 */
public class ReminderDialogFragment extends DialogFragment {
	private ReminderDialogListener mListener;

	public interface ReminderDialogListener {
		public void onDeleteClicked();
	}

	public void setListener(ReminderDialogListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read once when the dialog is built; the final local is captured by the click handler, so
		// the reminder cancelled is always the one shown.
		final FunimationAlert event = getArguments().getParcelable("reminder");
		return new AlertDialog.Builder(getActivity()).setTitle(event.title)
				.setMessage(event.getDisplayDate())
				.setPositiveButton(R.string.remove_alert, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling comes before the listener call, so the listener runs after
						// the reminder is already gone.
						ReminderManager.cancelReminder(event);
						Toast.makeText(getActivity(), R.string.alert_removed, Toast.LENGTH_SHORT).show();
						mListener.onDeleteClicked();
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null).create();
	}
}
