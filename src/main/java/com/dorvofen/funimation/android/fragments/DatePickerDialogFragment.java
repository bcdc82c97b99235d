/*
 * Keeps the start date in arguments, which survive recreation, and builds the picker from them
 * with today as the fallback for each missing field.
 */
package com.dorvofen.funimation.android.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker whose choice goes to the host activity, a DatePickerDialog.OnDateSetListener. It
 * opens on the given date, or on today.
 */
public class DatePickerDialogFragment extends DialogFragment {
	private static final String ARGS_YEAR = "year", ARGS_MONTH = "month", ARGS_DAY = "day";

	/**
	 * Needed to recreate the fragment; with no arguments the picker opens on today.
	 */
	public DatePickerDialogFragment() {
	}

	/**
	 * month is zero-based, as DatePicker reports it.
	 */
	public DatePickerDialogFragment(int year, int month, int day) {
		Bundle args = new Bundle();
		args.putInt(ARGS_YEAR, year);
		args.putInt(ARGS_MONTH, month);
		args.putInt(ARGS_DAY, day);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar today = Calendar.getInstance();
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		// The cast throws ClassCastException if the host activity does not implement
		// OnDateSetListener.
		return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
				args.getInt(ARGS_YEAR, today.get(Calendar.YEAR)),
				args.getInt(ARGS_MONTH, today.get(Calendar.MONTH)),
				args.getInt(ARGS_DAY, today.get(Calendar.DAY_OF_MONTH)));
	}
}
